/*
 * Runs a two-question survey. Four contract buttons and four interest buttons act as single-choice
 * groups: each tap stores an index from 0 to 3 in nContract or nInterest and highlights only that
 * button. The go-to-course button does nothing until both groups have a choice, then saves the
 * interest through UserInfoMgr and opens MyOwnerCourseActivity. A phone path also exists: getcode
 * asks NorvaRexAPI for a code, broadcasts deliver the code, an error or a login success, and the
 * typed code is compared locally before phone login. init hides the mobile layout and sets
 * mbHaveMobile, so the direct path is the one used as the screen is built.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvarex.R;
import com.norvarex.api.StringUtils;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class XiaoMeiActivity extends Activity implements View.OnClickListener,OnMyReceive{
	private TextView mTitleView;
	private Button mBtnContract1;
	private Button mBtnContract2;
	private Button mBtnContract3;
	private Button mBtnContract4;
	private Button mBtnInterest1;
	private Button mBtnInterest2;
	private Button mBtnInterest3;
	private Button mBtnInterest4;
	private Button mBtnGotocourse;
	
	/**
	 * -1 means no button in the group has been picked. The go-to-course branch returns early while
	 * either value is -1.
	 */
	private int nInterest = -1;
	private int nContract = -1;
		
	private MessageReceiver mMessageReceiver;
	
	private EditText mEditMobile;
	private EditText mEditCode;
	private Button mBtnGetCode;
	/**
	 * When true, go-to-course skips the code check and opens the courses at once.
	 */
	private boolean mbHaveMobile = false;
	private ProgressDialog proDialog;
	/**
	 * Holds the code delivered by the getMobileCode broadcast. It stays "" until then.
	 */
	private String mStrCode;
	/**
	 * Holds the number captured when the code was requested, so later edits to the field don't
	 * change which number is used for phone login.
	 */
	private String mStrMobile;
	/**
	 * Used only to post the delayed dismissal of the progress dialog.
	 */
	private Handler mHandler;
	
	public XiaoMeiActivity() {
		mStrCode = "";
		mStrMobile = "";
		mHandler = new Handler();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaomei);
		init();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	
	private void init() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText("小美调查");
		
		mEditMobile = (EditText)findViewById(R.id.mobile_edit);
		mEditCode = (EditText)findViewById(R.id.code_edit);
		
		mBtnContract1 = (Button)findViewById(R.id.button_bgdt);
		mBtnContract2 = (Button)findViewById(R.id.button_yxwl);
		mBtnContract3 = (Button)findViewById(R.id.button_qlrr);
		mBtnContract4 = (Button)findViewById(R.id.button_xjhw);
		
		mBtnContract1.setOnClickListener( this);
		mBtnContract2.setOnClickListener( this);
		mBtnContract3.setOnClickListener( this);
		mBtnContract4.setOnClickListener( this);
		
		mBtnInterest1 = (Button)findViewById(R.id.button_rcjl);
		mBtnInterest2 = (Button)findViewById(R.id.button_cgly);
		mBtnInterest3 = (Button)findViewById(R.id.button_hwlx);
		mBtnInterest4 = (Button)findViewById(R.id.button_szjx);
		
		mBtnInterest1.setOnClickListener( this);
		mBtnInterest2.setOnClickListener( this);
		mBtnInterest3.setOnClickListener( this);
		mBtnInterest4.setOnClickListener( this);
		
		mBtnGotocourse = (Button)findViewById(R.id.button_gotocourse);
		mBtnGotocourse.setOnClickListener(this);
		
		mBtnGetCode = (Button)findViewById(R.id.button_getcode);
		mBtnGetCode.setOnClickListener(this);
		
		initReceiver();
		
		LinearLayout mobileLayout = (LinearLayout)findViewById(R.id.mobile_layout);
		mobileLayout.setVisibility(View.GONE);
		// With the mobile layout hidden, go-to-course is enabled and highlighted right away rather
		// than waiting for a code broadcast.
		mbHaveMobile = true;
		mBtnGotocourse.setBackgroundResource(R.drawable.btn_command_n);
		mBtnGotocourse.setEnabled(true);
		mBtnGotocourse.setTextColor(Color.WHITE);
		
	}

	/**
	 * Greys all four contract buttons so the caller can highlight exactly one. resetInterest does
	 * the same for the interest group.
	 */
	public void resetContract() {
		mBtnContract1.setBackgroundResource(R.drawable.btn_command_gray);
		mBtnContract2.setBackgroundResource(R.drawable.btn_command_gray);
		mBtnContract3.setBackgroundResource(R.drawable.btn_command_gray);
		mBtnContract4.setBackgroundResource(R.drawable.btn_command_gray);
		mBtnContract1.setTextColor(0xFF696969);
		mBtnContract2.setTextColor(0xFF696969);
		mBtnContract3.setTextColor(0xFF696969);
		mBtnContract4.setTextColor(0xFF696969);
	}
	
	public void resetInterest() {
		mBtnInterest1.setBackgroundResource(R.drawable.btn_command_gray);
		mBtnInterest2.setBackgroundResource(R.drawable.btn_command_gray);
		mBtnInterest3.setBackgroundResource(R.drawable.btn_command_gray);
		mBtnInterest4.setBackgroundResource(R.drawable.btn_command_gray);
		mBtnInterest1.setTextColor(0xFF696969);
		mBtnInterest2.setTextColor(0xFF696969);
		mBtnInterest3.setTextColor(0xFF696969);
		mBtnInterest4.setTextColor(0xFF696969);
	}
	public void onClick(View v) {
		int id = v.getId();
		if( id == R.id.button_bgdt ) {
			resetContract();
			mBtnContract1.setBackgroundResource(R.drawable.btn_command_n);
			mBtnContract1.setTextColor(Color.WHITE);
			nContract = 0;
		} else if ( id == R.id.button_yxwl ) {
			resetContract();
			mBtnContract2.setBackgroundResource(R.drawable.btn_command_n);
			mBtnContract2.setTextColor(Color.WHITE);
			nContract = 1;
		} else if(id == R.id.button_qlrr) {
			resetContract();
			mBtnContract3.setBackgroundResource(R.drawable.btn_command_n);
			mBtnContract3.setTextColor(Color.WHITE);
			nContract = 2;
		} else if( id == R.id.button_xjhw) {
			resetContract();
			mBtnContract4.setBackgroundResource(R.drawable.btn_command_n);
			mBtnContract4.setTextColor(Color.WHITE);
			nContract = 3;
		} else if( id == R.id.button_rcjl ) {
			resetInterest();
			mBtnInterest1.setBackgroundResource(R.drawable.btn_command_n);
			mBtnInterest1.setTextColor(Color.WHITE);
			nInterest = 0;
		} else if( id == R.id.button_cgly ) {
			resetInterest();
			mBtnInterest2.setBackgroundResource(R.drawable.btn_command_n);
			mBtnInterest2.setTextColor(Color.WHITE);
			nInterest = 1;
		} else if( id == R.id.button_hwlx ) {
			resetInterest();
			mBtnInterest3.setBackgroundResource(R.drawable.btn_command_n);
			mBtnInterest3.setTextColor(Color.WHITE);
			nInterest = 2;
		} else if( id == R.id.button_szjx ) {
			resetInterest();
			mBtnInterest4.setBackgroundResource(R.drawable.btn_command_n);
			mBtnInterest4.setTextColor(Color.WHITE);
			nInterest = 3;
		} else if( id == R.id.button_gotocourse ) {
			// Returns silently with no toast when a group is still unanswered, for example
			// contract picked (nContract 1) but interest still -1.
			if( nInterest == -1 || nContract == -1) return;
			//save interest;
			UserInfoMgr.getInstance().saveUserInterest(nInterest);
			if( mbHaveMobile ) {
				Intent intent = new Intent(this,MyOwnerCourseActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Trimmed, so a code typed with spaces still matches, and a field holding only
				// spaces counts as empty.
				String strCode = mEditCode.getEditableText().toString().trim();
				if( strCode.length() == 0 ) {
					Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					// An empty entry was rejected above, so this cannot match while mStrCode is
					// still "" because no code has arrived.
					if( mStrCode.equals(strCode) ) {
						if( proDialog != null ) proDialog.dismiss();
						proDialog = ProgressDialog.show(this,"","验证中...",true,true);
						// Dismisses the dialog after 25 seconds in case the login-success
						// broadcast never comes. The dialog is cancelable, so the user can also
						// close it.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								if( proDialog != null ) proDialog.dismiss();
							}
						}, 25 *1000);
						// The result arrives later as a mobileloginSucceed broadcast handled in
						// onReceive.
						NorvaRexAPI.getInstance().phoneLoginForEnguo(mStrMobile);
					} else {
						Toast.makeText(this, "验证码输入有误！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if( id == R.id.button_getcode) {
			// Not trimmed, unlike the code. StringUtils.isTelNo decides validity, and a rejected
			// number leaves the button enabled.
			String strMobile = mEditMobile.getEditableText().toString();
			if( ! StringUtils.isTelNo(strMobile)) {
				Toast.makeText(this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabled to stop repeat requests. Only the getMobileCodeError broadcast enables it
			// again.
			mBtnGetCode.setEnabled(false);
			mBtnGetCode.setBackgroundResource(R.drawable.btn_command_gray);
			mStrMobile = strMobile;
			NorvaRexAPI.getInstance().getPhoneVerifyCodeForEnguo(strMobile); 
		}
	}

	/**
	 * 动态注册Receiver
	 * 注册指定Action,将以下几个动作注册到Receiver
	 */
	private void initReceiver() {
		String actionName[] = { "com.norvarex.action.message.getMobileCode",
								"com.norvarex.action.message.mobileloginSucceed",
								"com.norvarex.action.message.getMobileCodeError",
							};
		// The null check keeps a repeated init from registering the receiver twice.
		if( mMessageReceiver == null ) {
			mMessageReceiver = new MessageReceiver(this, 200, actionName);
			mMessageReceiver.register(this);
		}
	}
	
	/**
	 * OnMyReceive Interface
	 */
	@Override
	public final void onReceive(Intent intent) {
		String action = intent.getAction();
		if( "com.norvarex.action.message.getMobileCode".equals(action) ) {
			// Stores the code for the comparison in onClick and enables go-to-course, which the
			// phone path needs before a code can be submitted.
			mStrCode = intent.getStringExtra("mobilecode");
			mBtnGetCode.setText("验证码已发送");
			mBtnGotocourse.setEnabled(true);
			mBtnGotocourse.setBackgroundResource( R.drawable.btn_command_n);
			mBtnGotocourse.setTextColor(Color.WHITE);
		} else if( "com.norvarex.action.message.mobileloginSucceed".equals(action) ) {
			// Closes the verification dialog. finish then removes the survey, so pressing Back
			// from the course list does not return here.
			if( proDialog != null ) proDialog.dismiss();
			UserInfoMgr.getInstance().saveUserInterest(nInterest);
			Intent it = new Intent(this,MyOwnerCourseActivity.class);
			startActivity(it);
			finish();
		} else if( "com.norvarex.action.message.getMobileCodeError".equals(action) ) {
			// Restores the getcode button so the user can ask for a new code.
			mBtnGetCode.setEnabled(true);
			mBtnGetCode.setBackgroundResource(R.drawable.btn_command_n);
		}
	}

	/**
	 * Reports this activity's start to the NBS monitor, and onStop below reports its stop.
	 */
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
