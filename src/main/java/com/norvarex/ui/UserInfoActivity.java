/*
 * Shows the logged-in user's profile, taken from UserInfoMgr, and handles three actions: replacing
 * the face picture, editing the profile, and logging out. Views are bound once in onCreate, and
 * the text fields are refilled on every resume so that changes made in ModUserInfoActivity appear
 * on return. A picked picture comes back through onActivityResult and is copied to the user's face
 * file before the image view reloads it. onStart and onStop report visibility to the application
 * state monitor.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvarex.R;
import com.norvarex.api.FileHelper;
import com.norvarex.api.FileUtils;
import com.norvarex.bean.UserInfo;
import com.norvarex.view.RoundAngleImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;

@NBSInstrumented
public class UserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for ChoosePicActivity, matched in onActivityResult.
	 */
	private final static int GET_PIC_USER_FACE = 30001;
	private TextView mTitleView;
	private RoundAngleImageView faceView;
	private TextView mViewAccount;
	private TextView mViewUserName;
	private TextView mViewLearnObjectuve;
	private TextView mViewMobile;

	private TextView mViewSys;
	private TextView mViewUploadFace;

	private Bitmap carbitmap;

	
	private Button  mBtnExit;	
	private Button  mBtnMod;	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_userinfo);

		init();
	}

	@Override
	public void onResume() {
		
		// init has already bound the views in onCreate, so refreshInfo can fill them here before
		// the superclass resume.
		refreshInfo();
		super.onResume();
	}
	
	
	public void  refreshInfo()
	{
		UserInfo myInfo =  UserInfoMgr.getInstance().getUserInfo();

		mViewAccount.setText(myInfo.Email);
		mViewUserName.setText(myInfo.UserName);

		// Any LearnObjective code not in the list keeps this default label, the same one "TS" maps
		// to.
		String strObjective = "自我提升";

		if (myInfo.LearnObjective.equals("TS")) {
			strObjective = "自我提升";
		} else if (myInfo.LearnObjective.equals("YS")) {
			strObjective = "应试";
		} else if (myInfo.LearnObjective.equals("CG")) {
			strObjective = "出国";
		} else if (myInfo.LearnObjective.equals("LX")) {
			strObjective = "留学";
		} else if (myInfo.LearnObjective.equals("GZ")) {
			strObjective = "工作";
		} else if (myInfo.LearnObjective.equals("LY")) {
			strObjective = "旅游";
		}
		mViewLearnObjectuve.setText(strObjective);

		mViewMobile.setText(myInfo.Mobile);
		mViewSys.setText(myInfo.FromSys);
		
		
	}
	
	public void init() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText("个人资料");
		faceView = (RoundAngleImageView) findViewById(R.id.img_face);

		// The face image is loaded only here and after a successful pick, not on resume.
		Drawable curDrawable = FileUtils.getUserFaceDrawable(UserInfoMgr.getInstance().getUserInfo().UserId);
		if (curDrawable != null)
			faceView.setImageDrawable(curDrawable);

		mViewAccount = ((TextView) findViewById(R.id.textview_info_account));
		mViewUserName = ((TextView) findViewById(R.id.textview_info_username));
		mViewLearnObjectuve = ((TextView) findViewById(R.id.textview_info_target));
		mViewMobile = ((TextView) findViewById(R.id.textview_info_mobile));
		mViewSys = ((TextView) findViewById(R.id.textview_info_sys));
		mViewUploadFace = ((TextView) findViewById(R.id.textview_uploadhead));
		mViewUploadFace.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mViewUploadFace.setOnClickListener(this);
		
		mBtnExit = (Button)findViewById(R.id.button_exit);
		mBtnExit.setOnClickListener(this);
		
		
		
		mBtnMod = (Button)findViewById(R.id.button_mod);
		mBtnMod.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_uploadhead:
			Intent intent = new Intent(UserInfoActivity.this, ChoosePicActivity.class);
			intent.putExtra("isUserInfo", false);
			intent.putExtra("isDeleBtn", false);
			intent.putExtra("isSetUserFace", true);
			startActivityForResult(intent, GET_PIC_USER_FACE);
			break;

		case R.id.button_exit:

			// Logout clears the login flag and the stored password, then closes this screen.
			UserInfoMgr.getInstance().setLogin(false);
			UserInfoMgr.getInstance().ClearPasswd();
			
			finish();
			break;
			
			
		case R.id.button_mod:
			Intent  modintent = new Intent(UserInfoActivity.this, ModUserInfoActivity.class);
			modintent.putExtra("fromtype", 1);
			startActivity(modintent);
			break;	
			

		default:
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK && requestCode == GET_PIC_USER_FACE) {
			String fileName = data.getStringExtra("fileName");
			int result = data.getIntExtra("result", -1);
			
			// -1 is the default used when the picker returned no result code, and nothing is
			// copied in that case.
			if (result != -1)
				try {
				// 头像
				int userId = UserInfoMgr.getInstance().getUserInfo().UserId;
				// The face file is res/<userId>.jpg under the base path, which is the location
				// getUserFaceDrawable is called with the same id to load.
				String toPath= FileHelper.getBasePath()+"/res/" +Integer.toString(userId)+ ".jpg";
				// A non-zero copy result is turned into an IOException, so the view is reloaded
				// only after a successful copy and failures show the toast instead.
				if (FileUtils.CopySdcardFile(fileName,toPath) != 0)
					throw new IOException("cannot copy " + fileName);
					
					faceView.setImageDrawable(FileUtils.getUserFaceDrawable(UserInfoMgr.getInstance().getUserInfo().UserId));
				} catch (IOException e) {
					Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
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
