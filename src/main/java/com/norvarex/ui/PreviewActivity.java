/*
 * Shows a logged-in user's preview tasks, one titled grid per booked course, inside a
 * pull-to-refresh scroll view. init reads the source system from the "Meten" preferences. Users
 * from "eme" get the scroll view and their task grids, users from other systems get a tip layout
 * instead, and no visibility is changed when nobody is logged in. With no tasks, a dialog explains
 * why and closes the activity when the user confirms. Tapping the support number offers to call
 * it.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.adapter.VideoItemAdapter;
import com.norvarex.bean.CourseInfo;
import com.norvarex.bean.VideoItem;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.view.PullToRefreshScrollView;
import com.norvarex.view.PullToRefreshView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class PreviewActivity extends Activity implements View.OnClickListener{
	 private GridView mGridView;
	 private VideoItemAdapter mVideoAdapter;
	 private ArrayList<VideoItem> mCurVideoList;
	 private TextView mTitleView,mPhoneView;
	 private LinearLayout mLayoutRecommend;
	 private MessageReceiver mMessageReceiver;
	 /**
	  * This guard makes ShowVideoList run at most once per activity instance, so grids are not
	  * added twice to mLayoutRecommend.
	  */
	 private boolean mbFirst = true;
	 private PullToRefreshView mPullToRefreshView;
	 private PullToRefreshScrollView mElasticScrollView;
	 private PreviewActivity mCurActivity;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_preview);
	     mCurActivity = this;
	     init();
	 }
 

	@Override
	protected void onDestroy() {
		// No receiver is registered in this class, so the field can still be null here.
		if (this.mMessageReceiver != null) {
			unregisterReceiver(this.mMessageReceiver);
		}
		super.onDestroy();
	}

	private void init() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText("预习任务");
		mElasticScrollView = (PullToRefreshScrollView) this.findViewById(R.id.scrollListView);
		LinearLayout enguoLayout=(LinearLayout)findViewById(R.id.layout_nologintip);
		
		mPhoneView = (TextView)findViewById(R.id.textview_supportphone);
		mPhoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mPhoneView.setOnClickListener(this);
		
		// All course grids are added to this vertical container, which is placed at child index 1
		// of the scroll view.
		mLayoutRecommend = new LinearLayout(this);
		mLayoutRecommend.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mLayoutRecommend.setOrientation(LinearLayout.VERTICAL);
		mElasticScrollView.addChild(mLayoutRecommend, 1);
		SharedPreferences share = getSharedPreferences("Meten",Activity.MODE_PRIVATE);
        // An empty default means a missing fromsys value is treated like any other non-"eme"
        // system.
        String fromsys = share.getString("fromsys", "");
        if (UserInfoMgr.getInstance().isLogin()) {
        	
             if (fromsys.equals("eme")){
				if (mbFirst) {
					mbFirst = false;
					ShowVideoList();
				}
				//eme 用户显示ScrollView 反之显示提示布局
				mElasticScrollView.setVisibility(View.VISIBLE);
				enguoLayout.setVisibility(View.GONE);
            } else {
            	// Logged-in users from other systems see the tip layout instead of the task list.
            	mElasticScrollView.setVisibility(View.GONE);
            	enguoLayout.setVisibility(View.VISIBLE);
               }
         
        }
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textview_supportphone){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		    // Cancelable is false, so the dialog closes only through its call or cancel button.
		    builder.setMessage("400 123 4567").setCancelable(false).setPositiveButton("呼叫", new DialogInterface.OnClickListener(){  
		    	@Override  
		    	public void onClick(DialogInterface dialog, int id) {  
		    		// ACTION_CALL dials at once without showing the dialer, so Android requires
		    		// the CALL_PHONE permission for it.
		    		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"4001234567"));  
		    		startActivity(intent);  
		    	}  
		    })
		  //这里一个是取消按钮对应的事件。
		    .setNegativeButton("取消",  null);  
		    builder.create();
		    builder.show();  
		}
	}
	
	private void ShowVideoList(){
		ArrayList<CourseInfo> previewList = UserInfoMgr.getInstance().getPreviewTask();
		// With no booked courses, confirming the dialog finishes the activity, since there is
		// nothing to preview.
		if ( previewList.size() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		    builder.setMessage("您尚未订课，暂时没有预习任务！")
		    .setCancelable(false)
		    .setPositiveButton("确定", new DialogInterface.OnClickListener(){  
		    	@Override  
		    	public void onClick(DialogInterface dialog, int id) {  
		    		finish();
		    	}  
		    });
		    builder.create();
		    builder.show();  
		}else{
			for ( int j = 0; j < previewList.size(); j++){
				ArrayList<VideoItem> curList = previewList.get(j).list;
				// Each course inflates its own block with a title and grid, and each grid gets its
				// own adapter and listener over that course's video list.
				View	layoutView	= LayoutInflater.from(mCurActivity).inflate(R.layout.layout_preview_gridview,null);
				LinearLayout layout = (LinearLayout) layoutView.findViewById(R.id.group_title);
				TextView textview = (TextView)layoutView.findViewById(R.id.titletextview);
				GridView curGridView = (GridView) layoutView.findViewById(R.id.gridview);
				
				textview.setText(previewList.get(j).getCourseName());
				
				// The field is overwritten on each pass, so after the loop it refers only to the
				// adapter of the last course.
				mVideoAdapter = new VideoItemAdapter(this, curList);
				curGridView.setAdapter(mVideoAdapter);
				
				curGridView.setOnItemClickListener(new VideoItemListener(this, curList));
				mLayoutRecommend.addView(layoutView);
				 
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
