/*
 * Exercises the DBHelper singleton on Robolectric's database: history rows, progress rows, and a
 * write after the database has been closed. Before each test the helper is closed and initialised
 * again with the application context. restart repeats this in the middle of a test, so the
 * assertions read back what was stored rather than what an open connection still holds.
 */
package com.norvarex.db;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvarex.api.StringUtils;
import com.norvarex.bean.HistoryInfo;
import com.norvarex.bean.ProgressInfo;
import com.norvarex.bean.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	/**
	 * One instance is shared by every test in the process, so each test relies on open() to reset
	 * it.
	 */
	private DBHelper db = DBHelper.getInstance();

	@Before
	public void open() {
		// CloseDB comes before Init so that a connection left open by an earlier test on the
		// shared singleton does not carry over.
		db.CloseDB();
		db.Init(RuntimeEnvironment.getApplication());
	}

	/** A new run: the helper reopens the same database file. */
	private void restart() {
		db.CloseDB();
		db.Init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void historyKeepsThePlayedVideo() throws Exception {
		VideoItem item = new VideoItem();
		item.setId(10363);
		item.title = "Asking the Way";
		item.title_zh = "问路";
		item.title_ja = "Asking the Way";
		item.setPicUrl("https://localhost:8765/media/dialog-10363.jpg");
		item.setVideoUrl("出国旅游");
		item.level = 1;
		item.nType = 1;
		HistoryInfo info = new HistoryInfo();
		info.curItem = item;
		info.dialogId = item.getId();
		info.timePlay = new Date(1400000000000L);
		// msginfo carries the item serialised by StringUtils.obtoString. The second row below is
		// saved without it.
		info.msginfo = StringUtils.obtoString(item);
		db.InsertHistory(info);
		HistoryInfo broken = new HistoryInfo();
		broken.dialogId = 10364;
		broken.timePlay = new Date(1300000000000L);
		db.InsertHistory(broken);
		restart();

		List<?> list = db.getNoLoginHistoryList();
		// Both rows come back: the first with its fields intact, and the second even though it has
		// neither curItem nor msginfo.
		assertEquals(2, list.size());
		VideoItem back = ((HistoryInfo) list.get(0)).curItem;
		assertEquals(10363, back.getId());
		assertEquals(item.title + item.title_zh + item.title_ja, back.title + back.title_zh + back.title_ja);
		assertEquals(item.getPicUrl(), back.getPicUrl());
		assertEquals(item.getVideoUrl(), back.getVideoUrl());
		assertEquals(1, back.level);
		assertEquals(1, back.nType);
		assertEquals(new Date(1400000000000L), ((HistoryInfo) list.get(0)).timePlay);
		// The row saved without msginfo still reads back with a curItem, whose id is 0.
		assertEquals(0, ((HistoryInfo) list.get(1)).curItem.getId());
	}

	@Test
	public void progressRowsRoundTrip() {
		db.InsertProgress(progress(10362, "0", "", ""));
		// This second row for 10362 replaces the first, so the map keeps one entry per dialogId
		// holding the later values.
		db.InsertProgress(progress(10362, "COMPLETE", "0.5", "B"));
		db.InsertProgress(progress(11039, "COMPLETE", "", ""));
		restart();

		HashMap<Integer, ProgressInfo> map = db.getProgressList();
		assertEquals(2, map.size());
		ProgressInfo p = map.get(10362);
		assertEquals("COMPLETE|0.5|B", p.strProgressWatch + "|" + p.strProgressLearn + "|" + p.strProgressSpeak);
		assertEquals("COMPLETE", map.get(11039).strProgressWatch);
	}

	@Test
	public void historyWritesAndReadsAfterTheDatabaseIsReopened() {
		// The row is written after CloseDB and then GetUserDB without Init, so a count of 1 shows
		// that GetUserDB alone reopens a usable database.
		db.deleteNologinHistory();
		db.CloseDB();
		db.GetUserDB();
		HistoryInfo info = new HistoryInfo();
		info.dialogId = 10362;
		db.InsertHistory(info);
		assertEquals(1, db.countNologin());
	}

	/**
	 * Builds a progress row with the three progress strings for one dialogId.
	 */
	private static ProgressInfo progress(int id, String watch, String learn, String speak) {
		ProgressInfo p = new ProgressInfo();
		p.dialogId = id;
		p.strProgressWatch = watch;
		p.strProgressLearn = learn;
		p.strProgressSpeak = speak;
		return p;
	}
}
