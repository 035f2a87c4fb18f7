/*
 * Fills a list with one row per HistoryInfo, showing the played video's thumbnail, title, play
 * time, difficulty icon and category name. Rows are recycled through the holder kept in each
 * view's tag. The thumbnail comes from a drawable stored on the device when FileUtils finds one
 * for the dialog id; otherwise ImageMgr loads it from the item's picture URL.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.api.FileUtils;
import com.norvarex.bean.HistoryInfo;
import com.norvarex.ui.ImageMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryItemAdapter extends BaseAdapter {
	/**
	 * Formats the play time as month-day and 24-hour time with seconds, with no year; one instance
	 * is shared by every row.
	 */
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd HH:mm:ss");
	private Context mContext;
	private ArrayList<HistoryInfo> mItems;
	
	public HistoryItemAdapter(Context context, ArrayList<HistoryInfo> arraylist) {
		this.mContext = context;
		this.mItems = arraylist;	
	}
	
	public int getCount() {
		return mItems.size();
	}
	
	public Object getItem(int i) {
		return mItems.get(i);
	}
	
	/**
	 * The position is also used as the row id.
	 */
	public long getItemId(int i) {
		return i;
	}
	
	public View getView(int i, View view, ViewGroup viewgroup) {
		HistoryViewHolder viewholder = null;
		final HistoryInfo curHisItem = mItems.get(i);
		if(view == null){
			viewholder = new HistoryViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.historyitem, null);
			viewholder.mTextViewTitle = (TextView) view.findViewById(R.id.title);
			viewholder.mImageView = (ImageView) view.findViewById(R.id.image_thumbnail);
			viewholder.mImageViewProgress = (ImageView) view.findViewById(R.id.image_progress);
			viewholder.mTextViewTime = (TextView) view.findViewById(R.id.time_play);
			viewholder.mTextViewCategory = (TextView) view.findViewById(R.id.category);
			view.setTag(viewholder);
		}else{
            viewholder = (HistoryViewHolder)view.getTag();
		}
		// The stored drawable is tried first so that a saved image needs no download; ImageMgr is
		// also given the dialog id along with the URL.
		Drawable curDrawable = FileUtils.getVideoDrawable(curHisItem.dialogId, mContext);
		if(curDrawable == null){
			ImageMgr.getInstance().displayImage(curHisItem.curItem.getPicUrl(),viewholder.mImageView, curHisItem.dialogId);
		}else{
			viewholder.mImageView.setImageDrawable(curDrawable);
		}		
		viewholder.mTextViewTitle.setText(curHisItem.curItem.getTitle(mContext));
		// The value is passed to DateFormat.format, which accepts a Date or a Number of
		// milliseconds.
		viewholder.mTextViewTime.setText(dateFormater.format(curHisItem.timePlay));
		int level = curHisItem.curItem.level;		
		// Levels 0 to 2 map to easy, medium and hard icons. Any other level shows none.
		if(level == 0){
			viewholder.mImageViewProgress.setImageResource(R.drawable.level_easy);
		}else if(level == 1){
			viewholder.mImageViewProgress.setImageResource(R.drawable.level_medium);
		}else if(level == 2){
			viewholder.mImageViewProgress.setImageResource(R.drawable.level_hard);
		}else{
			viewholder.mImageViewProgress.setImageDrawable(null);
		}
		// Category labels: types 0 to 3 come from string resources, and types 4, 6 and 7 use fixed
		// text for fashion topics, my courses and preview tasks. Any other type, such as 5, leaves
		// the label empty because strShow starts as an empty string.
		String strShow = "";
		if(curHisItem.curItem.nType == 0){
			strShow += mContext.getResources().getString(R.string.hotcourse_general);
			viewholder.mTextViewCategory.setText(strShow);
		}else if(curHisItem.curItem.nType == 1){
			strShow += mContext.getResources().getString(R.string.hotcourse_travel);
		}else if(curHisItem.curItem.nType == 2){
			strShow += mContext.getResources().getString(R.string.hotcourse_exam);
		}else if(curHisItem.curItem.nType == 3){
			strShow += mContext.getResources().getString(R.string.hotcourse_carrer);
		}else if(curHisItem.curItem.nType == 4){
			strShow += "时尚热点";
		}else if(curHisItem.curItem.nType == 6){
			strShow += "我的课程";
		}else if(curHisItem.curItem.nType == 7){
			strShow += "预习任务";
		}
		viewholder.mTextViewCategory.setText(strShow);	
		return view;
	}
	
	private class HistoryViewHolder {
		ImageView mImageView;
		ImageView mImageViewProgress;
		TextView mTextViewTitle;
		TextView mTextViewCategory;
		TextView mTextViewTime;
	}
}
