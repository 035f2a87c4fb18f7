/*
 * A bean whose capitalised field names match the XML element names used by reflective parsing; the
 * getters return the fields directly.
 */
package com.norvarex.bean;

import java.util.ArrayList;

/** 课程, from the server's <CourseInfo>; list holds its dialogs where they are sent. */
public class CourseInfo {
	public String CourseId = "";
	public String CourseName = "";
	public String ProductName = "";
	/** "1" 学习中, "2" 已学习, other 未学习 */
	public String CourseStatus = "";
	public String CourseThumb = "";
	/**
	 * getList returns this same list rather than a copy, and parsing appends dialogs to it
	 * directly.
	 */
	public ArrayList<VideoItem> list = new ArrayList<VideoItem>();

	public ArrayList<VideoItem> getList() {
		return list;
	}

	public String getCourseId() {
		return CourseId;
	}

	public String getCourseName() {
		return CourseName;
	}

	public String getCourseStatus() {
		return CourseStatus;
	}

	public String getCourseThumb() {
		return CourseThumb;
	}
}
