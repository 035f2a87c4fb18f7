/*
 * Every field is a string and empty by default, including the ids and scores.
 */
package com.norvarex.bean;

/** 学习进度, sent to the server by SetVideoStudyInfo. */
public class StudyInfo {
	public String strUserId = "";
	public String strDialogId = "";
	public String strWatchProgress = "";
	public String strLearnProgress = "";
	public String strSpeakScore = "";
	public String strSpeakProgress = "";
	public String fromSys = "";
}
