/*
 * Turns a long press on a video list item into a share dialog. The listener keeps the list it was
 * given and checks the pressed position against it. It then fills a one-key share dialog with the
 * video's Chinese title, the Android download link and, when one is set, the iOS link.
 */
package com.norvarex.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norvarex.R;
import com.norvarex.bean.VideoItem;

import java.util.ArrayList;

public class MyOnLongClickListener implements AdapterView.OnItemLongClickListener  {
	private ArrayList<VideoItem> mItems;
	private Context mParentContext;
	
	MyOnLongClickListener(Context context, ArrayList<VideoItem> curList){
		mParentContext = context;
		mItems = curList;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
		// An out-of-range position is consumed without sharing, so no other long-click handling
		// runs for it.
		if (position < 0 || position >= mItems.size()){
			return true;
		}
		VideoItem curItem = mItems.get(position);
		
		showShare(false, null, curItem);
		
		return true;
	}
	
	private void showShare(boolean silent, String platform, VideoItem item) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, mParentContext.getString(R.string.app_name));
		oks.setTitle("示例课堂");
		oks.setTitleUrl("http://www.sample-site.example");
		String strShare = "我在示例课堂发现了一个很不错的英语视频:"+item.title_zh+" android版本下载链接：";
		strShare += UpdateListMgr.getInstance().getAppDownloadUrl();
		String strIosUrl = UpdateListMgr.getInstance().getIosAppDownloadUrl();
		// An empty iOS URL means the iOS part is left out, so the text then ends with the Android
		// link.
		if ( strIosUrl.length() != 0)
			strShare += " ios版本下载链接："+strIosUrl;
		oks.setText(strShare);
		oks.setComment(mParentContext.getString(R.string.share));
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setShareContentCustomizeCallback(new MyShareContentCustomize());
		oks.show(mParentContext);
	}
}
