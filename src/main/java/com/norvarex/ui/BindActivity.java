/*
 * Binds the current third-party login to an existing email account. Refirm validates the input,
 * shows a progress dialog that closes itself after 25 s, and calls bindOldUser with the MD5 of the
 * password and the current ThirdUserId. The reply arrives later as the bindoldResult broadcast
 * through MessageReceiver and is handled in onReceive. On success it stores the returned user id,
 * requests fresh user info, and finishes after the user confirms. onDestroy undoes the receiver
 * registration, the pending timeout and the dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norvarex.R;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.UserInfo;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 捆绑账号页面<br>
 */
@NBSInstrumented
public class BindActivity extends Activity implements View.OnClickListener , OnMyReceive {
	/**
	 * Stays null until the first submit, then holds the latest dialog so it can be dismissed by
	 * the timeout, the reply or onDestroy.
	 */
	private ProgressDialog proDialog;
	private RadioGroup userGroup = null ;
	/**
	 * Runs the 25 s dialog timeout on the main thread.
	 */
	private Handler mHandler = new Handler();
	
	private TextView mTitleView;
	private EditText mEditEmail;
	private EditText mEditPasswd;
	private Button mBtnBind;
	private Button mBtnReturn;
	private LinearLayout mLayoutAccount;
	
	
	
	private String mTarget = "";

	/**
	 * Created and registered once in initReceiver, then unregistered in onDestroy.
	 */
	private MessageReceiver mMessageReceiver;
	

	// ////////////////////////////////////////////////////////////////
	// LifeCycl
	// ////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		proDialog = null;
		setContentView(R.layout.activity_binduser);
		

		// 初始化控件
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Removes a pending timeout and closes the dialog so neither outlives the destroyed
		// activity's window.
		mHandler.removeCallbacksAndMessages(null);
		if (proDialog!=null) {
			proDialog.dismiss();
		}
		if (mMessageReceiver != null)
			this.unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// StatService page tracking is paired with onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		
		mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("捆绑账号");	
		
		mBtnBind = (Button)findViewById(R.id.btn_bind);
		mBtnReturn = (Button)findViewById(R.id.btn_bindreturn);
		
		mEditEmail = (EditText)findViewById(R.id.login_username_edit);
		mEditPasswd = (EditText)findViewById(R.id.login_password_edit);

		mLayoutAccount = (LinearLayout)findViewById(R.id.bind_pwd_layout);
		
		
		mBtnBind.setOnClickListener(this);
		mBtnReturn.setOnClickListener(this);
		initReceiver();		
	}

	private void initReceiver(){
		// Only this action reaches onReceive, so it must match the action the bind reply is
		// broadcast with.
		String[] actions = { "com.norvarex.action.message.bindoldResult"};
		// The null check keeps a second call from registering the receiver twice.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, 1000, actions);
			mMessageReceiver.register(this);
		}
	}

	@Override
	public void onClick(View v) {
		final int curId = v.getId();
		if (curId == R.id.btn_bind) {
			Refirm();
		}else if (curId == R.id.btn_bindreturn) {
			finish();
		}
	}
	
	/**
	 * Checks the email first, then the password length after trimming. For example, "abc12" (5
	 * chars) is rejected, while 6 to 16 chars pass. Only valid input starts a request.
	 */
	public void Refirm() {
		String strEmail = mEditEmail.getEditableText().toString().trim();
		String strPasswd = mEditPasswd.getEditableText().toString().trim();
		
		if(!StringUtils.isEmail(strEmail)){

			Toast toast = Toast.makeText(this, "邮箱输入有误", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(strPasswd.length()<6 || strPasswd.length()>16){
			Toast toast = Toast.makeText(this, "密码输入有误", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else{
			// Closes any earlier dialog so repeated taps do not stack dialogs.
			if (proDialog!=null) {
				proDialog.dismiss();
			}
			proDialog = ProgressDialog.show(this, "", "数据提交中...", true, true);
			// Clears the previous timeout so each submit gets its own full 25 s window.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (proDialog!=null) {
						proDialog.dismiss();
					}
				}
			}, 25000);
			
			UserInfo curInfo = UserInfoMgr.getInstance().getUserInfo();
			// The password is sent only as its MD5 hash. The third-party id of the logged-in user
			// names the account to bind.
			NorvaRexAPI.getInstance().bindOldUser(strEmail, StringUtils.md5(strPasswd), curInfo.ThirdUserId);
		}
	}
	
	@Override
	public final void onReceive(Intent intent)
	{
		final String action = intent.getAction();
		if ("com.norvarex.action.message.bindoldResult".equals(action)) {
			proDialog.dismiss();
			// A result of 0 means success and 2 means a wrong email or password; any other value
			// shows the generic error. A missing extra reads as 0.
			int nResult = intent.getIntExtra("result", 0);
			
			if (nResult == 0) {
				
				UserInfo curInfo = UserInfoMgr.getInstance().getUserInfo();
				
				// The server's user id replaces the stored one (0 if the extra is absent) before
				// the profile is saved and refetched.
				curInfo.UserId = intent.getIntExtra("userid", 0);
				UserInfoMgr.getInstance().setUserInfo(curInfo);
				
				// Fetches the full profile under the new id, keeping the original FromSys and
				// ThirdUserId.
				NorvaRexAPI.getInstance().getUserInfo(Integer.toString(curInfo.UserId),curInfo.FromSys,curInfo.ThirdUserId);
				
				//绑定成功
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The activity closes only after the user confirms the success dialog.
						finish();
               		}
				});
				builder.setMessage("捆绑成功，您现在可以开始学习之旅了！"); 
				builder.create();
				builder.show();	
				
			}
			else if (nResult == 2) {
				//用户名、密码错
				Toast toast = Toast.makeText(this, "用户名和密码错误", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else {
				// 其他错误
				Toast toast = Toast.makeText(this, "服务器开小差去了，亲，请稍候再试!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	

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
