/*
 * Adapts a list of Drawables into full-size ImageViews for a Gallery, one view per list entry,
 * with each item id equal to its position.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norvarex.R;

import java.util.ArrayList;

/**
 * 首页广告条的图片，一个广告一张；没有图片的广告显示 ad1
 */
public class HomeAdvAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Drawable> mImgList;

	public HomeAdvAdapter(Context context, ArrayList<Drawable> imgList) {
		this.mContext = context;
		// The list is kept by reference, so the caller's later changes show here once the view is
		// refreshed.
		this.mImgList = imgList;
	}

	public int getCount() {
		return mImgList.size();
	}

	public Object getItem(int i) {
		return mImgList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		// A recycled view is cast to ImageView, so convertView must only ever come from this
		// adapter.
		ImageView imageView = (ImageView) view;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		}
		Drawable drawable = mImgList.get(i);
		// A null entry still counts toward getCount and shows the bundled image instead of
		// failing.
		if (drawable == null) {
			imageView.setImageResource(R.drawable.ad1);
		} else {
			imageView.setImageDrawable(drawable);
		}
		return imageView;
	}
}
