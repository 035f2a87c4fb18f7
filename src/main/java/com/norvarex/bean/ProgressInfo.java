/*
 * A plain row record; the three progress values are kept as strings and are empty by default.
 */
package com.norvarex.bean;

/** One row of progressinfo: the galteren progress of a dialog's watch, learn and speak activities. */
public class ProgressInfo {
	public int dialogId;
	public String strProgressWatch = "";
	public String strProgressLearn = "";
	public String strProgressSpeak = "";
}
