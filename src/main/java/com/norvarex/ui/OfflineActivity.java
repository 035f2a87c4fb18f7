/*
 * Shows the viewing history, loaded from the database for the logged-in user or for anonymous use,
 * and lets the user clear it or share an entry. The history list is shared by the list adapter and
 * HistoryItemListener, so every change to it is followed by notifyDataSetChanged. onResume reloads
 * the list each time the screen returns and shows a short prompt when it is empty. A long press
 * opens a share dialog, and a completed share calls the API to add 15 to the user's integral. The
 * pull-to-refresh header and footer only close their spinner after a second.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norvarex.R;
import com.norvarex.adapter.HistoryItemAdapter;
import com.norvarex.bean.HistoryInfo;
import com.norvarex.bean.VideoItem;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.norvarex.db.DBHelper;
import com.norvarex.view.PullToRefreshView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;

@NBSInstrumented
public class OfflineActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, OnMyReceive, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	/**
	 * The list is created once and only cleared and refilled, never replaced, because the adapter
	 * and item listener hold this same instance.
	 */
	private ArrayList<HistoryInfo> mCurVideoList = new ArrayList<HistoryInfo>();
	private HistoryItemAdapter mHistoryAdapter;
	private Button mBtnClear;
	private MessageReceiver mMessageReceiver;
	
	private PullToRefreshView mPullToRefreshView;
    private ListView mListView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        init();
    }
	
	@Override
	public void onDestroy() {
		// The receiver is registered in init through initReceiver, so it is always set when the
		// activity is destroyed.
		unregisterReceiver(this.mMessageReceiver);
	    super.onDestroy();
	}
	
	@Override
	public void onResume() {
		ProgressMgr.getInstance().getProgress();
		super.onResume();
		// The list is rebuilt from the database on every resume, so deletions made on other
		// screens show up here.
		mCurVideoList.clear();
		if (UserInfoMgr.getInstance().isLogin()){
			// Logged-in users see only rows stored under their UserId; otherwise the rows saved
			// without a login are read.
			ArrayList<HistoryInfo> tempList = (ArrayList<HistoryInfo>)DBHelper.getInstance().getHistoryList(UserInfoMgr.getInstance().getUserInfo().UserId);
			mCurVideoList.addAll(tempList);
		}else{
			ArrayList<HistoryInfo> tempList = (ArrayList<HistoryInfo>)DBHelper.getInstance().getNoLoginHistoryList();
			mCurVideoList.addAll(tempList);
		}
		mHistoryAdapter.notifyDataSetChanged();
		
		// The prompt appears on every resume while the history is empty, and its button only
		// closes it.
		if (mCurVideoList.size() <= 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage("早开始，早成功！");
			//设置按钮，OnClickListener()中写更多的处理信息
			builder.setPositiveButton("确定",	new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			builder.create();
			builder.show();
		}
	}
	
	private void initReceiver(){
    	String[] actions = { "com.norvarex.action.message.refreshhistory"};
    	// The null check keeps a second call from creating and registering another receiver.
    	if ( this.mMessageReceiver == null){
    		this.mMessageReceiver = new MessageReceiver(this, 200, actions);
    		this.mMessageReceiver.register(this);
    	}
    }
	
	 private void init() {
		 TextView curTitle = (TextView) findViewById(R.id.head_title);
	     curTitle.setText(R.string.main_recent);
			
		 mBtnClear = (Button)findViewById(R.id.headRightBtn);
		 mBtnClear.setOnClickListener(this);
		 mBtnClear.setVisibility(View.VISIBLE);
			
		 mBtnClear.setBackgroundResource(R.drawable.history_clear);
			
		 // The adapter wraps mCurVideoList, which onResume fills later, so it starts empty.
		 mHistoryAdapter = new HistoryItemAdapter(this, mCurVideoList);
			
		 mPullToRefreshView = (PullToRefreshView)findViewById(R.id.history_pull_refresh_view);
	        
	     mListView = (ListView) findViewById(R.id.list_history);
	     mListView.setAdapter(mHistoryAdapter);
	     mListView.setOnItemClickListener(new HistoryItemListener(this, mCurVideoList));
	     mListView.setOnItemLongClickListener(this);
	     
	     mPullToRefreshView.setOnHeaderRefreshListener(this);
	     mPullToRefreshView.setOnFooterRefreshListener(this);
	     
	     initReceiver();
	 }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pulling does not reload anything; the footer spinner is just closed after 1000 ms. The
		// header handler below works the same way.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.headRightBtn){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(R.string.record_clear);
			//设置按钮，OnClickListener()中写更多的处理信息
			builder.setPositiveButton(R.string.quit_yes,	new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The screen is cleared first, then the rows are deleted from the table that
					// matches the login state used in onResume.
					OfflineActivity.this.mCurVideoList.clear();
					mHistoryAdapter.notifyDataSetChanged();
					if (UserInfoMgr.getInstance().isLogin()){
						DBHelper.getInstance().deleteAllHistory(UserInfoMgr.getInstance().getUserInfo().UserId);
					}else{
						DBHelper.getInstance().deleteNologinHistory();
					}
				}
			});
			builder.setNegativeButton(R.string.quit_no,	new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			builder.create();
			builder.show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions outside the list are consumed without sharing anything.
		if (position < 0 || position >= mCurVideoList.size()){
			return true;
		}
		HistoryInfo curItem = mCurVideoList.get(position);
		showShare(false, null, curItem.curItem);
		return true;
	}
	
	private void showShare(boolean silent, String platform, VideoItem item) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle("示例课堂");
		oks.setTitleUrl("http://www.sample-site.example");
		// Same text as MyOnLongClickListener except that the first link is labelled only "下载链接".
		String strShare = "我在示例课堂发现了一个很不错的英语视频:"+item.title_zh+" 下载链接：";
		strShare += UpdateListMgr.getInstance().getAppDownloadUrl();
		String strIosUrl = UpdateListMgr.getInstance().getIosAppDownloadUrl();
		if ( strIosUrl.length() != 0)
			strShare += " ios版本下载链接："+strIosUrl;
		oks.setText(strShare);
		oks.setComment(getString(R.string.share));
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
			}

			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
				// Any source system other than "eme" is reported as "enguo", so the integral call
				// gets only one of these two values.
				String strFromSys = UserInfoMgr.getInstance().getFromSys();
				if (!strFromSys.equals("eme")) {
					strFromSys = "enguo";
				}
				NorvaRexAPI.getInstance().addIntegralForUser(UserInfoMgr.getInstance().getUserId(), strFromSys, 15);
			}

			@Override
			public void onCancel(Platform platform, int i) {
			}
		});
		
		// The per-platform customisation runs after these shared fields are set and can override
		// them.
		oks.setShareContentCustomizeCallback(new MyShareContentCustomize());
		oks.show(this);
	}

	@Override
	public final void onReceive(Intent intent){
	    String action = intent.getAction();
	    // Only the history refresh action is checked here; the list itself is reloaded in
	    // onResume.
	    if ("com.norvarex.action.message.refreshhistory".equals(action)){
	    	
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
