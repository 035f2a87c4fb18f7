/*
 * Finds drawables by resource name, scales a bitmap drawable to the screen width, and decodes
 * image files into Bitmaps.
 */
package com.norvarex.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PictureUtil {
	/**
	   * 
	   * @param picName
	   *            - 图片名字的字符串
	   * @param curContext
	   *            - 上下文context
	   * @return
	   */
	  public static Drawable getDrawableByPicName(String picName,Context curContext) {
		Drawable myDrawable=null;
		String myPicName = picName;
		// A null name falls back to the "no_picture" resource name.
		if (picName==null) myPicName = "no_picture";
		
	    // Looked up under the fixed package "com.norvarex". getIdentifier returns 0 when no such
	    // drawable exists, which gives a null result.
	    int resID=curContext.getResources().getIdentifier(myPicName, "drawable", "com.norvarex");
	    
	    if (resID>0) {
	    	   myDrawable=curContext.getResources().getDrawable(resID);
	    }

	    return myDrawable;
	  }
	  
	  /**
	   * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. The aspect
	   * ratio is kept.
	   */
	  public static Drawable scaleDrawableToWidth(Context curContext, Drawable drawable){
		  WindowManager wm = (WindowManager) curContext
			        .getSystemService(Context.WINDOW_SERVICE);
		  DisplayMetrics  metrics = new DisplayMetrics();
	      wm.getDefaultDisplay().getMetrics(metrics);
		  
		  Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
		  // Example: widthPixels 720 gives a target of 720. A 480×270 bitmap at display density
		  // then gets ratio 1.5 and becomes 720×405.
		  float targetWidth = metrics.widthPixels;
		  // getScaledWidth adjusts the bitmap's width for the display density before the ratio is
		  // taken.
		  float imgwidth = bm.getScaledWidth(metrics);
		  float imgHeight= bm.getHeight();
		  float ratio = targetWidth/imgwidth;
		  // Filtering is off, so scaling picks the nearest pixels without smoothing.
		  bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*ratio), (int)(imgHeight*ratio), false);
		  drawable = new BitmapDrawable(curContext.getResources(), bm);
		  
		  return  drawable;
		  
	  }
	  
	public static Bitmap getBitmapByPath(String filePath) {
			return getBitmapByPath(filePath, null);
		}
	  
	/**
	 * Returns null when the file is missing or decoding runs out of memory. The stream is closed
	 * in finally, with any close error ignored.
	 */
	public static Bitmap getBitmapByPath(String filePath, BitmapFactory.Options opts) {
			FileInputStream fis = null;
			Bitmap bitmap = null;
			try {
				File file = new File(filePath);
				fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis, null, opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (Exception e) {}
			}
			return bitmap;
		}
	  


}
