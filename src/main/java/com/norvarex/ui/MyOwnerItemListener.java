/*
 * Handles clicks in a course grid. Position 0 plays its video and records a history row; any other
 * position opens the page listing more courses. Playing sets the dialog callback class, starts
 * MyECPlayer and saves a HistoryInfo to the database, with the user id set to 0 for free videos or
 * when no one is logged in.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galteren.data.DialogNavigation;
import com.norvarex.api.ECDialogNavigationCallback;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.HistoryInfo;
import com.norvarex.bean.VideoItem;
import com.norvarex.db.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

//实现对listview item的点击事件的监听事件
final class MyOwnerItemListener implements AdapterView.OnItemClickListener{
	
	private ArrayList<VideoItem> mItems;
	private Context mParentContext;
	private int mDialogId;
	private int mInterest;
	
	/**
	 * This constructor only sets the dialog id, leaving mItems and mInterest unset.
	 */
	MyOwnerItemListener(Context context, int dialogId){
		mParentContext = context;
		mDialogId = dialogId;
	}
	
	MyOwnerItemListener(Context context, ArrayList<VideoItem> curList, int nInterest){
		mParentContext = context;
		mItems = curList;
		mInterest = nInterest;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Only the first cell plays a video; all other positions go to GetMoreCourseActivity
		// whatever their item is.
		if(position != 0){
			Intent intent = new Intent(mParentContext, GetMoreCourseActivity.class);
			mParentContext.startActivity(intent);
		}else{
			VideoItem curItem = mItems.get(position);
			
			if (curItem != null){
				// The navigation callback class is registered before the player is created and
				// initialised.
				DialogNavigation.setDialogCallbackImplementation(ECDialogNavigationCallback.class);
				
				mDialogId = curItem.getId();
				final MyECPlayer player = new MyECPlayer(curItem, mParentContext);
				player.Init();
				HistoryInfo info = new HistoryInfo();
				info.curItem = curItem;
				info.dialogId = curItem.getId();
				info.timePlay = new Date();
				// A logged-in user's id is stored only for paid videos, so free videos share the
				// user id 0 with anonymous plays.
				if (UserInfoMgr.getInstance().isLogin()){
					if (UserInfoMgr.getInstance().IsFreeVideo(info.dialogId)){
						info.userId = 0;
					}else{
						info.userId = UserInfoMgr.getInstance().getUserInfo().UserId;
					}
				}else{
					info.userId = 0;
				}
				
				// If serialising the item throws, msginfo keeps its default and the history row is
				// still inserted below.
				try {
					info.msginfo = StringUtils.obtoString(curItem);
				} catch (IOException e) {
		
				}
				// The played video's id is saved as learned before the history row is written.
				UserInfoMgr.getInstance().saveLearnVideo(Integer.toString(mDialogId));
				DBHelper.getInstance().InsertHistory(info);
				
			}
		}
		
	}
	
	
}
