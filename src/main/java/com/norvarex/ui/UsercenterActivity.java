/*
 * Shows the user center screen and sends each tapped row to another activity, with several rows
 * gated on whether UserInfoMgr reports a login. onResume refreshes the user name and face picture
 * every time the screen comes back, so changes made on the login or profile screens appear without
 * recreating the activity. A MessageReceiver is registered during init for the gotopreview action,
 * which opens PreviewActivity. gotoLogin passes a Target of "gotopreview" to both login screens.
 * The receiver is unregistered in onDestroy.
 */
package com.norvarex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.api.FileUtils;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;

public class UsercenterActivity extends BaseEventActivity implements View.OnClickListener,OnMyReceive{

	private TextView mTitleView;
	private TextView mUserNameView;
	private ImageView faceView;
	/**
	 * Set to this in onCreate and read only inside gotoLogin's anonymous dialog listeners, where a
	 * bare this would mean the listener and not the activity.
	 */
	private UsercenterActivity mActivity;
	private MessageReceiver mMessageReceiver;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_activity);		
		init();
		// Assigned after init, which is fine because nothing in init reads it; only dialog
		// callbacks that run later do.
		mActivity = this;
		
	}
	
	private void init() {
		mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("我的");
		
		mUserNameView = (TextView)findViewById(R.id.textview_username);
		LinearLayout myacount_layout = (LinearLayout)findViewById(R.id.myacount_layout);
		myacount_layout.setOnClickListener(this);
		LinearLayout record_layout = (LinearLayout)findViewById(R.id.record_layout);
		record_layout.setOnClickListener(this);
		RelativeLayout mycourseLayout = (RelativeLayout)findViewById(R.id.mycourse_layout);
		mycourseLayout.setOnClickListener(this);
		RelativeLayout previewLayout = (RelativeLayout)findViewById(R.id.preview_layout);
		previewLayout.setOnClickListener(this);
		LinearLayout aboutLayout=(LinearLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(this);
		LinearLayout phbLayout = (LinearLayout)findViewById(R.id.rank_layout);
		phbLayout.setOnClickListener(this);
		
		faceView = (ImageView) findViewById(R.id.img_face);
		ImageView newverView = (ImageView) findViewById(R.id.img_newver);
		// The new-version badge is checked once here, not in onResume, so it reflects the upgrade
		// state when the activity was created.
		if( UpdateListMgr.getInstance().IsNeedUpgrade() ) {
			newverView.setVisibility(View.VISIBLE);
		}
		initReceiver();
	}
	
	private void initReceiver() {
		String actionName[] = { "com.norvarex.action.message.gotopreview" };
		// The null check keeps a repeated init from registering a second receiver.
		if( mMessageReceiver == null ) {
			mMessageReceiver = new MessageReceiver(this, 1000, actionName);
			mMessageReceiver.register(this);
		}
	}
	
	@Override
	public final void onReceive(Intent intent) {
		String action = intent.getAction();
		if( "com.norvarex.action.message.gotopreview".equals(action)) {
			Intent it = new Intent(this,PreviewActivity.class);
			startActivity(it);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initReceiver so gotopreview broadcasts stop reaching this
		// activity once it is destroyed.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. Logged in, it shows the stored name and face. Logged
		// out, it shows the login prompt text and the default face drawable.
		if( UserInfoMgr.getInstance().isLogin() ) {
			mUserNameView.setText( UserInfoMgr.getInstance().getUserName());
			
			Drawable f = FileUtils.getUserFaceDrawable(UserInfoMgr.getInstance().getUserInfo().UserId);
			// When no stored face exists for the user, faceView keeps its current image, for
			// example the default face set while logged out.
			if(f!=null){
				faceView.setImageDrawable(f);
			}
		} else {
			mUserNameView.setText("点击登录");
			Drawable f = getResources().getDrawable(R.drawable.face);
			faceView.setImageDrawable(f);
		}
	}

	/**
	 * Dispatches on the clicked view's id. An id matching no branch does nothing. The record and
	 * about rows open without a login check; account falls back to LoginActivity directly, while
	 * rank, course and preview use the gotoLogin dialog.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if( id == R.id.myacount_layout ) {
			if( UserInfoMgr.getInstance().isLogin()) {
				Intent intent = new Intent(this,UserInfoActivity.class);
				startActivity( intent);
			} else {
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity( intent);
			}
		}else if( id == R.id.upgrade_layout) {
			AlertDialog.Builder  builder=new AlertDialog.Builder(this);
			
			if( UpdateListMgr.getInstance().IsNeedUpgrade() ) {
				builder.setMessage("有新版本，是否现在升级？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The download URL is opened with ACTION_VIEW, so the system picks
						// whichever app handles that URI.
						Uri uri = Uri.parse(UpdateListMgr.getInstance().getAppDownloadUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}).setNegativeButton("否", null);
				builder.create();
				builder.show();
			} else {
				builder.setTitle(null);
				builder.setMessage("当前软件为最新版本，无需升级。");
				builder.setPositiveButton("确定", null);
				builder.create();
				builder.show();
			}
		}else if( id == R.id.rank_layout ) {
			if( UserInfoMgr.getInstance().isLogin()) {
				Intent intent = new Intent(this,RankActivity.class);
				startActivity( intent);
			} else {
				gotoLogin();
			}
		} else if( id == R.id.record_layout ) {
			Intent intent = new Intent(this,OfflineActivity.class);
			startActivity( intent );
		} else if( id == R.id.mycourse_layout ) {
			if( UserInfoMgr.getInstance().isLogin()) {
				// Users whose getFromSys is "eme" go straight to PreviewCourseActivity. Others
				// take the interest branch below.
				if(UserInfoMgr.getInstance().getFromSys().equals("eme")){
					Intent intent = new Intent(this,PreviewCourseActivity.class);
					startActivity(intent);
				}else
				{
					// -1 means the survey has never been completed. XiaoMeiActivity saves a choice
					// from 0 to 3, after which this row opens MyOwnerCourseActivity directly.
					if( UserInfoMgr.getInstance().getUserInterest() == -1 ) {
						//小美调查
						Intent intent = new Intent(this,XiaoMeiActivity.class);
						startActivity(intent);
					} else {
						//直接看课程
						Intent intent = new Intent(this,MyOwnerCourseActivity.class);
						startActivity(intent);
					}
				}
				
			} else {
				gotoLogin();
			}
		} else if( id == R.id.preview_layout ) {
			if( UserInfoMgr.getInstance().isLogin()) {
				if(UserInfoMgr.getInstance().getFromSys().equals("eme")){
					Intent intent = new Intent(this,PreviewActivity.class);
					startActivity( intent );
				}else
				{
					Intent intent = new Intent(this,GetMoreCourseActivity.class);
					startActivity( intent );
				}
				
			} else {
				gotoLogin();
			}
		} else if(id == R.id.about_layout) {
			Intent intent = new Intent(this,AboutActivity.class);
			startActivity( intent );
		}
	}
	
	/**
	 * Asks a yes/no question before login. Yes opens EmeLoginActivity and no opens LoginActivity,
	 * both with the same Target extra. The dialog is not cancelable, so one of the two buttons
	 * must be chosen.
	 */
	public void gotoLogin() {
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		builder.setMessage("是否美联线下学员").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(mActivity,EmeLoginActivity.class);
				intent.putExtra("Target", "gotopreview");
				startActivity(intent);
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(mActivity,LoginActivity.class);
				intent.putExtra("Target", "gotopreview");
				startActivity(intent);
			}
		});
		builder.create();
		builder.show();
	}
}
