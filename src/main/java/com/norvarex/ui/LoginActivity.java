/*
 * Login screen offering phone login, Eme login, registration and QQ or Sina Weibo login through
 * ShareSDK. For third-party login, authorize asks the platform for user info, onComplete sends
 * name, source and platform user id to NorvaRexAPI.unionLogin, and the server result returns as a
 * broadcast that MessageReceiver delivers to onReceive. A ProgressDialog with a Handler timeout
 * covers each wait, and mTarget from the launching intent decides which follow-up broadcast is
 * sent after a successful login. onResume finishes the screen once UserInfoMgr reports a login, so
 * coming back from a sub-login activity that succeeded closes it.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.baidu.mobstat.StatService;
import com.norvarex.R;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.UserInfo;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;

/**
 * @ClassName: LoginActivity
 * @Description: 登录界面
 */
@NBSInstrumented
public class LoginActivity extends Activity implements View.OnClickListener,
		OnMyReceive, PlatformActionListener {

	private TextView mTitleView;
	private EditText mEditEmail;
	private EditText mEditPasswd;
	private Button mBtnLogin;
	private Button mBtnEme;
	private LinearLayout mLayoutNoLogin;
	private LinearLayout mRelativeLayoutLogin;
	private TextView mTextViewRegister;
	private LoginActivity curLoginActivity;
	private UserInfo mUserInfo;
	private MessageReceiver mMessageReceiver;
	/**
	 * Used only for dialog timeouts; its queue is cleared before each new timeout and in onDestroy
	 * so an old timeout cannot dismiss a newer dialog or run after destroy.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog proDialog;
	/**
	 * Never null after onCreate; compared against "gotorecord" and "gotopreview" after a
	 * successful login.
	 */
	private String mTarget = "";
	/**
	 * Avatar URL saved in onComplete and used only after unionLogin succeeds.
	 */
	private String mIconUrl= "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTarget = this.getIntent().getStringExtra("Target");
		if (mTarget == null)
			mTarget = "";
		
		mUserInfo = new UserInfo();
		proDialog = null;
		setContentView(R.layout.personal_center_activity_login);
		curLoginActivity = this;

		// Window resizes for the keyboard, which stays hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}

	@Override
	protected void onDestroy() {
		// Pending timeouts, the dialog and the receiver are all released before super.onDestroy.
		mHandler.removeCallbacksAndMessages(null);
		if(proDialog!=null)
			proDialog.dismiss();
		if (mMessageReceiver != null)
			unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		
		// Covers returning from MobileLoginActivity or EmeLoginActivity after they logged the user
		// in.
		if (UserInfoMgr.getInstance().isLogin())
			finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(R.string.personal_center_login);
		mBtnLogin = (Button) findViewById(R.id.login_btnLogin);
		mBtnEme = (Button) findViewById(R.id.login_btnEme);

		findViewById(R.id.layout_qq).setOnClickListener(this);
		findViewById(R.id.layout_weibo).setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnEme.setOnClickListener(this);
		mLayoutNoLogin = (LinearLayout) findViewById(R.id.layout_nologintip);
		mRelativeLayoutLogin = (LinearLayout) findViewById(R.id.login_totel_layout);
		mTextViewRegister = (TextView) findViewById(R.id.login_btnRegist);
		mTextViewRegister.setOnClickListener(this);
		
		initReceiver();
	}

	private void initReceiver() {
		String[] actions = new String[] {
				"com.norvarex.action.message.loginsuccees",
				"com.norvarex.action.message.loginfailed",
				"com.norvarex.action.message.unionloginResult" };

		// The null check creates and registers the receiver only once, so onDestroy has exactly
		// one registration to undo.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, 1000, actions);
			mMessageReceiver.register(this);
		}
	}

	@Override
	public void onClick(View v) {
		int curId = v.getId();
		if (curId == R.id.login_btnLogin) {
			Intent intent = new Intent(this, MobileLoginActivity.class);	
			startActivity(intent);
		} else if (curId == R.id.login_btnEme) {
			Intent intent = new Intent(this, EmeLoginActivity.class);	
			startActivity(intent);
		} else if (curId == R.id.layout_qq) {
			// Both third-party buttons share authorize; only the platform object differs.
			authorize(new QZone(LoginActivity.this));
		} else if (curId == R.id.layout_weibo) {
			authorize(new SinaWeibo(LoginActivity.this));
		} else if (curId == R.id.login_btnRegist) {
			startActivity(new Intent(this, RegisterActivity.class));
		} 
	}
	
	private void authorize(Platform plat) {
		if(proDialog!=null)
			proDialog.dismiss();
		// Cancelable indeterminate dialog; the timeout below is 120*3000 = 360000 ms, six minutes,
		// after which it is dismissed even with no reply.
		proDialog = ProgressDialog.show(LoginActivity.this, "","验证中...", true, true);
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(proDialog!=null)
					proDialog.dismiss();
			}
			
		}, 120*3000);

		// 判断指定平台是否已经完成授权
		if(plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if(!TextUtils.isEmpty(userId)) {
				plat.removeAccount();
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);

		// The login panel stays hidden until onCancel, onError or a failed union login shows it
		// again.
		mRelativeLayoutLogin.setVisibility(View.GONE);
		mLayoutNoLogin.setVisibility(View.VISIBLE);
	}
	

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		// Only the user-info result is handled; the platform name "QZone" maps to "QQ" and any
		// other name, here only SinaWeibo, maps to "SINA".
		if (action == Platform.ACTION_USER_INFOR) {

			String strFromSys="QQ";
			String strPlatName=platform.getName();
			if(strPlatName.equals("QZone"))
			{
				strFromSys="QQ";
			}
			else
			{
				strFromSys="SINA";
			}
		
			mIconUrl=platform.getDb().getUserIcon();
			mUserInfo.UserName=platform.getDb().getUserName();	
			mUserInfo.FromSys=strFromSys;
			mUserInfo.ThirdUserId=platform.getDb().getUserId();	
			NorvaRexAPI.getInstance().unionLogin(mUserInfo.UserName, mUserInfo.FromSys,
					mUserInfo.ThirdUserId);

		}

		System.out.println(res);
	}

	/**
	 * Errors reuse onCancel to restore the login panel and close the dialog.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		onCancel(platform, action);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		mRelativeLayoutLogin.setVisibility(View.VISIBLE);
		mLayoutNoLogin.setVisibility(View.GONE);
		if(proDialog!=null)
			proDialog.dismiss();
	}
	
	public void Refirm() {
		String strEmail = mEditEmail.getEditableText().toString().trim();
		String strPasswd = mEditPasswd.getEditableText().toString().trim();

		if (!StringUtils.isEmail(strEmail)) {
			Toast toast = Toast.makeText(this, "邮箱输入有误",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		// Length must be 6 to 16 after trimming, inclusive, e.g. 5 characters are rejected and 16
		// are accepted.
		if (strPasswd.length() < 6
				|| strPasswd.length() > 16) {
			Toast toast = Toast.makeText(this, "密码输入有误",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		if(proDialog!=null)
			proDialog.dismiss();
		// Dismissed after 25000 ms, 25 seconds, if no result broadcast arrives first.
		proDialog = ProgressDialog.show(curLoginActivity, "","登陆中...", true, true);
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override 
			public void run()
			{
				if(proDialog!=null)
					proDialog.dismiss();
			}
		}, 25000);

		// The password is sent as its MD5 hash; the outcome arrives later as a loginsuccees or
		// loginfailed broadcast.
		NorvaRexAPI.getInstance().login(strEmail, StringUtils.md5(strPasswd),"enguo");
	}

	@Override
	public final void onReceive(Intent data) {
		String action = data.getAction();
		// These action strings must match those registered in initReceiver character for
		// character, spelling included.
		if ("com.norvarex.action.message.loginsuccees".equals(action)) {
			if (proDialog != null)
				proDialog.dismiss();

			// "gotorecord" broadcasts autojumpoffline and "gotopreview" broadcasts gotopreview;
			// any other target just finishes.
			if (mTarget.equals("gotorecord")) {
				Intent intent = new Intent(
						"com.norvarex.action.message.autojumpoffline");
				this.sendBroadcast(intent);
			}
			else if (mTarget.equals("gotopreview")) {
				Intent intent = new Intent(
						"com.norvarex.action.message.gotopreview");
				this.sendBroadcast(intent);
			}
			
			finish();
		} else if ("com.norvarex.action.message.loginfailed"
				.equals(action)) {
			proDialog.dismiss();
			final int nRes = data.getIntExtra("result", 0);
			Toast toast;
			// Result 2 shows the wrong-credentials message; any other value, including a missing
			// extra that defaults to 0, shows the server-busy message.
			if (nRes == 2) {
				toast = Toast.makeText(this, "用户名和密码错误",
						Toast.LENGTH_SHORT);
			} else {
				toast = Toast.makeText(this, "服务器开小差去了，亲，请稍候再试!",
						Toast.LENGTH_SHORT);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if ("com.norvarex.action.message.unionloginResult".equals(action)) {
			proDialog.dismiss();
			int nResult = data.getIntExtra("result", 0);
			String strBind = data.getStringExtra("bind");
			
			// On 0 the user is marked logged in and the avatar is downloaded under the user id.
			// When bind is exactly "false", BindActivity opens before this screen finishes; a null
			// bind skips it.
			if (nResult == 0) {
				UserInfoMgr.getInstance().setLogin(true);
				
				int userId = UserInfoMgr.getInstance().getUserInfo().UserId;
				UpdateListMgr.getInstance().DownloadHomeAdvImageFile(mIconUrl,Integer.toString(userId));
				if ("false".equals(strBind))
					startActivity(new Intent(this, BindActivity.class));
				
				finish();
			} else {
				Toast toast = Toast.makeText(this,
						"服务器开小差去了，亲，请稍候再试!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				// Any nonzero result brings the login panel back so the user can try again.
				mRelativeLayoutLogin.setVisibility(View.VISIBLE);
				mLayoutNoLogin.setVisibility(View.GONE);
				return;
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
