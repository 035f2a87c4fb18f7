/*
 * Builds a scrollable page of four titled two-column video grids and fills them from UserInfoMgr
 * for one English level. init must run first: it inflates the page, creates the four lists and
 * their adapters, and gives each grid its adapter and a VideoItemListener over the same list.
 * showViedeoByLevel later refills those same list objects in place and notifies the adapters, so
 * nothing is rebuilt. nFirstType chooses which section is shown first, and bMore either hides each
 * header arrow or makes the header open MoreActivity for that section.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.adapter.VideoItemAdapter;
import com.norvarex.bean.VideoItem;
import com.norvarex.view.MyGridView;
import com.norvarex.view.PullToRefreshScrollView;

import java.util.ArrayList;

public class HotCourseView {
	public View mCurView;
	/**
	 * Last level passed to showViedeoByLevel; the header click listeners read it when clicked, so
	 * MoreActivity gets the level currently shown rather than the one at init time.
	 */
	public int mLevel;
	private LinearLayout mLayoutRecommend;
	private VideoItemAdapter mAdapter_work;
	private VideoItemAdapter mAdapter_education;
	private VideoItemAdapter mAdapter_daily;
	private VideoItemAdapter mAdapter_travel;
	/**
	 * The same list instances go to the adapters and click listeners in init, and
	 * showViedeoByLevel only clears and adds to them, never reassigns them.
	 */
	private ArrayList<VideoItem> mVideoList_work;
	private ArrayList<VideoItem> mVideoList_education;
	private ArrayList<VideoItem> mVideoList_daily;
	private ArrayList<VideoItem> mVideoList_travel;
	private Context mParentContext;
	private PullToRefreshScrollView mElasticScrollView;

	public HotCourseView(Context context)
	{
		mParentContext = context;
	}
	
	public void init(int nFirstType, boolean bMore)
	{
        // Inflated without a parent; callers attach mCurView themselves after init.
        mCurView =  LayoutInflater.from(mParentContext).inflate(R.layout.hotcourse_page0, null);
        
        mElasticScrollView = (PullToRefreshScrollView) mCurView.findViewById(R.id.scrollListView);
	    // Vertical container that receives the four section views in the order chosen at the end
	    // of init.
	    mLayoutRecommend = new LinearLayout(mParentContext);
		mLayoutRecommend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mLayoutRecommend.setOrientation(LinearLayout.VERTICAL);
		mElasticScrollView.addChild(mLayoutRecommend, 1);
		
		mVideoList_work = new ArrayList<VideoItem>();
		mVideoList_education = new ArrayList<VideoItem>();
		mVideoList_daily =  new ArrayList<VideoItem>();
		mVideoList_travel =  new ArrayList<VideoItem>();
		
		mAdapter_work = new VideoItemAdapter(mParentContext, mVideoList_work);
		mAdapter_education = new VideoItemAdapter(mParentContext, mVideoList_education);
		mAdapter_daily = new VideoItemAdapter(mParentContext, mVideoList_daily);
		mAdapter_travel = new VideoItemAdapter(mParentContext, mVideoList_travel);
			
		View viewDaily = null;
		View viewTravel = null;
		View viewExam = null;
		View viewCareer = null;
		// Index i is the section type: 0 daily list, 1 travel, 2 education (exam title), 3 work
		// (career title), the same mapping showViedeoByLevel uses with getHotCourseByType.
		for(int i=0; i<4; ++i)
		{
			View view = LayoutInflater.from(mParentContext).inflate(R.layout.layout_title_gridview, null);
			LinearLayout groupTitle = (LinearLayout) view.findViewById(R.id.group_title);
			TextView titleView = (TextView) view.findViewById(R.id.titletextview);
			MyGridView videoView = (MyGridView) view.findViewById(R.id.list_hot);	
			// Two columns per row with 2-pixel gaps between cells.
			videoView.setNumColumns(2);
			videoView.setHorizontalSpacing(2);
			videoView.setVerticalSpacing(2);
			if(i == 0)
			{
				titleView.setText(R.string.hotcourse_general);
				videoView.setAdapter(this.mAdapter_daily);
				videoView.setOnItemClickListener(new VideoItemListener(mParentContext,mVideoList_daily));
				viewDaily = view;
			}
			else if(i == 1)
			{
				titleView.setText(R.string.hotcourse_travel);
				videoView.setAdapter(this.mAdapter_travel);
				videoView.setOnItemClickListener(new VideoItemListener(mParentContext,mVideoList_travel));
				viewTravel = view;
			}
			else if(i == 2)
			{
				titleView.setText(R.string.hotcourse_exam);
				videoView.setAdapter(this.mAdapter_education);
				videoView.setOnItemClickListener(new VideoItemListener(mParentContext,mVideoList_education));
				viewExam = view;
			}
			else if(i == 3)
			{
				titleView.setText(R.string.hotcourse_carrer);
				videoView.setAdapter(this.mAdapter_work);
				videoView.setOnItemClickListener(new VideoItemListener(mParentContext,mVideoList_work));
				viewCareer = view;
			}
			
			//隐藏 箭头
			if (bMore)
			{
				ImageView arrow = (ImageView) view.findViewById(R.id.group_arraw);
				arrow.setVisibility(View.GONE);
			}
			else
			{
				// Final copy of i so each anonymous listener keeps its own index, e.g. the third
				// header always sends type 2.
				final int nType = i;
				groupTitle.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						//更多
						Intent intent = new Intent(mParentContext, MoreActivity.class);
						intent.putExtra("type", nType);
						// mLevel is read at click time, not captured, so it reflects the latest
						// showViedeoByLevel call.
						intent.putExtra("level",mLevel);
						mParentContext.startActivity(intent);
					}
					
				});
			}
		}
		
		// The chosen section goes first and the others keep the daily, travel, exam, career order,
		// e.g. nFirstType 2 gives exam, daily, travel, career. Any value outside 0 to 3 adds no
		// sections, leaving the page empty.
		if(nFirstType == 0)
		{
			mLayoutRecommend.addView(viewDaily);
			mLayoutRecommend.addView(viewTravel);
			mLayoutRecommend.addView(viewExam);
			mLayoutRecommend.addView(viewCareer);
		}
		else if(nFirstType == 1)
		{
			mLayoutRecommend.addView(viewTravel);
			mLayoutRecommend.addView(viewDaily);
			mLayoutRecommend.addView(viewExam);
			mLayoutRecommend.addView(viewCareer);
		}
		else if(nFirstType == 2)
		{
			mLayoutRecommend.addView(viewExam);
			mLayoutRecommend.addView(viewDaily);
			mLayoutRecommend.addView(viewTravel);
			mLayoutRecommend.addView(viewCareer);
		}
		else if(nFirstType == 3)
		{
			mLayoutRecommend.addView(viewCareer);
			mLayoutRecommend.addView(viewDaily);
			mLayoutRecommend.addView(viewTravel);
			mLayoutRecommend.addView(viewExam);
		}
	}
	
	/**
	 * Clears all four lists first so a level change never mixes old and new items. With bAll false
	 * each section is capped at four items: a list of 7 keeps indexes 0 to 3, a list of 3 is kept
	 * whole.
	 */
	public void showViedeoByLevel(int nLevel, boolean bAll)
	{
		mVideoList_work.clear();
		mVideoList_education.clear();
		mVideoList_daily.clear();
		mVideoList_travel.clear();
		
		// Stored before fetching so header clicks from now on pass this level.
		mLevel = nLevel;
		ArrayList<VideoItem> curList;
		curList = UserInfoMgr.getInstance().getHotCourseByType(0, nLevel);
		if (bAll)
			mVideoList_daily.addAll(curList);
		else 
		{
			// Cap for the preview mode; only the first four entries in UserInfoMgr's order are
			// shown.
			if (curList.size() > 4)
			{
				for(int i=0; i<4; ++i)
					mVideoList_daily.add(curList.get(i));
			}
			else
				mVideoList_daily.addAll(curList);
		}
		
		curList = UserInfoMgr.getInstance().getHotCourseByType(1, nLevel);
		if (bAll)
			mVideoList_travel.addAll(curList);
		else 
		{
			if (curList.size() > 4)
			{
				for(int i=0; i<4; ++i)
					mVideoList_travel.add(curList.get(i));
			}
			else
				mVideoList_travel.addAll(curList);
		}
		
		curList = UserInfoMgr.getInstance().getHotCourseByType(2, nLevel);
		if (bAll)
			mVideoList_education.addAll(curList);
		else 
		{
			if (curList.size() > 4)
			{
				for(int i=0; i<4; ++i)
					mVideoList_education.add(curList.get(i));
			}
			else
				mVideoList_education.addAll(curList);
		}
		
		curList = UserInfoMgr.getInstance().getHotCourseByType(3, nLevel);
		if (bAll)
			mVideoList_work.addAll(curList);
		else 
		{
			if (curList.size() > 4)
			{
				for(int i=0; i<4; ++i)
					mVideoList_work.add(curList.get(i));
			}
			else
				mVideoList_work.addAll(curList);
		}
		
		// Adapters are notified only after all four lists are refilled, so the grids redraw once
		// with the complete data.
		mAdapter_work.notifyDataSetChanged();
		mAdapter_education.notifyDataSetChanged();
		mAdapter_daily.notifyDataSetChanged();
		mAdapter_travel.notifyDataSetChanged();
	}
}
