/*
 * Login screen for an account of type "eme". It reads an email and a password and starts a login
 * through NorvaRexAPI. The outcome arrives later as one of two broadcasts, not as a return value.
 * The MessageReceiver registered in init passes those broadcasts to onReceive. onReceive closes
 * the progress dialog and then either finishes the screen or shows an error toast. mHandler holds
 * only the 25-second timeout that hides the progress dialog. onDestroy clears that timeout, the
 * dialog and the receiver.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvarex.R;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class EmeLoginActivity extends Activity implements View.OnClickListener,OnMyReceive{
	private TextView  mTitleView;
	private Button mBtnLogin;
	private Button mBtnRegistEme;
	private EditText mEditEmail;
	private EditText mEditPasswd;
    private ProgressDialog proDialog;
    private Handler mHandler = new Handler();
    /**
     * Never null after onCreate, so onReceive can call equals on it directly.
     */
    private String mTarget = "";
    private MessageReceiver mMessageReceiver;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.personal_center_activity_login_eme); 
    	
    	// The extra may be absent; an empty target means nothing extra happens after a successful
    	// login.
    	mTarget = getIntent().getStringExtra("Target");
    	if(mTarget == null)
    		mTarget = "";
    	init();   	 	
    }
    
	 @Override
	protected void onDestroy() {
		 // Drops a pending timeout so it cannot run after the activity is gone.
		 mHandler.removeCallbacksAndMessages(null);
		 if (proDialog != null)
			proDialog.dismiss();
		 // Non-null only once initReceiver has run, so unregistering is skipped if init never
		 // reached it.
		 if (mMessageReceiver != null)
			unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
    
	public void init() {		
		proDialog = null;
		mTitleView =(TextView)findViewById(R.id.head_title);
		mTitleView.setText("E米登录");
		
		mBtnLogin = (Button)findViewById(R.id.login_btnLogin);
		mBtnRegistEme = (Button)findViewById(R.id.login_btnRegisterEme);
		
		mEditEmail = (EditText)findViewById(R.id.login_username_edit);
		mEditPasswd = (EditText)findViewById(R.id.login_password_edit);
		
		mBtnLogin.setOnClickListener(this);
		mBtnRegistEme.setOnClickListener(this);
		
		// Prefills the email field with the account stored in UserInfoMgr.
		mEditEmail.setText(UserInfoMgr.getInstance().getEmeAccount());

		initReceiver();
	}
	
    private void initReceiver()
    {
		// These action strings must match the ones compared in onReceive, or results will not
		// reach this screen.
		String[] receiverActions = { "com.norvarex.action.message.emeloginSuccees",
									 "com.norvarex.action.message.emeloginFailed"};
    	
    	// Repeated init calls reuse the existing receiver instead of registering a second one.
    	if (mMessageReceiver == null)
    	{
    		mMessageReceiver = new MessageReceiver(this, 1000,
    													  receiverActions);	
        	mMessageReceiver.register(this);
		}		    	
    }

	@Override
	public void onClick(View v) {
		int curId = v.getId();
        if (curId == R.id.login_btnLogin)
        {
            Refirm();
        }
        else if(curId == R.id.login_btnRegisterEme) {			
        	// Opens the registration page in a browser through ACTION_VIEW; no result comes back
        	// to this screen.
        	Uri uri = Uri.parse("http://register.example"); //指定网址
        	Intent it = new Intent(Intent.ACTION_VIEW,uri); //定义意图
        	startActivity(it); //启动意图
		} 
	}
	
    public void Refirm() 
    {
        // The email is checked after trimming but sent untrimmed, while the password is trimmed
        // before both. For example, " a@b " passes the check and is sent with its spaces.
        String   strEmail = mEditEmail.getEditableText().toString();
        String   strPasswd = mEditPasswd.getEditableText().toString();
        strPasswd = strPasswd.trim();

        if(!strEmail.trim().equals("") && !strPasswd.equals(""))    
        {
            // Closes a dialog left from an earlier tap so dialogs do not stack.
            if (proDialog != null)
                proDialog.dismiss();

            // The dialog is indeterminate and cancelable, so Back can hide it while the login
            // continues.
            proDialog = ProgressDialog.show(this, "", "登录中...", true, true);

            // The spinner hides itself after 25 seconds if no result broadcast arrives; the login
            // request itself is not cancelled. An earlier tap's timeout is dropped first.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            if (proDialog != null)
                                proDialog.dismiss();
                        }
                    }, 25000);

            NorvaRexAPI.getInstance().login(strEmail, strPasswd,"eme");
        }
        else
        {
            Toast toast = Toast.makeText(this,"账号或密码不能为空",
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

	@Override	
	public final void onReceive(Intent broadcast) {
		String action = broadcast.getAction();
		if("com.norvarex.action.message.emeloginSuccees".equals(action))
		{
			proDialog.dismiss();
			// With target "gotopreview", a gotopreview broadcast is sent before the screen closes;
			// any other target just closes it.
			if (mTarget.equals("gotopreview"))
			{
				Intent intent = new Intent("com.norvarex.action.message.gotopreview");
		 		sendBroadcast(intent);
			}

			finish();
		}
		else if("com.norvarex.action.message.emeloginFailed".equals(action))
		{
           if (proDialog != null)
                proDialog.dismiss();

           Toast toast;
           // The result extra defaults to 0. Only 2 selects the wrong-credentials message; any
           // other value, including a missing extra, shows the server-error message.
           int result = broadcast.getIntExtra("result", 0);
           if (result == 2)
        	   toast= Toast.makeText(this,"用户名或密码错误，请尝试用4.0密码登录！",
                    Toast.LENGTH_SHORT);
           else
        	   toast = Toast.makeText(this,"服务器开小差去了，亲，请稍候再试!",
                    Toast.LENGTH_SHORT);
           
           toast.setGravity(Gravity.CENTER, 0, 0);
           toast.show();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop report visibility changes to NBSApplicationStateMonitor.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
