/*
 * Keeps content files in step with versions published by a server, and checks whether a newer app
 * build exists. Init stores the context and loads the locally recorded versions. setVersion parses
 * the server's version XML and compares each content tag against the local record. For each
 * changed tag it starts DownLoadFileService to fetch that tag's XML into a temp path.
 * DownloadReceiver then copies the file into the base path, triggers a reparse or a broadcast, and
 * records the new version. For "homeadv" it goes on to download every ad image listed in that
 * file.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.widget.ImageView;

import com.norvarex.api.FileHelper;
import com.norvarex.api.FileUtils;
import com.norvarex.api.StringUtils;
import com.norvarex.api.XmlParse;
import com.norvarex.bean.AdvItem;
import com.norvarex.bean.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateListMgr {
	
	public static final int MESSAGE_IMAGE_DOWNLOADED = 1;
	public  Handler  mHandler = new Handler();

	private static UpdateListMgr      gUpdateListMgr;
	private Context                   mParentContext;

	private VersionInfo               mVersionInfo;
	/**
	 * mapOldVer holds the versions recorded on the device and mapNewVer holds those from the last
	 * setVersion call, both keyed by the same tags; CompareVersion diffs them per tag.
	 */
	private HashMap<String, String>   mapOldVer = new HashMap<String, String>();
	private HashMap<String, String>   mapNewVer = new HashMap<String, String>();


	/**
	 * Static list of video ids whose images are being downloaded; DownloadVideoImageFile checks it
	 * before starting a download, and Init resets it to an empty list.
	 */
	public static  ArrayList downloadingVideoIds;
	
    // 免费视频课程idlist
	public  ArrayList freeVideoIDList;
    
	/**
	 * Lazily creates the one shared instance on the first call; Init must follow before any method
	 * that reads mParentContext.
	 */
	public static UpdateListMgr getInstance() {
		if (gUpdateListMgr == null) {
			gUpdateListMgr = new UpdateListMgr();		    
		}

		return gUpdateListMgr;
	}

	/**
	 * Init must run before the other methods because the stored context is needed for preferences
	 * and for starting services; it also seeds the free list with two fixed ids.
	 */
	public void Init(Context context) {
		mParentContext = context;
		downloadingVideoIds  = new ArrayList();
		
		freeVideoIDList   = new ArrayList();
		freeVideoIDList.add(11039);
		freeVideoIDList.add(10362);
		
		GetLocalVer();
	}
	public VersionInfo getSrvVer() {
		return mVersionInfo;
	}
	/**
	 * Missing keys fall back to "2.0.5" for the app and "1" for each content tag; CompareVersion
	 * treats "1" as nothing to fetch.
	 */
	public void GetLocalVer() {
		SharedPreferences sp = mParentContext.getSharedPreferences("Meten",
				Context.MODE_PRIVATE);
		mapOldVer.put("app", sp.getString("app", "2.0.5"));
		mapOldVer.put("homeadv", sp.getString("homeadv", "1"));
		mapOldVer.put("recommend", sp.getString("recommend", "1"));
		mapOldVer.put("daily", sp.getString("daily", "1"));
		mapOldVer.put("education", sp.getString("education", "1"));
		mapOldVer.put("business", sp.getString("business", "1"));
		mapOldVer.put("travel", sp.getString("travel", "1"));
		mapOldVer.put("workplace", sp.getString("workplace", "1"));
	}

	/**
	 * mVersionInfo is assigned before the comparisons because DownloadXmlFile reads each tag's URL
	 * from it; "app" is stored but not compared here, since it feeds only IsNeedUpgrade and
	 * getServerVersion.
	 */
	public void setVersion(String strXml) {
		XmlParse curParse = new XmlParse();
		InputStream in = StringUtils.getStringStream(strXml);
		mVersionInfo = (VersionInfo) curParse.getXmlObject(in,
				VersionInfo.class);
		mapNewVer.put("app", mVersionInfo.getAppandroid());
		mapNewVer.put("homeadv", mVersionInfo.getAdv());
		mapNewVer.put("recommend", mVersionInfo.getRecommend());
		mapNewVer.put("daily", mVersionInfo.getDaily());
		mapNewVer.put("education", mVersionInfo.getEducation());
		mapNewVer.put("business", mVersionInfo.getBusiness());
		mapNewVer.put("workplace", mVersionInfo.getWorkplace());
		mapNewVer.put("travel", mVersionInfo.getTravel());
		CompareVersion("homeadv");
		CompareVersion("recommend");
		CompareVersion("daily");
		CompareVersion("education");
		CompareVersion("business");
		CompareVersion("workplace");
		CompareVersion("travel");
	}
	public String getServerVersion()
	{
		return mapNewVer.get("app");
	}
	/**
	 * commit writes synchronously, so a later getVersion or GetLocalVer on the same preferences
	 * file sees the value at once.
	 */
	public void setVersionInfo(String tag, String strVer) {
		SharedPreferences sp = mParentContext.getSharedPreferences("Meten",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor oe = sp.edit();
		oe.putString(tag, strVer);
		oe.commit();
	}

	/**
	 * Returns "" for an absent tag, unlike GetLocalVer, which substitutes defaults.
	 */
	public String getVersion(String tag) {
		SharedPreferences sp = mParentContext.getSharedPreferences("Meten",
				Context.MODE_PRIVATE);
		String strVer = sp.getString(tag, "");
		return strVer;
	}
	
	public ArrayList getFreeVideoList() {
		
		return freeVideoIDList;
	}

	public String getAppDownloadUrl()
	{
		String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.norvarex&g_f=991653";
		return url;
	}
	
	/**
	 * Returns "" both before any setVersion call and when the server gave no or an empty iOS URL.
	 */
	public String getIosAppDownloadUrl() {
		if (mVersionInfo != null) {
			if (mVersionInfo.appiosurl == null||mVersionInfo.appiosurl.equals("") )
			{
				return "";	
			}
			return mVersionInfo.appiosurl;
		}
		return "";
	}

	/**
	 * Downloads only when the server version is non-empty, not "1", and differs from the local
	 * one; for example, local "1" and server "3" starts a download, while local "3" and server "3"
	 * does nothing.
	 */
	private void CompareVersion(String tag) {
		String NewVer = mapNewVer.get(tag);
		String OldVer = mapOldVer.get(tag);
		if (!NewVer.equals("") && !NewVer.equals("1") && !NewVer.equals(OldVer))
			DownloadXmlFile(tag);
	}

	// 返回是否需要升级
	public boolean IsNeedUpgrade() {
		
		// Compares major, then minor, then patch as integers, so server "2.0.10" against local
		// "2.0.5" gives true (10 > 5), and "2.1.0" against "2.0.5" gives true at the minor step.
		boolean bRet = false;
		String NewVer = mapNewVer.get("app");
		String OldVer = mapOldVer.get("app");
		if(NewVer == null|| OldVer == null)
		{
			return false;
		}
		// An empty server version means no upgrade; otherwise both strings must have at least
		// three dot-separated integer parts.
		if (!NewVer.equals("")) {
			String[] NewGroup = NewVer.split("\\.");
			String[] OldGroup = OldVer.split("\\.");
			int nNew1 = Integer.parseInt(NewGroup[0]);
			int nNew2 = Integer.parseInt(NewGroup[1]);
			int nNew3 = Integer.parseInt(NewGroup[2]);
			int nOld1 = Integer.parseInt(OldGroup[0]);
			int nOld2 = Integer.parseInt(OldGroup[1]);
			int nOld3 = Integer.parseInt(OldGroup[2]);
			if (nNew1 > nOld1) {
				bRet = true;
			} else if (nNew1 == nOld1) {
				if (nNew2 > nOld2) {
					bRet = true;
				} else if (nNew2 == nOld2) {
					if (nNew3 > nOld3) {
						bRet = true;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Reads the local homeadv.xml that DownloadReceiver copied into place and starts one image
	 * download for each AdvItem in it.
	 */
	public void downloadAdv() {
		XmlParse curParse = new XmlParse();
		InputStream in = FileUtils.getXMLInputStream("homeadv.xml",
				mParentContext);
		ArrayList<AdvItem> curList = (ArrayList<AdvItem>) curParse
				.getXmlList(in, AdvItem.class, "AdvItem");
		for (int i = 0; i < curList.size(); i++) {
			AdvItem curItem = curList.get(i);
			DownloadHomeAdvImageFile(curItem.getPicUrl(), curItem.getName());
		}
	}

	/**
	 * An unrecognised tag leaves the URL as ""; the file lands in the temp path as tag + ".xml",
	 * which DownloadReceiver later copies and maps back to the tag.
	 */
	public void DownloadXmlFile(String fileName) {
		String xmlUrl = "";
		if (fileName.equals("homeadv")) {
			xmlUrl = mVersionInfo.getAdvurl();
		} else if (fileName.equals("recommend")) {
			xmlUrl = mVersionInfo.getRecommendurl();
		} else if (fileName.equals("daily")) {
			xmlUrl = mVersionInfo.getDailyurl();
		} else if (fileName.equals("education")) {
			xmlUrl = mVersionInfo.getEducationurl();
		} else if (fileName.equals("business")) {
			xmlUrl = mVersionInfo.getBusinessurl();
		} else if (fileName.equals("workplace")) {
			xmlUrl = mVersionInfo.getWorkplaceurl();
		} else if (fileName.equals("travel")) {
			xmlUrl = mVersionInfo.getTravelurl();
		}

		Intent intent = new Intent(mParentContext, DownLoadFileService.class);
		intent.putExtra("url", xmlUrl);
		intent.putExtra("fileName", FileHelper.getTempPath() + fileName + ".xml");
		// Results are delivered through mHandler, which is bound to the looper of the thread that
		// created this manager.
		intent.putExtra("receiver", new DownloadReceiver(mHandler));
		mParentContext.startService(intent);
	}

	/**
	 * The name comes from the ad XML; if it resolves outside the res directory (for example
	 * "../x"), or if canonicalisation throws, no download is started.
	 */
	public void DownloadHomeAdvImageFile(String imageUrl, String filename) {
		try {
			String filePath = FileHelper.getBasePath() + "/res/" + filename + ".jpg";
			String resDir = new File(FileHelper.getBasePath() + "/res/").getCanonicalPath();
			if (!new File(filePath).getCanonicalPath().startsWith(resDir + File.separator))
				return;
			Intent intent = new Intent(mParentContext,
					DownLoadFileService.class);
			intent.putExtra("url", imageUrl);
			intent.putExtra("fileName", filePath);
			// No view is passed, and the Handler is bound to the calling thread's looper.
			intent.putExtra("receiver",
					new DownloadImageReceiver(new Handler(), null));
			mParentContext.startService(intent);
		} catch (IOException e) {
		}

	}
	/**
	 * When the download completes, hand receives MESSAGE_IMAGE_DOWNLOADED with view as obj and the
	 * file path under "filepath".
	 */
	public void DownloadVideoImageFile(String imageUrl, int videoid,Handler hand, ImageView view) {
		
		// 已在下载中的视频图片不重复下载
		if (downloadingVideoIds != null && downloadingVideoIds.contains(videoid))
			return;
		
		try {
			
			File dir =new  File(FileHelper.getBasePath() ,"/res/");
			dir.mkdirs();
			String filePath = dir.getPath() + videoid +".png";
			Intent intent = new Intent(mParentContext,
					DownLoadFileService.class);
			intent.putExtra("url", imageUrl);
			intent.putExtra("fileName", filePath);
			intent.putExtra("receiver",
					new DownloadImageReceiver(hand, view));
			mParentContext.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Turns the service's final progress report into a Handler message that carries the target
	 * view and the downloaded path.
	 */
	private class DownloadImageReceiver extends ResultReceiver {
		Handler theHandler;
		ImageView theView;
		public DownloadImageReceiver(Handler handle, ImageView view) {
			super(handle);
			theHandler = handle;
			theView = view;
		}

		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			if (resultCode == SystemConfigItem.UPDATE_PROGRESS) {
				int progress = resultData
						.getInt("progress");
				String filePathName = resultData
						.getString("fileName");
				// Intermediate progress reports are ignored; only 100 produces a message.
				if (progress == 100) {
					
					Message msg = Message.obtain();
					msg.what = MESSAGE_IMAGE_DOWNLOADED;
					msg.obj = theView;
					Bundle curBundle = new Bundle();
					curBundle.putString("filepath", filePathName);
					msg.setData(curBundle);
					theHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Finishes a content-XML update: it copies the temp file into place, refreshes whatever
	 * depends on it, and records the server version.
	 */
	private class DownloadReceiver extends ResultReceiver {
		public DownloadReceiver(Handler handle) {
			super(handle);
		}

		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			if (resultCode == SystemConfigItem.UPDATE_PROGRESS) {
				int progress = resultData
						.getInt("progress");
				String filePathName = resultData
						.getString("fileName");
				if (progress == 100) {
					String fileName = FileHelper.getFileName(filePathName);
					try {
						String tofile = FileHelper.getBasePath() + "/" + fileName;
						String tag = FileHelper.getFileNameNoFormat(filePathName);

						// Post-processing and recording the version happen only when the copy
						// returns 0; otherwise the stored version stays old, so the next
						// setVersion sees a mismatch and downloads again.
						if (FileHelper.CopySdcardFile(filePathName, tofile) == 0) {

							// daily, travel, education and workplace are reparsed as hot-course
							// indexes 0 to 3; business and homeadv are not reparsed here.
							if (tag.equals("daily")) {
								UserInfoMgr.getInstance().parseHotCourse(
										0,
										"daily.xml");
							} else if (tag.equals("travel")) {
								UserInfoMgr.getInstance().parseHotCourse(
										1,
										"travel.xml");
							}

							else if (tag.equals("education")) {
								UserInfoMgr.getInstance().parseHotCourse(
										2,
										"education.xml");
							}

							else if (tag.equals("workplace")) {
								UserInfoMgr.getInstance().parseHotCourse(
										3,
										"workplace.xml");

							} else if (tag.equals("recommend")) {
								Intent broadintent = new Intent(
										"com.norvarex.action.message.refreshHot");
								mParentContext.sendBroadcast(broadintent);
							}

							// The version is stored only after processing, taken from mapNewVer as
							// filled by the setVersion call that started this download.
							setVersionInfo(
									tag,
									mapNewVer
											.get(tag));
							// For homeadv the ad images are fetched only after the new ad list is
							// in place and its version is recorded.
							if (tag.equals("homeadv"))
								downloadAdv();
							
							

						}
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
