/*
 * Opens the course screen when a row in a course list is tapped. The tapped row's CourseInfo is
 * stored as the selected course in the UserInfoMgr singleton before CourseActivity is started from
 * the parent context.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norvarex.bean.CourseInfo;

import java.util.ArrayList;

final class CourseItemListener implements AdapterView.OnItemClickListener {
	private Context mParentContext;
	private int mDialogId;
	private ArrayList<CourseInfo> mItems;

	CourseItemListener(Context context, int dialogId) {
		this.mParentContext = context;
		mDialogId = dialogId;
	}

	CourseItemListener(Context context, ArrayList<CourseInfo> items) {
		this.mParentContext = context;
		mItems = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the list given to the second constructor, so that list must follow
		// the adapter's row order. A null entry at that position is ignored.
		CourseInfo curInfo = mItems.get(position);
		if (curInfo != null) {
				Intent intent = new Intent(mParentContext, CourseActivity.class);
				UserInfoMgr.getInstance().setSelectCourse(curInfo);
				mParentContext.startActivity(intent);
		}
	}
}
