/*
 * Replays a watch-history entry when its row is tapped. The entry's VideoItem goes to a new
 * MyECPlayer, whose Init is called, and the entry is then written through DBHelper with its play
 * time set to now.
 */
package com.norvarex.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.norvarex.bean.HistoryInfo;
import com.norvarex.bean.VideoItem;
import com.norvarex.db.DBHelper;

import java.util.ArrayList;
import java.util.Date;

final class HistoryItemListener implements AdapterView.OnItemClickListener {
	private Context mParentContext;
	private int mDialogId;
	private ArrayList<HistoryInfo> mItems;

	HistoryItemListener(Context context, int dialogId) {
		this.mParentContext = context;
		mDialogId = dialogId;
	}

	HistoryItemListener(Context context, ArrayList<HistoryInfo> items) {
		this.mParentContext = context;
		mItems = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the list given to the second constructor; a null entry is ignored.
		HistoryInfo curInfo = mItems.get(position);
		if (curInfo != null) {
			VideoItem curItem = curInfo.curItem;
			//点击条目获得dialogId，然后生成一个播放对象
			mDialogId = curInfo.dialogId;
			MyECPlayer player = new MyECPlayer(curItem, mParentContext);
			player.Init();
			
			// Set before the insert so the stored record carries this play's time.
			curInfo.timePlay = new Date();
			DBHelper.getInstance().InsertHistory(curInfo);
		}
	}
}
