/*
 * Loads files and images, preferring copies under FileHelper.getBasePath() and falling back to
 * bundled assets or drawable resources. Video thumbnails are looked up as res/<id>.png and then as
 * the drawable named "ec<id>". It also saves bitmaps as JPEG or PNG files and copies one file to
 * another.
 */
package com.norvarex.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvarex.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 得到SD卡上或者assets里的文件输入流
	 * 
	 * @param filename
	 * @param mParentContext
	 * @return
	 */
	public static InputStream getXMLInputStream(String filename,
			Context mParentContext) {

		// Null is returned when neither the file nor the asset can be opened. The caller must
		// close any stream it gets back.
		InputStream inputStream = null;
		AssetManager assets = mParentContext.getAssets();
		try {
			//先取Sdcard里文件 
			String filePath = FileHelper.getBasePath() +"/"+filename;
			// Example: for "data.xml", the file base/data.xml is used if it exists, and otherwise
			// the asset named "data.xml".
			if (!FileHelper.checkFileExists(filePath)){
				inputStream = assets.open(filename);
			} else {
			    inputStream = new FileInputStream(FileHelper.getBasePath() +"/"+filename);
			}
	
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}
	
	public static Drawable getHomeAdvDrawable(String filename, Context curContext){
		String fileName = "";	
		Drawable myDrawable=null;
		try {
			fileName = FileHelper.getBasePath()+"/res/"+filename+".jpg";
			// Only "ad1" and "ad2" have built-in fallbacks. Any other name with no file on disk
			// gives null.
			if (!FileHelper.checkFileExists(fileName)){
				if (filename.equals("ad1"))
				   myDrawable=curContext.getResources().getDrawable(R.drawable.ad1);
				else if (filename.equals("ad2"))
				   myDrawable=curContext.getResources().getDrawable(R.drawable.ad2);
						
			} else {
			   Bitmap bitmap =ImageUtils.getBitmapByPath(fileName); 
			   myDrawable = new BitmapDrawable(bitmap);
			}
			
		} catch (IOException e1) {
		}
		
		return myDrawable;
	}
	
	public static Drawable getVideoDrawable(int videoId, Context curContext){
		String fileName = "";
		Drawable myDrawable=null;
		try {
			// Example: videoId 42 first tries base/res/42.png, then the drawable resource named
			// "ec42".
			fileName = FileHelper.getBasePath()+"/res/"+videoId+".png";
			
			if(FileHelper.checkFileExists(fileName)){
			   Bitmap bitmap =ImageUtils.getBitmapByPath(fileName);
			   myDrawable = new BitmapDrawable(bitmap);
			}else{
			  myDrawable = PictureUtil.getDrawableByPicName("ec"+videoId, curContext);
			}
			
		} catch (IOException e1) {
		}
		
		return myDrawable;
	}
	
	/**
	 * No fallback resource exists here, so a missing file gives null.
	 */
	public static Drawable getUserFaceDrawable(int userID){
		String fileName = "";
		Drawable myDrawable=null;
		try {
			fileName = FileHelper.getBasePath()+"/res/"+Integer.toString(userID)+".jpg";
			
			if(FileHelper.checkFileExists(fileName)){
			   Bitmap bitmap =ImageUtils.getBitmapByPath(fileName);
			   myDrawable = new BitmapDrawable(bitmap);
			}
			
		} catch (IOException e1) {
		}
		
		return myDrawable;
	}

	  /**
	   * Compresses into memory before writing. The target file is opened, and any existing content
	   * truncated, before compression starts. A null bitmap creates no file. Quality is on the
	   * 0–100 scale Bitmap.compress uses.
	   */
	  public static void saveImageToSD(String filePath,
	            Bitmap bitmap, int quality) throws IOException {
	        if (bitmap != null) {
	            FileOutputStream fos = new FileOutputStream(filePath);
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
	            byte[] pictureData = baos.toByteArray();
	            try {
	                fos.write(pictureData);
	            } finally {
	                fos.close();
	            }
	        }
	    }
	  
	  /**
	   * PNG compression is lossless, so the quality argument has no effect on the output.
	   */
	  public static void savePngImageToSD(String filePath,
	            Bitmap bitmap, int quality) throws IOException {
	        if (bitmap != null) {
	            FileOutputStream fos = new FileOutputStream(filePath);
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
	            byte[] pictureData = baos.toByteArray();
	            try {
	                fos.write(pictureData);
	            } finally {
	                fos.close();
	            }
	        }
	    }
	  
	  /**
	   * Returns 0 on success and -1 on any exception, with both files closed. An existing target file is
	   * truncated first.
	   */
	  public static int CopySdcardFile(String fromFile, String toFile)
	    {
	        try (InputStream fosfrom = new FileInputStream(fromFile);
	             OutputStream fosto = new FileOutputStream(toFile))
	        {
	            // Copies in 1 KB chunks. The loop ends when read returns -1 at end of file.
	            byte bt[] = new byte[1024];
	            int c;
	            while ((c = fosfrom.read(bt)) > 0)
	            {
	                fosto.write(bt, 0, c);
	            }

	            return 0;

	        }
	        catch (Exception ex)
	        {
	            return -1;
	        }
	    }
	  
}
