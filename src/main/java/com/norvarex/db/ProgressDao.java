/*
 * Stores watch, learn and speak progress strings, one row per dialog id, with no user column.
 * insert deletes the dialog's earlier row and then adds the new one. GetProgressList loads every
 * row into a map keyed by dialog id, which callers use for lookups.
 */
package com.norvarex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvarex.bean.ProgressInfo;

import java.util.HashMap;

public class ProgressDao extends BaseDao {
	public static final String TABLE_NAME = "progressinfo";
	
	public ProgressDao(SQLiteDatabase db) {
		super(db, TABLE_NAME, "id");
	}
	
	@Override
	protected Object assemble(Cursor c) {
		ProgressInfo cur = new ProgressInfo();
		assemble(cur, c);
		return cur;
	}
	
	protected void assemble(ProgressInfo cur, Cursor c) {
		cur.dialogId = c.getInt(c.getColumnIndex("dialogid"));
		cur.strProgressWatch = c.getString(c.getColumnIndex("watch"));
		cur.strProgressLearn = c.getString(c.getColumnIndex("learn"));
		cur.strProgressSpeak = c.getString(c.getColumnIndex("speak"));
	}

	private void save(String sql,ProgressInfo cur) {
		Object[] bindArgs = new Object[] { cur.dialogId, cur.strProgressWatch, cur.strProgressLearn, cur.strProgressSpeak };
		executeSQL(sql, bindArgs);
	}

	public void insert(ProgressInfo cur) {
		// Deleting first keeps a single row for each dialogid, so the map built in GetProgressList
		// loses nothing.
		delete("dialogid", cur.dialogId);
		String sql = "insert into "+tableName+" (dialogid, watch, learn, speak) values(?,?,?,?)";
		save(sql, cur);
	}
	
	/** 取得所有进度列表 */
	public HashMap<Integer, ProgressInfo> GetProgressList() {
		HashMap<Integer, ProgressInfo> mapProgress = new HashMap<Integer, ProgressInfo>();
		if (db != null) {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(tableName);
			sql.append(" ");
			Cursor cursor = query(sql.toString(), new String[] {});
			
			// If two rows share a dialogId, put keeps the one read last.
			while (cursor.moveToNext()) {
				ProgressInfo curInfo = (ProgressInfo)assemble(cursor);
				mapProgress.put(curInfo.dialogId, curInfo);
			}
			cursor.close();
		}

		return mapProgress;
	}

}
