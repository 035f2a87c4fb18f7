/*
 * A process-wide singleton that owns the writable "echistory" database and the history and
 * progress DAOs bound to it. Init must run before the data methods, because the DAOs are only
 * created in GetUserDB. Every data method simply delegates to one of the two DAOs.
 */
package com.norvarex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvarex.bean.HistoryInfo;
import com.norvarex.bean.ProgressInfo;

import java.util.HashMap;
import java.util.List;

public class DBHelper {
	public SQLiteDatabase mUserdb = null;
	public Context mMainContext;
	private static DBHelper helper = null;
	private HistoryDao mHistoryDao = null;
	private ProgressDao mProgressDao = null;
	
	public static DBHelper getInstance() {
		if (helper == null) {
			helper = new DBHelper();
		}
		return helper;
	}
	
	public void Init(Context context){
		mMainContext = context;
		GetUserDB();
	}
	
	/** 创建数据库 */
	public void GetUserDB() {
		// Also reopens after CloseDB, because a closed handle reports isOpen() as false.
		if (mUserdb == null || !mUserdb.isOpen()) {
			String dbName = "echistory";
			mUserdb = new DBOpenHandler(mMainContext, dbName).getWritableDatabase();
			// Each DAO keeps the handle, so a reopened database gets new DAOs.
			mHistoryDao = new HistoryDao(mUserdb);
			mProgressDao = new ProgressDao(mUserdb);
		}
	}
	
	/** 关闭数据库 */
	public void CloseDB() {
		// Only the handle is closed. The DAOs keep pointing at it until GetUserDB runs again, and
		// their writes fail the open check in the meantime.
		if (mUserdb!= null&&mUserdb.isOpen()){
			mUserdb.close();
		}
	}
	
	public void InsertHistory(HistoryInfo oriInfo){
		mHistoryDao.insert(oriInfo);
	}
	
	public List getNoLoginHistoryList() {
		return mHistoryDao.getNoLoginHistoryList();
	}
	
	public int countNologin() {
		return mHistoryDao.countNologin();
	}
	
	public List getHistoryList(int userId){
		return mHistoryDao.GetHistoryList(userId);
	}

	public void deleteAllHistory(int userId){
		mHistoryDao.deleteAll(userId);
	}
	
	public void deleteNologinHistory(){
		mHistoryDao.deleteNoLogin();
	}
	
	public void InsertProgress(ProgressInfo oriInfo){
		mProgressDao.insert(oriInfo);
	}
	
	public HashMap<Integer, ProgressInfo> getProgressList() {
		return mProgressDao.GetProgressList();
	}
	
	public boolean isWatched(int userId, int dialogId){
		return mHistoryDao.isWatched(userId, dialogId);
	}
}
