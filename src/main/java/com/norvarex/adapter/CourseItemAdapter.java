/*
 * Fills a list with one row per CourseInfo, showing the course name, a status label, the product
 * name and a thumbnail. getView reuses a recycled row through the holder stored in its tag, and
 * inflates and caches the views only when no row is passed in.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.bean.CourseInfo;
import com.norvarex.ui.ImageMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CourseItemAdapter extends BaseAdapter {
	
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd HH:mm:ss");
	private Context mContext;
	private ArrayList<CourseInfo> mItems;
	
	
	/**
	 * The list is held by reference and not copied, so later changes the caller makes to it show
	 * up in the count and the rows.
	 */
	public CourseItemAdapter(Context context, ArrayList<CourseInfo> arraylist) {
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
	 * The position is used as the id, so ids do not stay stable when the list changes.
	 */
	public long getItemId(int i) {
		return i;
	}
	
	public View getView(int i, View view, ViewGroup viewgroup) {
		CourseViewHolder viewholder = null;
		final CourseInfo curItem = mItems.get(i);
		if(view == null){
			viewholder = new CourseViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.courseitem, null);
			viewholder.mTextViewTitle = (TextView) view.findViewById(R.id.title);
			viewholder.mImageView = (ImageView) view.findViewById(R.id.image_thumbnail);
			viewholder.mImageViewProgress = (ImageView) view.findViewById(R.id.image_progress);
			viewholder.mTextStatus = (TextView)view.findViewById(R.id.text_status);
			viewholder.mTextViewProduct = (TextView) view.findViewById(R.id.product);
			view.setTag(viewholder);
		}else{
            viewholder = (CourseViewHolder)view.getTag();
		}
		viewholder.mTextViewTitle.setText(curItem.CourseName);
		String strStatus;
		// CourseStatus must not be null. "1" shows in progress and "2" shows studied, both on the
		// same background color; any other value shows not studied on a second color.
		if(curItem.CourseStatus.equals("1")) {
			strStatus = "学习中";
			viewholder.mTextStatus.setBackgroundColor(-12608035);
		}else if(curItem.CourseStatus.equals("2")) {
			strStatus = "已学习";
			viewholder.mTextStatus.setBackgroundColor(-12608035);
		}else {
			strStatus = "未学习";
			viewholder.mTextStatus.setBackgroundColor(-5526613);
		}
		viewholder.mTextStatus.setText(strStatus);
		String strShow = curItem.ProductName;
		viewholder.mTextViewProduct.setText(strShow);		
		// Loading the thumbnail is handed to the shared ImageMgr instance.
		ImageMgr.getInstance().displayMyImage(curItem.getCourseThumb(), viewholder.mImageView);
		return view;
	}
	
	private class CourseViewHolder {
		ImageView mImageView;
		ImageView mImageViewProgress;
		TextView mTextViewTitle;
		TextView mTextViewProduct;
		TextView mTextStatus;
		
	}
}
