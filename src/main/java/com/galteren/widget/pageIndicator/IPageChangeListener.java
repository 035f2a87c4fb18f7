/*
 * Contract for a page indicator that listens to a ViewPager, attaches to it with an optional
 * starting page, can be moved to an item, and can refresh one page's icon.
 */
package com.galteren.widget.pageIndicator;

import android.support.v4.view.ViewPager;

public interface IPageChangeListener extends ViewPager.OnPageChangeListener {
	
	public void notifyDataSetChanged();

	public abstract void setViewPager(ViewPager view);

	public abstract void setViewPager(ViewPager view, int initialPosition);

	public abstract void setCurrentItem(int item);

	public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	public abstract void refreshIcon(int position);
}
