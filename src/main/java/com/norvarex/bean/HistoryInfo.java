/*
 * A plain record with public fields; timePlay and curItem start null, and msginfo starts empty.
 */
package com.norvarex.bean;

import java.util.Date;

/** One row of historyinfo; msginfo holds curItem serialized by StringUtils.obtoString. */
public class HistoryInfo {
	public VideoItem curItem;
	public int dialogId;
	public Date timePlay;
	public int userId;
	public String msginfo = "";
}
