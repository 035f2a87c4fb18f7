/*
 * A named list of VideoItems with names in three languages; getCount is the list size, and setList
 * replaces the list object itself rather than copying it.
 */
package com.norvarex.bean;

import java.util.ArrayList;

/** A named group of videos (a unit of a course, a recommended column). */
public class VideoGroup {
	public ArrayList<VideoItem> list = new ArrayList<VideoItem>();
	public String strName = "";
	public String strName_ja = "";
	public String strName_zh = "";

	public ArrayList<VideoItem> getList() {
		return list;
	}

	public void setList(ArrayList<VideoItem> list) {
		this.list = list;
	}

	public void addVideoItem(VideoItem item) {
		list.add(item);
	}

	public int getCount() {
		return list.size();
	}
}
