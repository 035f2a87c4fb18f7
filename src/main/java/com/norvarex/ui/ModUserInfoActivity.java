/*
 * Collects a profile edit and sends it as an asynchronous request. onClick validates the fields,
 * stores the entered values in mModUserInfo and calls NorvaRexAPI.modifyUserInfo; the answer
 * arrives later as a broadcast, which onReceive handles. The receiver is registered from onCreate
 * and unregistered in onDestroy, so results reach only a live screen. mModUserInfo carries values
 * from one half to the other: onReceive copies it into the shared record, so it applies the values
 * of the latest valid submit. mFromType, read from the launching intent, only changes which
 * success dialog is shown.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvarex.R;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.UserInfo;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Profile-completion screen. It checks the email, user name, an 11-digit mobile and a learning
 * objective, then submits them through NorvaRexAPI. The shared UserInfo is updated only when the
 * result broadcast reports "0".
 */
@NBSInstrumented
public class ModUserInfoActivity extends Activity 
implements View.OnClickListener, OnMyReceive {

	/**
	 * Spinner labels. The index of each entry is the position that SpinnerTargetSelectedListener
	 * maps to a code, so reordering or inserting entries changes which code is sent. Entry 0 is
	 * the placeholder that onClick rejects.
	 */
	private final static String[] MyTarget = {"请选择","自我提升 ","应试","出国","留学","工作需要","旅游"};

	/** Target Spinner */
	private Spinner spinner_target;
	private ArrayAdapter<String> adapter_target;
	
	private ModUserInfoActivity mCurContext;
	private Button btnSubject;
	private UserInfo mModUserInfo;
	/**
	 * Holds a code set by SpinnerTargetSelectedListener, or the placeholder label when position 0
	 * is selected; onClick treats the label as no choice made.
	 */
	private String mStrLearnObject = "TS";
	private EditText mEditAccount;
	private EditText mEditPasswd;
	private EditText mEditRefirm;
	private EditText mEditMobile;
	private EditText mEditUserName;
	private TextView mTitleView;
	private ProgressDialog proDialog;
	/**
	 * Main-thread handler used only for the 25 s dialog fallback; onDestroy clears it so the
	 * fallback cannot run after the screen is gone.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Stays 0 when the intent carries no fromtype extra; only the value 0 gets the offer to start
	 * the test after a successful save.
	 */
	private int mFromType = 0;
	
	private MessageReceiver mMessageReceiver;
	
	public void onCreate(Bundle savedInstanceState) {      
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.modify_userinfo); 
        
        mFromType = getIntent().getIntExtra("fromtype", 0);
                
        proDialog = null;
        init(); 
        initReceiver();
        mCurContext = this;
        // Empty holder, filled on each submit that passes validation and read back in onReceive.
        mModUserInfo = new UserInfo();
	}
	
	@Override
	public void onDestroy() {
		// Drops a pending fallback so it does not run against the dialog of a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (proDialog != null)
		{
			proDialog.dismiss();
		}
		// Pairs with the register call in initReceiver; after this, results are no longer
		// delivered to this screen.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
     
    private void init()
    {
			
		mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("完善资料");
		
		//spinner
		spinner_target = (Spinner)findViewById(R.id.spinner_target);    
        adapter_target = new ArrayAdapter<String>(
        		this, android.R.layout.simple_spinner_item, MyTarget);    
        adapter_target.setDropDownViewResource(
        		android.R.layout.simple_spinner_dropdown_item);    
        spinner_target.setAdapter(adapter_target);    
        
        spinner_target.setOnItemSelectedListener(
        		new SpinnerTargetSelectedListener());
		spinner_target.setVisibility(View.VISIBLE);
		
		btnSubject = (Button)findViewById(R.id.button_mod);
		btnSubject.setOnClickListener(this);
		
    	mEditAccount = (EditText)findViewById(R.id.edittext_login_name);
    	mEditUserName = (EditText)findViewById(R.id.edittext_login_username);
    	mEditMobile = (EditText)findViewById(R.id.edittext_login_mobile);
    	
    	// Only the user name is prefilled from the shared record; email and mobile start empty and
    	// must be typed each time.
    	UserInfo curInfo = UserInfoMgr.getInstance().getUserInfo();
    	mEditUserName.setText(curInfo.UserName);
    }  
    
    private void initReceiver()
    {
    	String[] actions =  {
			"com.norvarex.action.message.moduserinfoResult"
			};
		// The guard keeps one receiver per activity instance, so a repeated call cannot register a
		// second one.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, 200, actions);
			mMessageReceiver.register(this);
		}		
    }
  
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
	    	case R.id.button_mod:{
	    		String strAccount = "";
	    		String strUserName = "";
	    		String strMobile = "";
	    		Toast toastApi;
	    		// Every field is trimmed, so leading or trailing spaces neither fail the checks
	    		// nor reach the server.
	    		strAccount = mEditAccount.getEditableText().toString().trim();
	    		strUserName = mEditUserName.getEditableText().toString().trim();
	    		strMobile = mEditMobile.getEditableText().toString().trim();
	    		
	    		// The checks run in this order and stop at the first failure, so each tap shows at
	    		// most one toast.
	    		if( !StringUtils.isEmail(strAccount) )
	    		{
	    			toastApi = Toast.makeText(this, "邮箱输入有误", Toast.LENGTH_SHORT);   
					toastApi.setGravity(Gravity.CENTER, 0, 0);
					toastApi.show();
	    			return;
	    		}
	    		
	    		if( strUserName.length() == 0)
	    		{
	    			toastApi = Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT);   
					toastApi.setGravity(Gravity.CENTER, 0, 0);
					toastApi.show();
	    			return;
	    		}
	    		
	    		// Both conditions must hold: a 12-digit string fails on length even if isTelNo
	    		// accepts it.
	    		if( !StringUtils.isTelNo(strMobile) || strMobile.length() != 11 )
	    		{
	    			toastApi = Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT);   
					toastApi.setGravity(Gravity.CENTER, 0, 0);
					toastApi.show();
	    			return;
	    		}
	    		
	    		// Position 0 of the spinner stores the label text itself, so the check compares
	    		// against that text.
	    		if(mStrLearnObject.equals("请选择"))
	    		{
	    			toastApi = Toast.makeText(this, "学习目的尚未选择", Toast.LENGTH_SHORT);   
					toastApi.setGravity(Gravity.CENTER, 0, 0);
					toastApi.show();
	    			return;
	    		}
	    		
	    		// Closes any dialog left from an earlier tap, so only one dialog is on screen and
	    		// proDialog refers to it.
	    		if (proDialog != null)
	    		{
	    			proDialog.dismiss();
	    		}
				// The last two arguments make the dialog indeterminate and cancelable, so the user
				// can close it with back while the request is still running.
				proDialog = ProgressDialog.show(this, "", 
						"数据提交中，请稍候...", true, true);
				// Fallback that closes the progress dialog after 25000 ms (25 s) if no result
				// arrives. An earlier tap's fallback is removed first, so it cannot close this
				// dialog; this one still runs after a result has already closed the dialog.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable(){
					public void run() {
						if (proDialog != null){
				    		proDialog.dismiss();
				    	}		
					}
				}, 25000);
				
	    		// Values are copied only after every check passes; if the broadcast reports a
	    		// failure, they stay here and are never applied.
	    		mModUserInfo.Email = strAccount;
	    		mModUserInfo.UserName = strUserName;
	    		mModUserInfo.LearnObjective = mStrLearnObject;
	    		mModUserInfo.Mobile = strMobile;
	    		// Returns before any result exists; the outcome arrives later through onReceive.
	    		NorvaRexAPI.getInstance().modifyUserInfo(strAccount, strUserName, 
	    				mStrLearnObject, strMobile, UserInfoMgr.getInstance().getUserId());
	    		break;
	    	}
	    	default:{
	    		break;
	    	}
    	}
    	
    }
    
    /**
     * Maps spinner positions to the code held in mStrLearnObject, for example position 3 gives CG.
     * A position outside 0 to 6 leaves the previous value.
     */
    class SpinnerTargetSelectedListener implements AdapterView.OnItemSelectedListener
    {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(position == 1)
			{
				mStrLearnObject = "TS";
			}
			else if(position == 2)
			{
				mStrLearnObject = "YS";
			}
			else if(position == 3)
			{
				mStrLearnObject = "CG";
			}
			else if(position == 4)
			{
				mStrLearnObject = "LX";
			}
			else if(position == 5)
			{
				mStrLearnObject = "GZ";
			}
			else if(position == 6)
			{
				mStrLearnObject = "LY";
			}
			else if(position == 0)
			{
				mStrLearnObject = "请选择";
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
    	
    }
    @Override
	public 	final void onReceive(Intent intent) 
	{
		AlertDialog.Builder builder;
		// Only the moduserinfoResult action is handled; any other action passes through with no
		// effect.
		String action = intent.getAction();
		if("com.norvarex.action.message.moduserinfoResult".equals(action))
		{
			String strResult = intent.getStringExtra("result");
			builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			String strMsg;
			proDialog.dismiss();
			// Result codes: 0 applies the edit, 2 shows the server's msg text, 100 shows a busy
			// message, and any other value shows a generic failure.
			if(strResult.equals("0"))
			{
				// Fields are copied one by one into the shared record before it is stored back, so
				// the other fields it holds are kept.
				UserInfo curInfo = UserInfoMgr.getInstance().getUserInfo();
				curInfo.Email = mModUserInfo.Email;
				curInfo.UserName = mModUserInfo.UserName;
				curInfo.LearnObjective = mModUserInfo.LearnObjective;
				curInfo.Mobile = mModUserInfo.Mobile;
				
				UserInfoMgr.getInstance().setUserInfo(curInfo);
				// On success, each dialog button finishes the activity; for mFromType 0, one of
				// the buttons also opens TestActivity.
				if (mFromType == 0)
				{
					strMsg = "资料完善成功，您可以通过测试开始您的英语学习之旅了！现在就开始英语水平测试吗？";
					builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
					builder.setNegativeButton("现在就去", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
							// mCurContext is used because, inside the listener, this refers to the
							// anonymous class rather than the activity.
							Intent intent = new Intent(mCurContext, TestActivity.class);
							startActivity(intent);
						}
					});
				}
				else
				{
					strMsg = "资料完善成功";
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
				}
			}
			else if(strResult.equals("2") )
			{
				strMsg =  intent.getStringExtra("msg");
				// A null listener only closes the dialog, leaving the form open for another try.
				builder.setPositiveButton("确定", null);
			}
			else if(strResult.equals("100"))
			{
				strMsg = "服务器开小差去了，亲，请稍候再试!";
				builder.setPositiveButton("确定", null);
			}
			else
			{
				strMsg = "资料完善失败！";
				builder.setPositiveButton("确定", null);
			}
 				
			builder.setMessage(strMsg);
			builder.create();
			builder.show();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports the start to the monitoring agent; onStop below reports the matching stop.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
