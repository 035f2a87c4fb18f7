/*
 * Adapter contract that gives a page count and an icon resource for each index, looked up through
 * a database.
 */
package com.galteren.widget.pageIndicator;

import android.database.sqlite.SQLiteDatabase;

import com.galteren.data.db.ReflectionDB;

public interface IconPagerAdapter {
    public int getCount();
    
    int getIconResId(int index, ReflectionDB reflectionDB, SQLiteDatabase database);
}
