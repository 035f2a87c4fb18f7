/*
 * Builds one equal-width text tab per adapter page when setViewPager is called. It installs its
 * own PageListener on the pager, so the highlighted tab follows every page change. A tab click
 * sets the pager's current item, and the change comes back through onPageSelected. setViewPager
 * replaces the pager's listener, so callers pass theirs to setOnPageChangeListener here, and every
 * callback is forwarded to it.
 */
package com.norvarex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方的标签条：每页一个标签（标题取自 adapter 的 getPageTitle），点击切换页面，
 * 当前页的标签高亮；页面变化再转给 setOnPageChangeListener 设置的监听
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the strip's full width when its tabs are narrower than the
		// strip.
		setFillViewport(true);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPager.setOnPageChangeListener(new PageListener());
		// Clears the old tabs, so calling setViewPager again rebuilds the row instead of appending
		// to it; the pager must already have its adapter.
		mTabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// Copied into a final local so each click listener keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the row evenly: 4 tabs each get a quarter of it.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Highlights the pager's current page right away instead of waiting for a page change.
		selectTab(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	/**
	 * Recolours every tab, which clears the previous highlight; a position outside the range
	 * leaves no tab highlighted.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextColor(i == position ? 0xFFFFFFFF : 0xFF333333);
			tab.setBackgroundColor(i == position ? 0xFF1976D2 : 0x00000000);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
