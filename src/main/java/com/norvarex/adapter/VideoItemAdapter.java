/*
 * Builds grid or list rows for video items. Each row has a thumbnail sized to half the screen
 * width, a semi-transparent progress image, and an optional watched badge and category label. The
 * public flags mbShowStatus and mbShowCategory are read on every getView call, so changes take
 * effect on the next redraw. Thumbnails come from FileUtils.getVideoDrawable first, and from
 * ImageMgr only when no local image exists. Row views are recycled through a HotViewHolder kept as
 * the view's tag.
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
import com.norvarex.db.DBHelper;
import com.norvarex.ui.ImageMgr;
import com.norvarex.ui.UserInfoMgr;

import java.util.ArrayList;

public class VideoItemAdapter extends BaseAdapter {

	/**
	 * An untyped list whose elements getView casts to VideoItem. Any other element type throws
	 * ClassCastException.
	 */
	private ArrayList mItems;
	private Context mContext;
    private Handler mHandler;
	/**
	 * When false, getView never changes the status view's visibility, so it keeps the layout's
	 * setting or the value from the row's last use.
	 */
	public boolean mbShowStatus;
	public boolean mbShowCategory;
    
	public VideoItemAdapter(Context context, ArrayList arraylist) {
		super();
		mbShowStatus =false;
		mbShowCategory = false;
		mContext = context;
		mItems = arraylist;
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

	public VideoItemAdapter(Context context) {
		this(context, new ArrayList());
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class HotViewHolder {
		TextView mTextViewTitle;
		TextView mTextViewCategory;
		ImageView mImageView;
		ImageView mImageViewProgress;
		ImageView mImageViewStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoItem item = (VideoItem) mItems.get(position);

		HotViewHolder holder;
		if (convertView == null) {
			holder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.viewitem, null);

			holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.image_thumbnail);
			holder.mImageViewProgress = (ImageView) convertView.findViewById(R.id.image_progress);   
			holder.mImageViewStatus = (ImageView) convertView.findViewById(R.id.image_status);  
			holder.mTextViewCategory = (TextView) convertView.findViewById(R.id.category);
			WindowManager wm = (WindowManager) mContext
			        .getSystemService(Context.WINDOW_SERVICE);
			// Example: a display 1080 pixels wide gives imgwidth 540 and imgHeight 540*28/52 = 290
			// after integer division. The size is worked out only when a row is inflated, so
			// recycled rows keep their first size.
			int imgwidth = wm.getDefaultDisplay().getWidth()/2; 
			if (imgwidth > 0){
			   int imgHeight = imgwidth*28/52;        //设置图片显示尺寸,长宽按照原比例
			   holder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, imgHeight));
			}
			convertView.setTag(holder);
		} else {
			holder = (HotViewHolder) convertView.getTag();
		}
		
		// Sets the progress background alpha to 125 out of 255, about half transparent, each time
		// a row is bound.
		holder.mImageViewProgress.getBackground().setAlpha(125);   
		
		Drawable curDrawable = FileUtils.getVideoDrawable(item.getId(), mContext);
		if (curDrawable == null){
			ImageMgr.getInstance().displayImage(item.getPicUrl(), holder.mImageView, item.id);
	    } else {
	    	holder.mImageView.setImageDrawable(curDrawable);
	    }
		
        if (mbShowStatus){
	       // The user id string is parsed with Integer.parseInt, so an id that is not numeric
	       // throws NumberFormatException here.
	       if (DBHelper.getInstance().isWatched(Integer.parseInt(UserInfoMgr.getInstance().getUserId()), item.getId())){
		      holder.mImageViewStatus.setVisibility(View.VISIBLE);
	       } else {
		      holder.mImageViewStatus.setVisibility(View.GONE);
	       }
	    }  
        
		holder.mTextViewTitle.setText(item.getTitle(mContext));
		
		// When false, the category view is left as it was, including any text from an earlier
		// bind.
		if (mbShowCategory){
			holder.mTextViewCategory.setVisibility(View.VISIBLE);
			holder.mTextViewCategory.setText(StringUtils.getCategoryName(item.nType));
		}
		
		return convertView;
	}
}
