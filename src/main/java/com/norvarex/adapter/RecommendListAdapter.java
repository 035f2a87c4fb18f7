/*
 * Builds list rows that show a thumbnail, a title and a difficulty icon for each VideoItem in a
 * list. getView reuses recycled rows through a ViewHolder kept as the view's tag. For the
 * thumbnail it takes a local image from FileUtils.getVideoDrawable first, and hands the item's
 * picture URL to ImageMgr only when that returns null. The constructor also builds a Handler that
 * can put an image decoded from a file path onto an ImageView passed in a message.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.api.FileUtils;
import com.norvarex.bean.VideoItem;
import com.norvarex.ui.ImageMgr;

import java.util.ArrayList;

public class RecommendListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so getCount and getView read the caller's list directly rather than a
	 * copy.
	 */
	private ArrayList<VideoItem> list;
	private Context mContext;
    private Handler mHandler;
    
	public RecommendListAdapter(Context context, ArrayList<VideoItem> arraylist) {
		super();
		mContext = context;
		list = arraylist;
		// Created with the looper of the constructing thread. It acts only on messages with what
		// == 1 whose obj is the target ImageView and whose data bundle has a "filepath". A missing
		// path or an undecodable file leaves the view unchanged.
		mHandler = new Handler() {
			@Override
            public void handleMessage(Message msg){
                if (msg.what == 1 && msg.obj != null){
				   String filepath = msg.getData().getString("filepath");
				   if (filepath != null){
				      Drawable curDrawable = Drawable.createFromPath(filepath);
				      if (curDrawable != null){
				    	  ((ImageView)msg.obj).setImageDrawable(curDrawable);
				      }
				   }
				}
			
		    }
		};
	}

	public RecommendListAdapter(Context context) {
		this(context, new ArrayList<VideoItem>());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when the list is
		// reordered.
		return position;
	}
	
	private static class ViewHolder {		
		TextView mTextViewTitle;
		ImageView mImageView;
		ImageView mImageViewProgress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoItem item = list.get(position);

		RecommendListAdapter.ViewHolder holder;
		// Inflates and caches the child views only for a new row. A recycled row gets its holder
		// back from the tag instead, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new RecommendListAdapter.ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recommenditem, null);

			holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.image_thumbnail);
			holder.mImageViewProgress = (ImageView) convertView.findViewById(R.id.image_progress); 
			convertView.setTag(holder);
		} else {
			holder = (RecommendListAdapter.ViewHolder) convertView.getTag();
		}
		
		// Example: an item with id 7 shows the local image for 7 if one exists. Otherwise ImageMgr
		// loads its picture URL into the same ImageView.
		Drawable curDrawable = FileUtils.getVideoDrawable(item.getId(), mContext);
		if (curDrawable == null){
			ImageMgr.getInstance().displayImage(item.getPicUrl(), holder.mImageView, item.id);
	    } else {
	    	holder.mImageView.setImageDrawable(curDrawable);
	    }
		holder.mTextViewTitle.setText(item.getTitle(mContext));
		
		// level: 0 = easy, 1 = medium, 2 = hard
		int level = item.level;
		// A level outside 0–2 sets no image, so a recycled row keeps whatever icon it had before.
		if (level == 0)  
			holder.mImageViewProgress.setImageResource(R.drawable.level_easy );  
	    else if (level == 1)  
	    	holder.mImageViewProgress.setImageResource( R.drawable.level_medium);  
	    else if (level == 2)  
	    	holder.mImageViewProgress.setImageResource(R.drawable.level_hard);  
	    
		return convertView;
	}
}
