/*
 * Lazily created singleton holding one DisplayImageOptions shared by every image load through
 * Universal Image Loader. The options show the default_thumbnail drawable while loading, for an
 * empty URI and on failure, reset the view before loading, cache in memory and on disc, and decode
 * as RGB_565. displayImage attaches a listener carrying a dialog id, while displayMyImage loads
 * with the options alone.
 */
package com.norvarex.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvarex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageMgr {
	private static ImageMgr mImageMgr;
	private DisplayImageOptions options;

	/**
	 * The first call creates the instance and runs Init before returning it, so options is set for
	 * every caller that goes through getInstance.
	 */
	public static ImageMgr getInstance() {
		if (mImageMgr == null) {
			mImageMgr = new ImageMgr();
			mImageMgr.Init();
		}
		return mImageMgr;
	}

	private void Init() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_thumbnail)
				.showImageForEmptyUri(R.drawable.default_thumbnail)
				.showImageOnFail(R.drawable.default_thumbnail)
				.resetViewBeforeLoading().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * @param dialogId
	 *            传给图片加载监听器
	 */
	public void displayImage(String imageUrl, ImageView imageView, int dialogId) {

		// 设置图片加载监听
		SimpleImageLoadingListener curListener = new SimpleImageLoadingListener();
		// The id rides on the listener so the loading callbacks can tell which caller started the
		// load.
		curListener.nDialogId = dialogId;
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options,
				curListener);
	}

	/**
	 * Same options but no listener, so load progress and failures are not reported back.
	 */
	public void displayMyImage(String imageUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}

}
