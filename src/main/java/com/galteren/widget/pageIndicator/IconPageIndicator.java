/*
 * Shows one ImageView per adapter page inside a horizontal LinearLayout, and notifyDataSetChanged
 * rebuilds them with icons the adapter picks from the progress database. setViewPager must run
 * first, because notifyDataSetChanged, refreshIcon and setCurrentItem all use viewPager. The
 * indicator registers itself as the pager's page listener, marks the selected icon on
 * onPageSelected, and forwards every callback to the optional listener.
 */
package com.galteren.widget.pageIndicator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;

/**
 * A row of icons, one per page of a ViewPager whose adapter is an IconPagerAdapter; the current
 * page's icon is selected. The pager's page changes are handed on to the listener set here.
 */
public class IconPageIndicator extends HorizontalScrollView implements IPageChangeListener {
	/**
	 * Child i of this layout is the icon for page i; refreshIcon and setCurrentItem rely on that
	 * index match.
	 */
	private final LinearLayout icons;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * The last selected page, kept so that a rebuild restores the selection.
	 */
	private int selectedIndex;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		icons = new LinearLayout(context);
		addView(icons, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Also when the pager is the same one: its adapter may be new.
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		icons.removeAllViews();
		IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
		ReflectionDB progressDB = ProgressDB.getInstance(getContext());
		// One database handle is opened for the whole loop, shared by every getIconResId call, and
		// closed after the loop.
		SQLiteDatabase db = progressDB.openDB();
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setPadding(4, 0, 4, 0);
			icon.setImageResource(adapter.getIconResId(i, progressDB, db));
			icons.addView(icon);
		}
		db.close();
		// Clamps the old selection into the new page range. For example, a selection of 5 with 3
		// pages becomes 2, and with no pages it becomes 0.
		selectedIndex = Math.max(0, Math.min(selectedIndex, adapter.getCount() - 1));
		setCurrentItem(selectedIndex);
		requestLayout();
	}

	@Override
	public void refreshIcon(int position) {
		// Positions that have no icon, such as any position before the first rebuild, are ignored.
		if (position < 0 || position >= icons.getChildCount()) {
			return;
		}
		ReflectionDB progressDB = ProgressDB.getInstance(getContext());
		SQLiteDatabase db = progressDB.openDB();
		int res = ((IconPagerAdapter) viewPager.getAdapter()).getIconResId(position, progressDB, db);
		db.close();
		((ImageView) icons.getChildAt(position)).setImageResource(res);
	}

	@Override
	public void setCurrentItem(int item) {
		selectedIndex = item;
		viewPager.setCurrentItem(item);
		// Only the icon at item gets the selected state; an out-of-range item leaves every icon
		// unselected.
		for (int i = 0; i < icons.getChildCount(); i++) {
			icons.getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
