/*
 * Fills a list with one row per VideoItem, showing a thumbnail, the title, a subtitle set to the
 * video URL, and optionally a play or lock badge and a category label. Three public flags shape
 * the rows: mbHomeVideo picks which progress overlay appears, mbShowStatus hides the subtitle and
 * badges rows, and mbShowCategory shows the category text. A Handler built with the adapter can
 * set an ImageView's drawable from a file path sent to it in a message.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.api.FileUtils;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.VideoItem;
import com.norvarex.ui.ImageMgr;

import java.util.ArrayList;

public class HotVideoItemAdapter extends BaseAdapter {
	public boolean mbShowStatus = false;
	public boolean mbShowCategory = false;
	/**
	 * Read only when a row is first inflated, so changing it later does not change rows that are
	 * already cached and recycled.
	 */
	public boolean mbHomeVideo = true;
	private Context mContext;
	private ArrayList mItems;
	private Handler mHandler;
	public HotVideoItemAdapter(Context context) {
		this(context, new ArrayList());
	}
	public HotVideoItemAdapter(Context context, ArrayList arraylist) {
		this.mContext = context;
		this.mItems = arraylist;
		// A no-argument Handler binds to the looper of the thread that runs this constructor, so
		// the adapter must be built on the UI thread for drawables to be set there. It acts only
		// on messages where what is 1, obj is an ImageView and the data holds a "filepath" string;
		// a file that fails to decode is ignored.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				if(msg.what == 1 && msg.obj != null){
					String filepath =msg.getData().getString("filepath");
					if(filepath != null){
						ImageView imageView = (ImageView)msg.obj;
						Drawable curDrawable = Drawable.createFromPath(filepath);
						if(curDrawable != null){
							imageView.setImageDrawable(curDrawable);
						}
					}
				}
			}
		};		
	}	
	
	public int getCount() {
		return mItems.size();
	}
	
	public Object getItem(int i) {
		return mItems.get(i);
	}
	
	public long getItemId(int i) {
		return i;
	}
	
	public View getView(int i, View view, ViewGroup viewgroup) {
		HotViewHolder viewholder = null;
		final VideoItem curItem = (VideoItem)mItems.get(i);
		if(view == null){
			viewholder = new HotViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.hotviewitem, null);
			viewholder.mTextViewTitle = (TextView) view.findViewById(R.id.title);
			viewholder.mImageView = (ImageView) view.findViewById(R.id.image_thumbnail);
			viewholder.mImageViewProgress = (ImageView) view.findViewById(R.id.image_progress);
			viewholder.mImageViewProgressCourse = (ImageView)view.findViewById(R.id.image_progress_mcourse);
			viewholder.mImageViewStatus = (ImageView) view.findViewById(R.id.image_status);
			viewholder.mTextViewCategory = (TextView) view.findViewById(R.id.category);
			viewholder.mTextViewSubTitle = (TextView)view.findViewById(R.id.subtitle); 
			final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
            final int width = wm.getDefaultDisplay().getWidth();
            if(width>0){
            	// The thumbnail height keeps a 52:28 width-to-height ratio against the screen
            	// width. For example, a width of 1080 gives 1080*28/52 = 581 after integer
            	// division.
            	int height = width*28/52;
            	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
            	viewholder.mImageView.setLayoutParams(layoutParams);
            }
			if(!mbHomeVideo){
				viewholder.mImageViewProgress.setVisibility(View.GONE);
				viewholder.mImageViewProgressCourse.setVisibility(View.VISIBLE);
			}
			view.setTag(viewholder);
		}else{
            viewholder = (HotViewHolder)view.getTag();
		}		
		viewholder.mTextViewSubTitle.setText(curItem.getVideoUrl());
		if(mbShowStatus){
			viewholder.mTextViewSubTitle.setVisibility(View.GONE);
		}
		// An alpha of 125 out of 255 makes both progress backgrounds about half transparent; both
		// views must have a background set.
		viewholder.mImageViewProgress.getBackground().setAlpha(125);
		viewholder.mImageViewProgressCourse.getBackground().setAlpha(125);
		Drawable curDrawable = FileUtils.getVideoDrawable(curItem.getId(), mContext);
		if(curDrawable == null){
			ImageMgr.getInstance().displayImage(curItem.getPicUrl(),viewholder.mImageView, curItem.id);
		}else{
			viewholder.mImageView.setImageDrawable(curDrawable);
		}
		
		if(mbShowStatus){
			// Only position 0 gets the play badge, and every later position shows the lock badge.
			if(i == 0){
				viewholder.mImageViewStatus.setImageResource(R.drawable.play);
			}else{
				viewholder.mImageViewStatus.setImageResource(R.drawable.play_lock);
			}
		}
		viewholder.mTextViewTitle.setText(curItem.getTitle(mContext));
		if(mbShowCategory){
			viewholder.mTextViewCategory.setVisibility(View.VISIBLE);
			viewholder.mTextViewCategory.setText(StringUtils.getCategoryName(curItem.nType));
		}
		return view;
	}
	
	private class HotViewHolder {
		ImageView mImageView;
		ImageView mImageViewProgress;
		ImageView mImageViewProgressCourse;
		ImageView mImageViewStatus;
		TextView mTextViewTitle;
		TextView mTextViewSubTitle;
		TextView mTextViewCategory;
	}
}
