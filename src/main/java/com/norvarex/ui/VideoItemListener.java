/*
 * Handles a tap on a video list row. It takes the VideoItem at the tapped position, starts
 * playback through MyECPlayer, marks the video as learned and stores a history row through
 * DBHelper. History is attributed to user 0 when nobody is logged in or the video is free, and to
 * the logged-in user's id otherwise.
 */
package com.norvarex.ui;

import android.content.Context;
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

final class VideoItemListener implements AdapterView.OnItemClickListener {
	private Context mParentContext;
	private int mDialogId ;
	private ArrayList<VideoItem> mItems;

	VideoItemListener(Context parentContext, int dlgId) {
		mParentContext = parentContext;
		mDialogId = dlgId;
	}
	
	VideoItemListener(Context parentContext, ArrayList<VideoItem> curList) {
		mParentContext = parentContext;
		mItems = curList;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mItems directly, so the list passed to the constructor must be in the
		// same order as the adapter's rows.
		VideoItem curItem = mItems.get(position);
		if( curItem != null ) {
			// The navigation callback class is set before the player is built and initialised.
			DialogNavigation.setDialogCallbackImplementation(ECDialogNavigationCallback.class);
			mDialogId = curItem.getId();
			MyECPlayer ecplayer = new MyECPlayer(curItem, mParentContext);
			ecplayer.Init();
			
			HistoryInfo info = new HistoryInfo();
			info.curItem = curItem;
			info.dialogId = curItem.getId();
			info.timePlay = new Date();
			if( UserInfoMgr.getInstance().isLogin()) {
				if (UserInfoMgr.getInstance().IsFreeVideo(info.dialogId)) {
					info.userId = 0;
				} else {
					info.userId = UserInfoMgr.getInstance().getUserInfo().UserId;
				}
			} else {
				info.userId = 0;
			}
			// If serializing the item fails, msginfo stays unset and the history row is still
			// inserted.
			try {
				info.msginfo = StringUtils.obtoString(curItem);
			} catch( IOException e) {

			}
			UserInfoMgr.getInstance().saveLearnVideo(Integer.toString(mDialogId));
			DBHelper.getInstance().InsertHistory(info);
		}
	}
}
