/*
 * Drives one playback and its sharing. Init registers the share receiver, creates the handler and
 * starts singleDialog, whose worker thread posts a loading dialog, runs beginPlayer and then posts
 * the dismissal. The static sCurPlayer points to the most recently initialised player;
 * initReceiver unregisters the previous player's receiver. showShare builds the share sheet for an
 * item and, when a share completes, requests points for a logged-in user.
 */
package com.norvarex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galteren.data.Content;
import com.galteren.data.models.Models;
import com.galteren.util.ContextRunnable;
import com.norvarex.R;
import com.norvarex.api.FileHelper;
import com.norvarex.bean.VideoItem;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;

import java.io.IOException;
import java.util.HashMap;

/**
 * Not an Activity. It plays one dialog video via GalteRen content behind a loading dialog,
 * and, while it is the last one started, answers getshare broadcasts by opening a share sheet for mCurItem.
 */
public class MyECPlayer implements OnMyReceive {

	public int mDialogId;
	private ProgressDialog loadingDialog;
	protected Handler handler;
	private MessageReceiver mMessageReceiver;
	private Context mParentContext;
	private VideoItem mCurItem;
	/** 最后播放的课程，只有它回应分享 */
	private static MyECPlayer sCurPlayer;
	
	/**
	 * With this constructor mCurItem stays null. showShare reads its fields, so such a player
	 * answers no share broadcast.
	 */
	public MyECPlayer(int DialogId, Context context) 
	{
		mDialogId = DialogId;
		mParentContext = context;
	}
	
	public MyECPlayer(VideoItem tmpItem,Context context)
	{
		mDialogId = tmpItem.id;
		mCurItem = tmpItem;
		mParentContext = context;
	}
	
	/**
	 * Must be called on a thread with a Looper, normally the main thread, because the Handler
	 * created here posts the dialog work to that thread. The handler has to exist before
	 * singleDialog starts, since the worker thread uses it at once.
	 */
	public void Init()
	{
		initReceiver();
		handler = new Handler();
		singleDialog();
	}
	
	private void initReceiver()
	{
		String[] actions =  {
				"com.norvarex.action.message.getshare"
			};
			
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(mParentContext, 1000, actions);
			mMessageReceiver.register(this);
		}		
		// 之前的播放器不再回应分享，注销它的接收器
		if (sCurPlayer != null && sCurPlayer != this) {
			try {
				sCurPlayer.mParentContext.unregisterReceiver(sCurPlayer.mMessageReceiver);
			} catch (IllegalArgumentException e) {
				// 它的界面销毁时已注销
			}
		}
		sCurPlayer = this;
	}
	
	public final void onReceive(Intent intent) {
		String action = intent.getAction();
		// All three checks are needed: an older player whose receiver is still registered, or a
		// player built without an item, does nothing.
		if("com.norvarex.action.message.getshare".equals(action) && sCurPlayer == this && mCurItem != null) {   
			showShare(false, null, mCurItem);
		} 
	}
	
	private void showShare(boolean silent, String platform, VideoItem tmpItem) {
		OnekeyShare oks = new OnekeyShare();
		
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, mParentContext.getString(R.string.app_name));
		oks.setTitle("示例学堂");
		oks.setTitleUrl("http://www.share-site.example/ec/ecapp/share.html"); 
		// The text includes the item's Chinese title and the Android download link; the iOS link
		// is added only when its URL is non-empty.
		String strShare = String.format("亲，我正在学习示例学堂的视频课程“%s”，真心不错，有趣实用，超赞！ android版本下载链接：%s", tmpItem.title_zh, 
				UpdateListMgr.getInstance().getAppDownloadUrl());
		String strIosUrl = UpdateListMgr.getInstance().getIosAppDownloadUrl();
		if( strIosUrl.length() != 0 )
		{
			strShare += " ios版本下载链接：" + strIosUrl; 
		}
		oks.setText(strShare);
		/*
		 设置分享图片为视频缓存目录中的本地图片
		*/
		String strFileName;
		try {
			// The image path is the base path plus /res/<id>.png, so id 42 gives .../res/42.png.
			// If getBasePath throws, the share goes out without an image.
			strFileName = FileHelper.getBasePath()+ "/res/" + java.lang.Integer.toString(tmpItem.id)+".png";
			oks.setImagePath(strFileName);
		} catch (IOException e) {
			
		}
		oks.setComment(mParentContext.getString(R.string.share)); 
		oks.setUrl("http://www.share-site.example/ec/ecapp/share.html");
		oks.setSite(mParentContext.getString(R.string.app_name));
		
		// 是否直接分享
		oks.setSilent(silent);
		// 指定分享平台，和slient一起使用可以直接分享到指定的平台
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform sharePlatform, int shareAction, Throwable t) {
				t.printStackTrace();
			}
			
			@Override
			public void onComplete(Platform sharePlatform, int shareAction,
					HashMap<String, Object> res) {
				// 分享成功后为已登录用户增加积分
				if (UserInfoMgr.getInstance().isLogin()) {
					String strFromSys = UserInfoMgr.getInstance().getFromSys();
					// Any source other than eme is reported as enguo, and each completed share
					// requests 10 points.
					if (!strFromSys.equals("eme"))
						strFromSys = "enguo";
					NorvaRexAPI.getInstance().addIntegralForUser(
							UserInfoMgr.getInstance().getUserId(),
							strFromSys, 10);
				}
			}
			
			@Override
			public void onCancel(Platform sharePlatform, int shareAction) {
				
			}
		});
		
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		
		// 按平台调整分享内容
		 oks.setShareContentCustomizeCallback(new MyShareContentCustomize());

		oks.show(mParentContext);
	}
	
	private void beginPlayer() {
			// Every exception is caught here, so a failure simply returns and singleDialog still
			// posts hideLoading.
			try {		
			// The dialog is marked as playing and the visit is logged before the content loads, so
			// both still happen if loading then fails.
			ProgressMgr.getInstance().setCurPlayDialogId(mDialogId);
			
			NorvaRexAPI.getInstance().SetDialogVisitLog(
				UserInfoMgr.getInstance().getUserId(),Integer.toString(mDialogId),
				UserInfoMgr.getInstance().getFromSys());
			
			Models.Dialog d = Content.getDialog(mParentContext, mDialogId);
			d.getThumbnailPath();
			// The action runs through start on this worker thread with the parent context; a null
			// action plays nothing.
			ContextRunnable r = d.get1234Action(this.mParentContext);

			start(r);

			
		} catch (Exception e) {
		}
	}
	private void start(ContextRunnable r) {
		if (r != null) {
			r.run(this.mParentContext);
		}
	}
	
	
	/**
	 * Plays the dialog on a background thread while a loading dialog is shown.
	 */
	public void singleDialog() {
		// Dialog calls go through handler so the UI thread shows and hides the ProgressDialog;
		// this thread only does the playback setup.
		new Thread() {
			@Override
			public void run() {
				showLoading(mParentContext.getResources().getString(R.string.loading_text));

				// begin player;
				beginPlayer();

				hideLoading();
			}
		}.start();
	}
	
	void showLoading(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A new dialog is created on each show, and hideLoading dismisses the one stored
				// last. Both are posted to the same handler, so a show always runs before its
				// matching hide.
				loadingDialog = new ProgressDialog(mParentContext);
				loadingDialog.setMessage(msg);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		});
	}

	void hideLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
		});
	}
}
