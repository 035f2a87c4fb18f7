/*
 * Saves each image that finishes loading as a PNG at quality 100, named after nDialogId, in the
 * res folder under the base path.
 */
package com.norvarex.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.norvarex.api.FileHelper;
import com.norvarex.api.FileUtils;

import java.io.IOException;

/**
 * 视频缩略图加载监听：加载完成后存为 res/<nDialogId>.png，FileUtils.getVideoDrawable 下次直接读取
 */
public class SimpleImageLoadingListener extends
		com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	/**
	 * Must be set before loading starts; left at its int default, every image is written as 0.png.
	 */
	public int nDialogId;

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		try {
			// An IOException from the write is dropped, so loading itself is unaffected when
			// saving fails.
			FileUtils.savePngImageToSD(FileHelper.getBasePath() + "/res/" + nDialogId + ".png",
					loadedImage, 100);
		} catch (IOException e) {
		}
	}
}
