/*
 * A Serializable video bean: public fields and private URL fields are filled by reflection,
 * getTitle picks a title by locale, and FromPreview copies a PreviewItem.
 */
package com.norvarex.bean;

import android.content.Context;

import java.io.Serializable;

/** 视频, filled from <VideoItem> (element names = field names); stored serialized in the history. */
public class VideoItem implements Serializable {
	/**
	 * Kept at 1 so that serialized history entries still deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public String title = "";
	public String title_zh = "";
	public String title_ja = "";
	private String picUrl = "";
	private String videoUrl = "";
	/** 0 easy, 1 medium, 2 hard */
	public int level;
	/** category: 0 daily, 1 travel, 2 education, 3 workplace */
	public int nType;
	public int nTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setnTime(int nTime) {
		this.nTime = nTime;
	}

	/** The title in the context's language (zh, ja), else the English one. */
	public String getTitle(Context context) {
		String lang = context.getResources().getConfiguration().locale.getLanguage();
		String localized = lang.equals("zh") ? title_zh : lang.equals("ja") ? title_ja : title;
		// An empty localized title falls back to the English one; for example, a Japanese locale
		// with an empty title_ja returns title.
		return localized.length() > 0 ? localized : title;
	}

	/**
	 * nTime is not copied and keeps its current value.
	 */
	public void FromPreview(PreviewItem item) {
		id = item.id;
		title = item.title;
		title_zh = item.title_zh;
		title_ja = item.title_ja;
		picUrl = item.picUrl;
		videoUrl = item.videoUrl;
		level = item.level;
		nType = item.nType;
	}
}
