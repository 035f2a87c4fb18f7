/*
 * Shows videos in a pager of three HotCourseView pages built from the same type, filtered to level
 * 0, 1 and 2, followed by a fourth page that leads to the level test. The type and the starting
 * page come from the launching intent's type and level extras. The tab strip is bound to the pager
 * after the adapter is set, so the tabs follow the pages. The test page's button is the only view
 * that reports clicks to this activity, and it opens TestActivity.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.widget.PagerSlidingTabStrip;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class MoreActivity extends Activity
 implements  View.OnClickListener{
	
	private int mCurType = 0;
	private int mCurLevel = 0;
	private ViewPager mViewPager;
	private ImageView mImageViewNormal;
	private ImageView mImageViewMedium;
	private ImageView mImageViewHigh;
	private GridView mGridviewVideo;
	private TextView mTextViewNormal;
	private TextView mTextViewMedium;
	private TextView mTextViewHigh;
	/**
	 * Pager pages in tab order; an index in this list is the page index that setCurrentItem uses.
	 */
	final ArrayList<View> aViews = new ArrayList<View>();  
    private HotCourseView mEasyView;
    private HotCourseView mMediumView;
    private HotCourseView mHardView;
    private HotCoursePagerAdapter mAdapter;
    private TextView mTitleView;
    private PagerSlidingTabStrip tabs;
	public void onCreate(Bundle savedInstanceState) {      
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.activity_more); 
        init();    
	}
    
     
    private void init()
    {
    	mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("全部视频");	
		
		Intent intent = getIntent();
		// Both extras default to 0 when missing, which gives the first type and opens the easy
		// page.
		mCurType = intent.getIntExtra("type", 0);
		mCurLevel = intent.getIntExtra("level", 0);
		
		
		initViewPage();
		
    }
    
    /**
     * All views are added before the adapter is created, and setCurrentItem is called last, once
     * the adapter exists.
     */
    private void initViewPage()
    {
    	tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    	mViewPager = (ViewPager)findViewById(R.id.pager);
    	
    	mEasyView = new HotCourseView(this);
		mEasyView.init(mCurType, true);
		mEasyView.showViedeoByLevel(0, true);
		
		mMediumView = new HotCourseView(this);
		mMediumView.init(mCurType, true);
		mMediumView.showViedeoByLevel(1, true);
		
		mHardView = new HotCourseView(this);
		mHardView.init(mCurType, true);
		mHardView.showViedeoByLevel(2, true);
		
		View testPage = LayoutInflater.from(this).inflate(R.layout.test_page, null);
	    LinearLayout linearlayout = (LinearLayout)testPage.findViewById(R.id.layout_intro);
	    // An alpha of 200 out of 255 makes the intro panel's background partly transparent.
	    linearlayout.getBackground().setAlpha(200);
	    Button btnTest = (Button)testPage.findViewById(R.id.btn_test);
	    btnTest.setOnClickListener(this);
		
		 
		// mCurView is the root view of each HotCourseView; this order puts levels 0, 1 and 2 on
		// pages 0, 1 and 2 and the test page on page 3.
		aViews.add(mEasyView.mCurView);
		aViews.add(mMediumView.mCurView);
		aViews.add(mHardView.mCurView);
		aViews.add(testPage);
		
		mAdapter = new HotCoursePagerAdapter(aViews,this);
		mViewPager.setAdapter(mAdapter);
		
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new GuidePageChangeListener());
		 
		// level selects the starting page: 2 opens the hard page and 3 the test page. ViewPager
		// clamps values beyond the last page.
		mViewPager.setCurrentItem(mCurLevel);
    }
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
		}
    	
    }
    
    public void initToolbar() {
    }


	@Override
	public void onClick(View v) 
	{
		// Only the test page's button is registered with this listener.
		if(v.getId() == R.id.btn_test)
		{
			Intent intent = new Intent(this, TestActivity.class);  
			this.startActivity(intent);  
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
