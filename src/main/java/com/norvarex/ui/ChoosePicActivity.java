/*
 * Lets the user take a photo or pick one from the gallery, then sends it through the system crop
 * activity at a 1:1 ratio and 300x300 size. The cropped bitmap comes back in the result intent and
 * is saved in the background under the base path with a date-based file name fixed in onCreate.
 * onActivityResult routes each step by request code. setChooseResult hands the file path and a
 * result code (0 success, -1 failure) back to the caller. Touches outside the buttons close the
 * screen.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvarex.R;
import com.norvarex.api.FileHelper;
import com.norvarex.api.FileUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

@NBSInstrumented
public class ChoosePicActivity extends Activity {
	private static final String TAG = "ChoosePicActivity";
	/**
	 * Request codes tell onActivityResult which started activity is returning.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 2;
	private static final int REQUEST_PHOTO_LIBRARY = 3;
	private static final int REQUEST_PHOTO_CUT = 4;
	private static final int REQUEST_PHOTO_FILTER = 5;

	private File mImageFile;
	/**
	 * Camera output target. It also serves as the crop input after a gallery pick replaces it.
	 */
	private Uri mImageUri;
	private File mFile;
	/**
	 * Name of the saved cropped image. It is set once in onCreate and returned by setChooseResult.
	 */
	private String filename;
	private int aspectX = 1; // 裁剪框比例
	private int aspectY = 1;
	private int outputX = 300; // 裁剪输出尺寸
	private int outputY = 300;
	private boolean isUserInfo = true; // 区分是否是个人资料选择相片
	private boolean isDeleBtn = true; // 个人资料内选择是否显示删除按钮
	private int picIndex = 0; // 个人资料内选择当前第几张相片索引
	private ArrayList<String> picUrls = new ArrayList<String>(); // 个人资料内选择相片网址组
	private String sfilename;

	private Button exitBtn1;
	private LinearLayout layout;
	private Button picfromcarameBtn;
	private Button picfromlibBtn;
	private Button picfacebtn;
	private Button picdeletebtn;

	private boolean isSetUserFace = false; // 是否是设置头像调用

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras default to isUserInfo true and the other flags false.
		// getStringArrayListExtra returns null when absent, replacing the empty list.
		isUserInfo = intent.getBooleanExtra("isUserInfo", true);
		isDeleBtn = intent.getBooleanExtra("isDeleBtn", false);
		isSetUserFace = intent.getBooleanExtra("isSetUserFace", false);
		picUrls = intent.getStringArrayListExtra("picUrls");
		if (isUserInfo) {

			// Without a picIndex extra the index is -1.
			picIndex = intent.getIntExtra("picIndex", -1);

		}

		setContentView(R.layout.activity_choose_pic);

		// Derived from the current date once per launch, so a save and the reported path always
		// agree.
		filename = FileHelper.getPhotoFilename(new Date());
		initLayerElement();
		initLayerEvent();
	}

	private void initLayerElement() {

		picfromcarameBtn = (Button) findViewById(R.id.picfromcarame);
		picfromlibBtn = (Button) findViewById(R.id.picfromlib);
		exitBtn1 = (Button) findViewById(R.id.exitBtn1);
		layout = (LinearLayout) findViewById(R.id.exit_layout2);

	}

	private void initLayerEvent() {
		// Clicks inside the panel show a hint. Touches that reach the activity itself close it
		// through onTouchEvent.
		layout.setOnClickListener(layoutClickListener);
		picfromcarameBtn.setOnClickListener(picfromcarameClickListener);
		picfromlibBtn.setOnClickListener(picfromlibClickListener);
		exitBtn1.setOnClickListener(exitBtn1ClickListener);
	}

	// 点击窗口内部时提示
	private View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
					Toast.LENGTH_SHORT).show();
		}
	};

	// 拍照得到照片
	private View.OnClickListener picfromcarameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			try {
				// The camera always writes to the same file under the base path, overwriting the
				// previous capture. This local name hides the filename field.
				String filename = "test.jpg";
				mImageFile = new File(FileHelper.getBasePath(), filename);
				mImageUri = Uri.fromFile(mImageFile);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes into the file, so onActivityResult crops
				// mImageUri rather than reading the result data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
				startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

			} catch (Exception e) {
				// Any failure, including in FileHelper.getBasePath, ends in a toast instead of
				// opening the camera.
				Log.i(TAG, "camera", e);
				Toast.makeText(getApplicationContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 从相册选择图片
	private View.OnClickListener picfromlibClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// 打开相册
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent,
					REQUEST_PHOTO_LIBRARY);
		}
	};

	/**
	 * 返回按钮
	 */
	private View.OnClickListener exitBtn1ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			getPic(mImageUri);
		} else if (requestCode == REQUEST_PHOTO_LIBRARY
				&& resultCode == RESULT_OK) {
			// A gallery pick returns its content URI in the result data, which becomes the crop
			// input.
			mImageUri = data.getData();
			getPic(mImageUri);
		} else if (requestCode == REQUEST_PHOTO_CUT && resultCode == RESULT_OK) {
			// 直接得到bitmap
			Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");

			if (bitmap == null) {
				setChooseResult(-1);
			} else {
				dosaveBitmap(bitmap, filename);
			}
		} else if (requestCode == REQUEST_PHOTO_FILTER
				&& resultCode == RESULT_OK) {
			data.getExtras();
		}
	}

	/**
	 * 拍照、相册后裁剪
	 */
	private void getPic(Uri uri) {
		mFile = null;
		// 调用系统中自带的图片剪裁 - CROP
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		// The crop intent gets the 1:1 aspect and 300x300 output from the fields. return-data
		// makes the crop return the bitmap in the result intent instead of writing a file.
		cropIntent.setDataAndType(uri, "image/*");
		// CROP属性的使用
		cropIntent.putExtra("crop", "true");
		// outputX,outputY : 裁剪图片宽高
		cropIntent.putExtra("outputX", outputX);
		cropIntent.putExtra("outputY", outputY);
		// aspectX , aspectY :宽高的比例
		cropIntent.putExtra("aspectX", aspectX);
		cropIntent.putExtra("aspectY", aspectY);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("return-data", true);
		startActivityForResult(cropIntent, REQUEST_PHOTO_CUT);
	}

	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the file-path column of the first row of the query for the given content URI.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void disableEntry() {
	}

	/**
	 * Any touch not consumed by a child view finishes the activity, so tapping outside the buttons
	 * closes it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		ChoosePicActivity.this.finish();
		return true;
	}

	public void exitbutton1(View v) {
		finish();
	}

	public void exitbutton0(View v) {
		finish();
	}

	/**
	 * Writes the bitmap at quality 50 on a background thread through AppAsyncTask. onResult then
	 * runs on the UI thread, frees the bitmap, and reports success or failure.
	 */
	public void dosaveBitmap(final Bitmap bitmap, final String name ) {

		AsyncTaskCallBack c = new AsyncTaskCallBack() {

			@Override
			public Object onDoTask(Object... arg0) {
				Boolean re;
				try {
					FileUtils.saveImageToSD(FileHelper.getBasePath()
							+ "/" + name, bitmap, 50);
					re = true;
				} catch (IOException e) {
					e.printStackTrace();
					re = false;
				}
				return re;
			}

			@Override
			public void onProgress(Integer... values) {
			}

			@SuppressWarnings("static-access")
			@Override
			public void onResult(Object result) {

				// The bitmap is recycled only after onDoTask has returned, so the write is
				// finished with it.
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}

				// The Boolean result becomes "true" or "false" and is parsed back, so anything
				// else would read as false.
				boolean isOk = Boolean
						.valueOf(String.valueOf(result).toString());
				if (isOk) {
					setChooseResult(0);
				} else {
					setChooseResult(-1);
				}
			}

			@Override
			public void onCancel(Object result) {
			}
		};
		AppAsyncTask aTask = new AppAsyncTask(c);
		aTask.execute("start");
	}
	
	/**
	 * Always sets RESULT_OK, so the caller must read the "result" extra (0 saved, -1 failed)
	 * alongside "fileName". If getBasePath throws, the activity finishes without setResult and the
	 * caller sees the default RESULT_CANCELED.
	 */
	public void setChooseResult(int result){
		Intent picdata = new Intent();
		try {
			Log.e("fileName:" + getClass().getName(),
					FileHelper.getBasePath() + "/"
							+ filename);
			picdata.putExtra("fileName", FileHelper.getBasePath() + "/"
					+ filename);
			picdata.putExtra("result", result);
			setResult(RESULT_OK, picdata);
			finish();
		} catch (IOException e) {
			Log.e("IOException:" + getClass().getName(), e.getMessage());
			e.printStackTrace();
			finish();
		}
	}
	


	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}

}
