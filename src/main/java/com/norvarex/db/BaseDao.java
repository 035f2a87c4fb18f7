/*
 * Base for table access objects that share one SQLiteDatabase handle, a table name and a
 * primary-key column that defaults to "_id". Writes go through executeSQL, which checks that the
 * handle is open and writable and then swallows SQLException. Reads build cursors through query
 * and pass each row to the subclass's assemble. toDbTime and toDate convert between Date and epoch
 * milliseconds, with 0 standing for no date.
 */
package com.norvarex.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseDao {
	/** 表名称 */
	protected String tableName; 
	/** 数据库句柄  */
	protected SQLiteDatabase db = null;
	/** 主键列名称 */
	protected String pk = "_id";
	Object t = null;
	
	/** 构造方法 */
	public BaseDao(SQLiteDatabase db, String tableName){
		this.tableName = tableName;
		this.db = db;
	}
	
	public BaseDao(SQLiteDatabase db, String tableName, String pk){
		this(db,tableName);
		this.pk = pk;
	}
	
	/** 检测是否可用 */
	protected void checkAccessable(){  
		if(db == null){
			throw new RuntimeException(new NullPointerException("db is null"));
		}
		if(!db.isOpen()){
			throw new RuntimeException(new SQLiteException("db is already closed"));
		}
	}
	
	/** 检查是否可执行 */
	protected void checkProcessable(){  
		checkAccessable();  
		if(db.isReadOnly()){
			throw new RuntimeException(new SQLiteException("db is read only"));
		}
	}  
	
	/** 将对象组装成可以保存的对象 */
	protected abstract Object assemble(Cursor c);
	
	/**
	 * A null Date is stored as 0, and toDate turns 0 back into null. For example, a Date at 1500
	 * ms stores 1500 and reads back as the same instant.
	 */
	public static long toDbTime(Date oriDate){
		if(oriDate ==null){
			return 0;
		}
		return oriDate.getTime();
	}
	
	/** 数据库时间*/
	public static Date toDate(long oriTime){
		// A zero or negative stored time gives null, not a Date.
		if(oriTime >0){
			return new Date(oriTime);
		}
		return null;
	}
	
	public void executeSQL(String sql){
		if(db!= null){
			try{
				// checkProcessable throws RuntimeException, which this catch does not stop. Only
				// an SQLException from execSQL is silently dropped.
				checkProcessable();
				db.execSQL(sql);
			}catch (SQLException se) {
			}	
		}
	}  

	/** 根据列的名称及其值，删除表的某些记录 */
	public void delete(String column, Object columnValue){
		if(db!= null){
			StringBuffer sb = new StringBuffer();
			sb.append("delete from ").append(tableName);
			sb.append(" where ").append(column).append("=?");
			// The value is bound as its toString() text, so columnValue must not be null.
			Object[] bindArgs = new Object[]{columnValue.toString()};
			executeSQL(sb.toString(), bindArgs);
		}
	}
	
	/** 根据主键，删除表的某些记录 */
	public void delete(Serializable key){
		if(db!= null){
			StringBuffer sb = new StringBuffer();
			sb.append("delete from ").append(tableName);
			sb.append(" where ").append(pk).append("=?");
			Object[] bindArgs = new Object[]{key};
			executeSQL(sb.toString(), bindArgs);
		}
	}
	
	/** 根据主键，获取某个对象 */
	public Object get(Serializable pkValue){
		Object result = null;
		if(db!= null){
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(tableName);
			sb.append(" where ").append(pk).append("=?");
			String[] selectionArgs = new String[]{String.valueOf(pkValue)};
			Cursor cursor =query(sb.toString(), selectionArgs);
			// Only the first matching row is assembled. With no match, the result stays null.
			if(cursor.moveToNext()){
				result = assemble(cursor);
			}
			cursor.close();
		}
		return result;
	}
	
	/** 执行查询 */
	public Cursor query(String sql, String[] sel){
		Cursor cursor=null;
		if(db!= null){
			cursor = db.rawQuery(sql, sel);
		}
		return cursor;
	} 
	
	public void executeSQL(String sql, Object[] value){
		if(db!= null){
			try{
				checkProcessable();
				// A null argument array skips the statement without any error.
				if(value!=null){
					db.execSQL(sql, value);
				}
			}catch (SQLException se) {
			}	
		}
	}  
	
}
