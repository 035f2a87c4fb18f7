/*
 * Shows the selected course's videos in a grid. Content is read from UserInfoMgr's cache by course
 * id. On a cache miss it is requested with getEcDialogByCourseId behind a progress dialog that
 * closes itself after 25 s. The getcourse broadcast then refills the shared list from the cache
 * and refreshes the adapter. Pull-to-refresh only runs its animation, finishing after 1 s without
 * reloading anything.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.adapter.VideoItemAdapter;
import com.norvarex.bean.CourseInfo;
import com.norvarex.bean.VideoItem;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.norvarex.view.PullToRefreshView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class CourseActivity extends Activity implements OnMyReceive, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Taken from UserInfoMgr, which must already hold a selected course; init dereferences it
	 * directly.
	 */
	private CourseInfo mCourseInfo;
	
	private TextView mTitleView;
	
	private TextView mCourseNameView;
	private TextView mPhoneView;
	private GridView mGridView;
	private PullToRefreshView mPullToRefreshView;

	private VideoItemAdapter mVideoAdapter;
	/**
	 * One list instance is shared by the adapter and the item click listener. It is cleared and
	 * refilled in place so both see the new content.
	 */
	private ArrayList<VideoItem> mCurVideoList;
	
	private ProgressDialog proDialog;
	private Handler mHandler = new Handler();
	
	private MessageReceiver mMessageReceiver;
	
	// ////////////////////////////////////////////////////////////////
	// LifeCycl
	// ////////////////////////////////////////////////////////////////
	
	private boolean mbFirst = true;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_coursecontent);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the pending dialog timeout, closes the dialog and unregisters the receiver so
		// nothing runs against the destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (proDialog != null) {
			proDialog.dismiss();
		}
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();


	}

	private void initReceiver(){
		final String[] actions = { "com.norvarex.action.message.getcourse"};
		// Registration happens once; a second call does nothing.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, 1000, actions);
			mMessageReceiver.register(this);
		}
	}
	
	private void init() {
		// The receiver is registered before any request is sent, so a fast reply is not missed.
		initReceiver();
		
		mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("课程内容");	
		
		mCourseNameView = (TextView)findViewById(R.id.text_coursename);
		
		mCourseInfo = UserInfoMgr.getInstance().getSelectCourse();
		
		mCurVideoList = new ArrayList<VideoItem>();
		final ArrayList<VideoItem> curList = UserInfoMgr.getInstance().getCourseContent(mCourseInfo.getCourseId());
		// Cached content is shown at once. Only a cache miss triggers the network request and the
		// progress dialog.
		if (curList!=null)
		{
			mCurVideoList.addAll(curList);
		}
		else 
		{
			NorvaRexAPI.getInstance().getEcDialogByCourseId(mCourseInfo.getCourseId());
			if (proDialog!=null) {
				proDialog.dismiss();
			}
			proDialog = ProgressDialog.show(this, "", "数据获取中...", true, true);
			// Closes the dialog after 25 s even if no reply arrives.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (proDialog!=null) {
						proDialog.dismiss();
					}
				}
			}, 25000);
		}
		mCourseNameView.setText(mCourseInfo.CourseName);
		
		mVideoAdapter = new VideoItemAdapter(this, mCurVideoList);
		mVideoAdapter.mbShowStatus = true;
		
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.preview_pull_refresh_view);
		mGridView = (GridView)findViewById(R.id.gridview);
		
		mGridView.setAdapter(mVideoAdapter);
		// The listener gets the same list object, so clicks map to positions in the current
		// content.
		mGridView.setOnItemClickListener(new VideoItemListener(this, mCurVideoList));
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		ShowVideoList();
	}
	
	public void ShowVideoList()
	{
		mVideoAdapter.notifyDataSetChanged();
	}
	

	// ////////////////////////////////////////////////////////////////
	// 接收广播
	// ////////////////////////////////////////////////////////////////
	@Override
	public final void onReceive(final Intent intent) {
		final String action = intent.getAction();
		
		if ("com.norvarex.action.message.getcourse".equals(action)) {
			if (proDialog!=null) {
				proDialog.dismiss();
			}
			// Clears and refills from the cache. If the cache is still empty for this course, the
			// grid stays empty.
			mCurVideoList.clear();
			
			final ArrayList<VideoItem> curList = UserInfoMgr.getInstance().getCourseContent(mCourseInfo.getCourseId());
			if (curList != null) {
				mCurVideoList.addAll(curList);
			}
			mVideoAdapter.notifyDataSetChanged();
		}
	}

	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Completes the footer animation after 1000 ms. No data is loaded.
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Completes the header animation after 1000 ms, the same as the footer, without reloading.
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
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
