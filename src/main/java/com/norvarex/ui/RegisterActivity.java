/*
 * Runs the registration screen. The user enters an email, the password twice, a user name and a
 * mobile number, and picks a learning goal from a spinner whose listener turns the position into a
 * short code in mStrLearnObject. On submit, onClick checks the fields in a fixed order, shows a
 * progress dialog that closes itself after 25 seconds, fills mCurInfo and hands the request to
 * NorvaRexAPI. The reply comes back as a broadcast through MessageReceiver to onReceive, which
 * closes the dialog, stores the user in UserInfoMgr on success and shows a result dialog. The
 * receiver is set up in onCreate and released in onDestroy.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvarex.R;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.UserInfo;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RegisterActivity extends Activity implements View.OnClickListener,OnMyReceive {
	/**
	 * Spinner labels in display order; index 0 is a placeholder, and SpinnerTargetSelectedListener
	 * maps indexes 1 to 6 to codes by position, so the order here must match its branches.
	 */
	private static final String[] MyTarget = { "请选择","自我提升 ", "应试", "出国", "留学", "工作需要", "旅游"};
	
	private ArrayAdapter<String> adapter_target;
	private Spinner spinner_target;
	
	private Button btnSubject;
	
	private EditText mEditAccount;
	private EditText mEditPasswd;
	private EditText mEditUserName;
	private EditText mEditMobile;
	private EditText mEditRefirm;
	/**
	 * Learning-goal code sent with the request; it holds the position-1 code until the listener
	 * reports a selection, and holds the placeholder label itself while position 0 is selected,
	 * which onClick rejects.
	 */
	private String   mStrLearnObject = "TS";
	/**
	 * Main-thread handler used only for the progress dialog timeout; its queue is cleared before
	 * each new timeout and in onDestroy.
	 */
	private Handler	 mHandler = new Handler();
	/**
	 * Filled in onClick and completed in onReceive with the server's user id before it is handed
	 * to UserInfoMgr.
	 */
	private UserInfo mCurInfo = new UserInfo();
	private ProgressDialog proDialog ;
	private MessageReceiver	              mMessageReceiver;
	/**
	 * Assigned at the end of onCreate; the focus listener and the success dialog use it as their
	 * Context, and neither can run before onCreate returns.
	 */
	private RegisterActivity mCurContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_register_main);
		
		proDialog = null;
		//隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      
		init();
		initReceiver();
		mCurContext = this;
	}
	
	@Override
	public void onDestroy(){
		// Drops a pending 25-second timeout so it cannot fire after the screen is gone, and closes
		// any open progress dialog with it.
		mHandler.removeCallbacksAndMessages(null);
		if(proDialog != null){
			proDialog.dismiss();
		}
		// Pairs with the registration in initReceiver, which always runs in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();		
	}
	
	private void init()
	{
		spinner_target = (Spinner) findViewById(R.id.spinner_target);
		adapter_target = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, MyTarget);
		adapter_target
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_target.setAdapter(adapter_target);
		spinner_target.setOnItemSelectedListener(new SpinnerTargetSelectedListener());
		spinner_target.setVisibility(View.VISIBLE);
		btnSubject = (Button) findViewById(R.id.button_subject);
		btnSubject.setOnClickListener(this);
		
		mEditAccount    = (EditText) findViewById(R.id.edittext_login_name);
		mEditPasswd     = (EditText) findViewById(R.id.edittext_login_password);
		mEditRefirm     = (EditText) findViewById(R.id.edittext_login_confirm_password);
		mEditUserName   = (EditText) findViewById(R.id.edittext_login_username);
		mEditMobile     = (EditText) findViewById(R.id.edittext_login_mobile);
		
		// Gives early feedback when the confirmation field loses focus; onClick repeats the same
		// comparison, so this toast only informs and blocks nothing.
		mEditRefirm.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFous) {
				if(!hasFous){
					String strPasswd = mEditPasswd.getEditableText().toString().trim();
					String strRefirm = mEditRefirm.getEditableText().toString().trim();
					
					if (!strPasswd.equals(strRefirm)){
						Toast toast = Toast.makeText(mCurContext, "两次密码输入不一样", Toast.LENGTH_SHORT); 
						toast.setGravity(Gravity.CENTER, 0, 0); 
						toast.show();
						return;
					}	
				}
			}
			
		});
	}
	private void initReceiver(){
		String[] actions = {"com.norvarex.action.message.registResult"};
		// The null check keeps a repeated call from registering a second receiver; the action
		// string must match the one tested in onReceive.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this,200,actions);
			mMessageReceiver.register(this);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) 
		{
        case R.id.button_subject:
        	Toast toast;
        	
        	String strAccount    = mEditAccount.getEditableText().toString().trim();
        	String strPasswd     = mEditPasswd.getEditableText().toString().trim();
        	String strRefirm     = mEditRefirm.getEditableText().toString().trim();
        	String strUserName   = mEditUserName.getEditableText().toString().trim();
        	String strMobile     = mEditMobile.getEditableText().toString().trim();
        	
        	// Checks run in this order and stop at the first failure, so one tap shows at most one
        	// toast; for example, a 5-character password that matches its confirmation fails the
        	// length check and the email is never examined.
        	if (!strPasswd.equals(strRefirm)){
				toast = Toast.makeText(this, "两次密码输入不一样", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
				return;
			}
        	
        	// Length is measured after trim, so surrounding spaces do not count; both 6 and 16 are
        	// accepted.
        	if(strPasswd.length() < 6 || strPasswd.length() > 16)
        	{
        		toast = Toast.makeText(this, "密码长度为6~16", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
				return;
        	}
        	
        	if (!StringUtils.isEmail(strAccount))
			{
        		toast = Toast.makeText(this, "邮箱输入有误", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
				return;
			}	
        	
        	if (strUserName.length() == 0)
			{
        		toast = Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
				return;
			}	
        	
        	// Both tests must pass: a 10-digit number is rejected by the length test even if
        	// isTelNo accepts it.
        	if (!StringUtils.isTelNo(strMobile) || strMobile.length() != 11)
			{
        		toast = Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
				return;
			}	
			
        	// Position 0 stores the placeholder label itself, so comparing with that text detects
        	// an unchosen goal.
        	if (mStrLearnObject.equals("请选择"))
        	{
        		toast = Toast.makeText(this, "学习目的尚未选择", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
				return;
        	}
        	
        	
        	// Any earlier dialog is closed first, so repeated taps leave only one on screen; the
        	// last argument lets the user cancel it with back.
        	if(proDialog != null){
  			  proDialog.dismiss();
  		   }
  		   proDialog = ProgressDialog.show(this, "", "注册中，请稍候...", true, true);	
  		   // Clearing the queue first leaves only the latest 25-second timeout pending; the
  		   // timeout only hides the dialog and does not stop the request.
  		   mHandler.removeCallbacksAndMessages(null);
  		   mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (proDialog != null) {
						proDialog.dismiss();
					}
				}
			}, 25000);
				
		   mCurInfo.Email      = strAccount;
		   mCurInfo.Passwd     = strPasswd;
		   mCurInfo.UserName   = strUserName;
		   mCurInfo.LearnObjective = mStrLearnObject;
		   mCurInfo.Mobile    = strMobile;
			
        	// The password is passed through StringUtils.md5 before it is sent; the reply arrives
        	// later as a broadcast handled in onReceive.
        	NorvaRexAPI.getInstance().register(strAccount,StringUtils.md5(strPasswd),strUserName,mStrLearnObject,strMobile);
        	
        	
        	break;
		default:
			break;
		}
	}
	class SpinnerTargetSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Each position from 0 to 6 sets exactly one value, following the MyTarget order.
			if (position == 1) {			
				mStrLearnObject = "TS";
			} else if (position == 2) {		
				mStrLearnObject = "YS";
			} else if (position == 3) {
				mStrLearnObject = "CG";
			} else if (position == 4) {
				mStrLearnObject = "LX";
			} else if (position == 5) {			
				mStrLearnObject = "GZ";
			} else if (position == 6) {
				mStrLearnObject = "LY";
			} else if (position == 0) {
				mStrLearnObject = "请选择";
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	@Override
	public final void onReceive(Intent intent) {
		// Only the registration-result action is handled; any other action reaching this method is
		// ignored.
		String action = intent.getAction();
		if("com.norvarex.action.message.registResult".equals(action))
		{
			String strResult = intent.getStringExtra("result");
			String strTip ;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		    builder.setTitle(null);
		    // The progress dialog is closed on every reply, before the result code is examined.
		    proDialog.dismiss();
			
			// Result codes: 0 is success, 3 and 4 mean the email or the mobile number is already
			// registered, 100 gets a server-busy message, and anything else gets a generic
			// failure; only success changes stored state or leaves the screen.
			if (strResult.equals("0")) {
				// The user id arrives as a string extra and is parsed to an int; the login flag is
				// set before the user info is stored.
				mCurInfo.UserId     = Integer.parseInt(intent.getStringExtra("userid"));	
				mCurInfo.ThirdUserId = "";	
				mCurInfo.FromSys     = "enguo";	
				UserInfoMgr.getInstance().setLogin(true);
				UserInfoMgr.getInstance().setUserInfo(mCurInfo);
				strTip = "注册成功，您可以通过测试开始您的英语学习之旅了！现在就开始英语水平测试吗？";
				builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener()
				{  
		                @Override  
		                public void onClick(DialogInterface dialog, int whichButton)  
		                {  
		                	RegisterActivity.this.finish();
		                    
		                }  
		         });
				// Both buttons finish this screen; only this one also opens TestActivity, and
				// startActivity still runs after finish because finish only schedules the close.
				builder.setNegativeButton("现在就去", new DialogInterface.OnClickListener()
				{  
	                @Override  
	                public void onClick(DialogInterface dialog, int whichButton)  
	                {  
	                	RegisterActivity.this.finish();
	                	Intent intent = new Intent(mCurContext,TestActivity.class);
	                	startActivity(intent);
	                }  
	            });
			}
			else if(strResult.equals("3")){
				strTip ="Email已经被注册 !";
				builder.setPositiveButton("确定", null);
			}
			else if(strResult.equals("4")){
				strTip ="手机号已经被注册 !";
				builder.setPositiveButton("确定", null);
			}
			else if (strResult.equals("100")){
				strTip = "服务器开小差去了，亲，请稍候再试!";
			    builder.setPositiveButton("确定", null);
			}
			else
			{
				strTip ="注册失败！";
				builder.setPositiveButton("确定", null); 
			}
			
			 // Failure branches attach only a dismiss button, so the user stays on the form to
			 // correct the input.
			 builder.setMessage(strTip);  
		     builder.create(); 
		     builder.show();
			
			
		}
			
	}
	/**
	 * Start and stop are reported to the NBS application state monitor.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
