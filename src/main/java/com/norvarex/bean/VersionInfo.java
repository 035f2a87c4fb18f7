/*
 * Holds version strings and download URLs. Four app fields are public, and the per-section version
 * and URL pairs are private with getters only, so those pairs can change only through reflection.
 */
package com.norvarex.bean;

/** 版本信息 from GetAppVersion: the app's version and each section file's version and URL. */
public class VersionInfo {
	/**
	 * Only appandroid has a getter; the other public app fields are read directly.
	 */
	public String appandroid = "";
	public String androiddesc = "";
	public String appandroidurl = "";
	public String appiosurl = "";
	/**
	 * The sections adv, recommend, daily, education, business, workplace and travel each have a
	 * version string and a matching url string, all empty until set.
	 */
	private String adv = "";
	private String advurl = "";
	private String recommend = "";
	private String recommendurl = "";
	private String daily = "";
	private String dailyurl = "";
	private String education = "";
	private String educationurl = "";
	private String business = "";
	private String businessurl = "";
	private String workplace = "";
	private String workplaceurl = "";
	private String travel = "";
	private String travelurl = "";

	public String getAppandroid() {
		return appandroid;
	}

	public String getAdv() {
		return adv;
	}

	public String getAdvurl() {
		return advurl;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getRecommendurl() {
		return recommendurl;
	}

	public String getDaily() {
		return daily;
	}

	public String getDailyurl() {
		return dailyurl;
	}

	public String getEducation() {
		return education;
	}

	public String getEducationurl() {
		return educationurl;
	}

	public String getBusiness() {
		return business;
	}

	public String getBusinessurl() {
		return businessurl;
	}

	public String getWorkplace() {
		return workplace;
	}

	public String getWorkplaceurl() {
		return workplaceurl;
	}

	public String getTravel() {
		return travel;
	}

	public String getTravelurl() {
		return travelurl;
	}
}
