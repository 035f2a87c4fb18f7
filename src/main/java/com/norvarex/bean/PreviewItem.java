/*
 * A public-field record whose names mirror VideoItem's, which lets VideoItem.FromPreview copy it
 * field by field.
 */
package com.norvarex.bean;

/** 预习任务 item, read from <VideoItem> elements and copied into a VideoItem. */
public class PreviewItem {
	public int id;
	public String title = "";
	public String title_zh = "";
	public String title_ja = "";
	public String picUrl = "";
	public String videoUrl = "";
	public int level;
	public int nType;
}
