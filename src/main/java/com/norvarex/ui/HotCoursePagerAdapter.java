/*
 * A PagerAdapter over a fixed list of prebuilt views: each page adds and removes the same view
 * object, so isViewFromObject compares identity.
 */
package com.norvarex.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norvarex.R;

import java.util.ArrayList;

/**
 * 热门课程的页面：初级、中级、高级三页，第 4 页是等级测试
 */
public class HotCoursePagerAdapter extends PagerAdapter {
	private ArrayList<View> mViews;
	private Context mContext;

	public HotCoursePagerAdapter(ArrayList<View> views, Context context) {
		this.mViews = views;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is added to the container each time and removed in destroyItem, so a view must
		// have no parent when it comes back.
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return mContext.getString(R.string.level_easy);
		} else if (position == 1) {
			return mContext.getString(R.string.level_medium);
		} else if (position == 2) {
			return mContext.getString(R.string.level_hard);
		}
		// Every position from 3 on shares this label.
		return "等级测试";
	}
}
