/*
 * A ScrollView takes only one direct child, so this one wraps a vertical LinearLayout whose index
 * 0 is a hidden header. Callers add content through addChild, not addView.
 */
package com.norvarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 可下拉的 ScrollView：内容放在一个竖直的 LinearLayout 里，第 0 个子视图是下拉头
 */
public class PullToRefreshScrollView extends ScrollView {
	private LinearLayout mInnerLayout;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(LinearLayout.VERTICAL);
		// 先于里面的列表获得焦点，打开时停在顶部
		mInnerLayout.setFocusableInTouchMode(true);
		TextView header = new TextView(context);
		header.setText("下拉刷新");
		header.setVisibility(View.GONE);
		mInnerLayout.addView(header);
		// A WRAP_CONTENT height lets the inner layout grow taller than the viewport, which is what
		// the ScrollView scrolls.
		addView(mInnerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 把内容加到下拉头之后的 index 位置 */
	public void addChild(View child, int index) {
		// Index 0 is the header, so content normally goes at 1 or later; index 0 would place the
		// child above the header.
		mInnerLayout.addView(child, index);
	}
}
