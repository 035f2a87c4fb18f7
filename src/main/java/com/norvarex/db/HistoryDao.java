/*
 * Stores play history as rows of dialog id, play time in milliseconds, user id and a serialized
 * VideoItem text. A user id of 0 marks a play made without logging in. insert removes the earlier
 * row for the same dialog before adding the new one. The read methods map rows through assemble,
 * which also decodes the VideoItem. List and delete by user include the user-0 rows as well.
 */
package com.norvarex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvarex.api.StringUtils;
import com.norvarex.bean.HistoryInfo;
import com.norvarex.bean.VideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao extends BaseDao {
	public static final String TABLE_NAME = "historyinfo";
	
	public HistoryDao(SQLiteDatabase db) {
		super(db, TABLE_NAME, "id");
	}
	
	@Override
	protected Object assemble(Cursor c) {
		HistoryInfo cur = new HistoryInfo();
		assemble(cur, c);
		return cur;
	}
	
	/**
	 * The time column is read as a long, so 0 becomes a null timePlay through toDate.
	 */
	protected void assemble(HistoryInfo cur, Cursor c) {
		cur.dialogId = c.getInt(c.getColumnIndex("dialogid"));
		Long time = c.getLong(c.getColumnIndex("time"));
		cur.timePlay = toDate(time);
		cur.msginfo = c.getString(c.getColumnIndex("msginfo"));
		cur.userId = c.getInt(c.getColumnIndex("userid"));
		
		// curItem stays an empty VideoItem if decoding msginfo throws. It is replaced only when
		// decoding succeeds.
		cur.curItem = new VideoItem();
		try {
			cur.curItem = (VideoItem) StringUtils.obfromString(cur.msginfo);
		} catch (IOException e) {
		} catch (ClassNotFoundException e1) {
		}
	}

	// 保存播放记录
	private void save(String sql,HistoryInfo cur) {
		// The argument order must match the column list in insert: dialogid, time, userid,
		// msginfo.
		Object[] bindArgs = new Object[] { cur.dialogId, toDbTime(cur.timePlay), cur.userId, cur.msginfo };
		executeSQL(sql, bindArgs);
	}

	public void insert(HistoryInfo cur) {
		// For user 0, the delete matches on dialogid alone, which removes that dialog's rows for
		// every user. For a logged-in user, say user 7 and dialog 3, only rows where userid=7 and
		// dialogid=3 are removed before the insert.
		if (cur.userId == 0) {
			delete("dialogid", cur.dialogId);
		} else {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ").append(tableName);
			sql.append(" where userid =").append(cur.userId).append(" and dialogid =");
			sql.append(cur.dialogId);
			executeSQL(sql.toString());
		}
		String sql = "insert into "+tableName+" (dialogid, time,userid, msginfo) values(?,?,?,?)";
		save(sql, cur);
	}
	
	/** 取得所有播放记录列表 */
	public List<Object> GetHistoryList(int userId) {
		List<Object> listHis = new ArrayList<Object>();
		if (db != null) {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(tableName);
			// Anonymous rows are merged into every user's list. For example, userId 5 gets rows
			// with userid 0 or 5, newest first.
			sql.append(" where userid = 0 or userid = ").append(userId);
			sql.append(" order by ").append("time desc ");
			Cursor cursor = query(sql.toString(), new String[] {});
			while (cursor.moveToNext()) {
				listHis.add(assemble(cursor));
			}
			cursor.close();
		}

		return listHis;
	}
	
	/** 取得未登录播放记录列表 */
	public List<Object> getNoLoginHistoryList() {
		List<Object> listHis = new ArrayList<Object>();
		if (db != null) {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(tableName);
			sql.append(" where userid = 0 order by ").append("time desc ");
			Cursor cursor = query(sql.toString(), new String[] {});
			while (cursor.moveToNext()) {
				listHis.add(assemble(cursor));
			}
			cursor.close();
		}

		return listHis;
	}
	
	public int countNologin() {
		int count = 0;
			StringBuilder sql = new StringBuilder();
			sql.append("select count(*) c from ").append(tableName);
			sql.append(" where userid = 0 ");
			Cursor cursor = query(sql.toString(), new String[] {});
			// count(*) always returns exactly one row, so moveToFirst lands on it even when the
			// count is 0.
			cursor.moveToFirst();
			count = cursor.getInt(0);	
			cursor.close();
		return count;
	}
	
	/** 按用户删除观看记录 */
	public void deleteAll(int userId) {
		if (db != null) {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ").append(tableName);
			// Also removes the anonymous (userid 0) rows, not just the user's own.
			sql.append(" where userid = 0 or userid = ").append(userId);
			executeSQL(sql.toString());
		}
	}
	
	/** 删除未登录观看记录 */
	public void deleteNoLogin() {
		if (db != null) {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ").append(tableName);
			sql.append(" where userid = 0 ");
			executeSQL(sql.toString());
		}
	}
	
	/** 判断课程是否被观看过 */
	public boolean isWatched(int userId, int dialogId){
		StringBuilder sql = new StringBuilder();
		sql.append("select count(*) c from  ").append(tableName);
		sql.append(" where userid =").append(userId).append(" and dialogid =");
		sql.append(dialogId);
		Cursor cursor = query(sql.toString(), new String[] {});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count==0?false:true;
	}
}
