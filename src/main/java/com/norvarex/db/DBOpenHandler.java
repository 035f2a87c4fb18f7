/*
 * Opens the app database at schema version 10 and creates the history and progress tables. When
 * the stored version is lower, SQLiteOpenHelper calls onUpgrade, which acts only when the old
 * version is 1, by adding the progress table. Any other old version keeps its schema unchanged.
 */
package com.norvarex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 对象数据库创建 */
public class DBOpenHandler extends SQLiteOpenHelper {
	private static final int DB_VERSION = 10;
	private static final int DB_MIN_VERSION = 2;
	public static final String TABLE_NAME_HISTORYINFO = HistoryDao.TABLE_NAME;
	// 表历史记录
	private String CREATE_TABLE_HISTORY="CREATE TABLE IF NOT EXISTS "+TABLE_NAME_HISTORYINFO+"(id INTEGER primary key autoincrement, dialogid INTEGER, time VARCHAR(50), userid INTEGER, msginfo VARCHAR(500))";
	private String CREATE_TABLE_PROGRESSINFO="CREATE TABLE IF NOT EXISTS "+ProgressDao.TABLE_NAME+"(id INTEGER primary key autoincrement, dialogid INTEGER, watch VARCHAR(20), learn VARCHAR(20), speak  VARCHAR(20))";
	private String name = null;

	private String addTmpField(String sql) {
		return addTmpField(sql, DB_VERSION);
	}

	/** 添加临时字段 */
	private String addTmpField(String sql, int tmpCount) {
		for (int i = 1; i < tmpCount; i++) {
			String tmpStr = "field" + i + " NUMERIC";
			if (i < tmpCount - 1)
				tmpStr += ",";
			sql += tmpStr;
		}
		sql += ")";
		return sql;
	}

	public DBOpenHandler(Context context, String name) {
		// Passing DB_VERSION makes the helper call onCreate for a new file and onUpgrade when the
		// stored version is lower than 10.
		super(context, name, null, DB_VERSION);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** 第一次创建时调用该函数 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_HISTORY);
		db.execSQL(CREATE_TABLE_PROGRESSINFO);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		// This case equals 1, so only a version-1 database gains the progress table. IF NOT EXISTS
		// keeps the statement harmless if the table already exists.
		case DB_MIN_VERSION - 1:
			db.execSQL(CREATE_TABLE_PROGRESSINFO);
			break;
		default:
		}
	}
}
