/*
 * Runs a login by SMS code. Tapping get-code checks the number, locks that button and asks the API
 * for a code. Replies arrive as broadcasts through MessageReceiver into onReceive, where
 * getMobileCode stores the code from its extra and enables the login button. Tapping login
 * compares the typed code with that stored value; on a match it shows a cancellable progress
 * dialog and logs in with the number saved when the code was requested. mobileloginSucceed closes
 * the dialog and the activity, and getMobileCodeError unlocks get-code for another try.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvarex.R;
import com.norvarex.api.StringUtils;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 手机验证码登录: the server sends the code back, the typed code is compared here, then the mobile logs in.
 */
@NBSInstrumented
public class MobileLoginActivity extends Activity implements View.OnClickListener, OnMyReceive {
	private TextView mTitleView;
	private EditText mEditMobile;
	private EditText mEditCode;
	private Button mBtnGetCode;
	private Button mBtnLogin;
	private MessageReceiver mMessageReceiver;
	private ProgressDialog proDialog;
	/**
	 * Empty until a getMobileCode broadcast arrives, so before then every login attempt fails: an
	 * empty entry is rejected and any other entry differs from it.
	 */
	private String mStrCode = "";
	/**
	 * Captured when the code is requested and not re-read at login, so editing the field
	 * afterwards does not change the number that logs in.
	 */
	private String mStrMobile = "";
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilelogin);
		init();
		// Keeps the keyboard closed on entry and lets the layout shrink above it once it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onDestroy() {
		// Set by initReceiver during onCreate, so this normally unregisters the receiver
		// registered there.
		if (mMessageReceiver != null)
			unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void init() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText("手机登录");

		mEditMobile = (EditText) findViewById(R.id.mobile_edit);
		mEditCode = (EditText) findViewById(R.id.code_edit);
		mBtnGetCode = (Button) findViewById(R.id.button_getcode);
		mBtnGetCode.setOnClickListener(this);
		mBtnLogin = (Button) findViewById(R.id.button_login);
		mBtnLogin.setOnClickListener(this);

		initReceiver();
	}

	private void initReceiver() {
		String actionName[] = { "com.norvarex.action.message.getMobileCode",
								"com.norvarex.action.message.mobileloginSucceed",
								"com.norvarex.action.message.getMobileCodeError",
							};
		// Creates and registers the receiver at most once per instance, so a second call adds no
		// second registration.
		if( mMessageReceiver == null ) {
			mMessageReceiver = new MessageReceiver(this, 200, actionName);
			mMessageReceiver.register(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if( id == R.id.button_getcode ) {
			String strMobile = mEditMobile.getEditableText().toString().trim();
			if( !StringUtils.isTelNo(strMobile) ) {
				Toast.makeText(this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Stays locked until a broadcast comes back; only getMobileCodeError re-enables it, so
			// after a successful send it remains disabled.
			mBtnGetCode.setEnabled(false);
			mBtnGetCode.setBackgroundResource(R.drawable.btn_command_gray);
			mStrMobile = strMobile;
			NorvaRexAPI.getInstance().getPhoneVerifyCodeForEnguo(strMobile);
		} else if( id == R.id.button_login ) {
			String strCode = mEditCode.getEditableText().toString().trim();
			if( strCode.length() == 0 ) {
				Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			} else if( mStrCode.equals(strCode) ) {
				if( proDialog != null ) proDialog.dismiss();
				proDialog = ProgressDialog.show(this, "", "登录中...", true, true);
				// Closes the dialog after 25 * 1000 = 25000 ms if no success broadcast has closed
				// it first; the login request itself is not cancelled.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if( proDialog != null ) proDialog.dismiss();
					}
				}, 25 * 1000);
				NorvaRexAPI.getInstance().phoneLoginForEnguo(mStrMobile);
			} else {
				Toast.makeText(this, "验证码输入有误！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onReceive(Intent intent) {
		String action = intent.getAction();
		if( "com.norvarex.action.message.getMobileCode".equals(action) ) {
			// Replaces any earlier code, so only the most recently delivered one is accepted at
			// login.
			mStrCode = intent.getStringExtra("mobilecode");
			mBtnGetCode.setText("验证码已发送");
			mBtnLogin.setEnabled(true);
			mBtnLogin.setBackgroundResource(R.drawable.btn_command_n);
			mBtnLogin.setTextColor(Color.WHITE);
		} else if( "com.norvarex.action.message.mobileloginSucceed".equals(action) ) {
			// finish ends the activity, and onDestroy then unregisters the receiver.
			if( proDialog != null ) proDialog.dismiss();
			finish();
		} else if( "com.norvarex.action.message.getMobileCodeError".equals(action) ) {
			mBtnGetCode.setEnabled(true);
			mBtnGetCode.setBackgroundResource(R.drawable.btn_command_n);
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
