/*
 * Shows the user's course grid, with videos matching the user's stored interest ordered first.
 * init reads a bundled XML list of videos and moves every entry whose type equals the interest to
 * the front, keeping their relative order. The merged list is shared by the grid adapter and
 * MyOwnerItemListener, so both see the same positions. The start and stop hooks report the
 * activity's lifecycle to the monitoring agent.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.adapter.HotVideoItemAdapter;
import com.norvarex.api.FileUtils;
import com.norvarex.api.XmlParse;
import com.norvarex.bean.VideoItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.InputStream;
import java.util.ArrayList;

@NBSInstrumented
public class MyOwnerCourseActivity extends Activity implements View.OnClickListener{
	private TextView mTitleView;
	private ArrayList<VideoItem> mHotPointList = new ArrayList<VideoItem>();
	private GridView mGridView;
	private HotVideoItemAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myownercourse);
        init();
    }
	
	private void init(){
		mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("我的课程");
		mGridView = (GridView)findViewById(R.id.list_hot);
		
		// An interest of -1 skips the whole block, so no adapter or click listener is attached and
		// the grid stays empty.
		if(UserInfoMgr.getInstance().getUserInterest() != -1){
			XmlParse curParse = new XmlParse();
			InputStream in =FileUtils.getXMLInputStream("myrecommend.xml", this); 
			ArrayList<VideoItem> curList = (ArrayList<VideoItem>)curParse.getXmlList(in, VideoItem.class, "VideoItem");
			int nInterest = UserInfoMgr.getInstance().getUserInterest();
			// 与用户兴趣相符的视频排在前面
			for (int i = 0; i < curList.size(); i++){
				VideoItem curItem = curList.get(i);
				if (curItem.nType == nInterest){
					mHotPointList.add(curItem);
					curList.remove(i);
					i--;
				}
			}
			mHotPointList.addAll(curList);
			mAdapter = new HotVideoItemAdapter(this, mHotPointList);
			mAdapter.mbHomeVideo = false;
			mAdapter.mbShowStatus = true;
			mGridView.setAdapter(mAdapter);
			// The listener gets the same list instance as the adapter, so a click position maps to
			// the item that is shown.
			mGridView.setOnItemClickListener(new MyOwnerItemListener(this, mHotPointList, nInterest));
		
		}
		
		
	}
	@Override
	public void onClick(View v) {
		// Opens the site in the default browser through an ACTION_VIEW intent.
		if(v.getId() == R.id.textview_weblink){
			Uri uri = Uri.parse("http://m.sample-site.example/?utm_source=ecapp&utm_medium=cpa");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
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
