/*
 * Holds the rank values as text, with the numbers defaulting to "0".
 */
package com.norvarex.bean;

/** 排行 row; Integral and SpeakScore are decimal numbers. */
public class RankInfo {
	public String UserName = "";
	public String Integral = "0";
	public String SpeakScore = "0";
}
