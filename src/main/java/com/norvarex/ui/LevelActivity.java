/*
 * Activity listing every hot course for the user's English level in one grid. onCreate reads the
 * level from UserInfoMgr once, then init sets a title for levels 0 to 2, concatenates the lists
 * for types 0 to 3 in that order, and binds them with category labels turned on. Taps go to a
 * VideoItemListener over the same list, and onStart/onStop report to the NBS state monitor.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.adapter.VideoItemAdapter;
import com.norvarex.bean.VideoItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class LevelActivity extends Activity implements View.OnClickListener {
	private ArrayList<VideoItem> mVideoList;
	private VideoItemAdapter mAdapter;
	private TextView mTitleView;
	private GridView mGridView;
	private int mLevel = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoList = new ArrayList<VideoItem>();
		setContentView(R.layout.activity_level);
		
		// Read once here, so a level change made elsewhere shows only after the activity is
		// recreated.
		mLevel = UserInfoMgr.getInstance().getEnglishLevel();
		init();
	}

	private void init() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		// Levels 0, 1 and 2 each get their own title; any other value keeps the title from the
		// layout.
		if(mLevel == 0)
			mTitleView.setText("初级");
		else if(mLevel == 1)
			mTitleView.setText("中级");
		if(mLevel == 2)
			mTitleView.setText("高级");
		
		ArrayList<VideoItem> curList;
		// Types are appended in order 0, 1, 2, 3, so grid positions follow that grouping.
		for(int i=0; i<4; ++i)
		{
			curList = UserInfoMgr.getInstance().getHotCourseByType(i, mLevel);
			mVideoList.addAll(curList);	
		}
		
		mAdapter = new VideoItemAdapter(this, mVideoList);
		// Turned on because this single grid mixes items from all four types.
		mAdapter.mbShowCategory = true;
		mGridView = (GridView)findViewById(R.id.gridview_level);	
		mGridView.setAdapter(mAdapter);
		// The listener gets the same list the adapter shows, so a tapped position maps to the
		// matching item.
		mGridView.setOnItemClickListener(new VideoItemListener(this,mVideoList));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		v.getId();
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
