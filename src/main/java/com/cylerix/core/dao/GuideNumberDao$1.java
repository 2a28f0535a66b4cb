package com.cylerix.core.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

/**
 * Runs a raw UPDATE on the DAO's table and returns the number of rows changed. All fields must be
 * set before call(). Session caches do not see these changes.
 */
public class GuideNumberDao$1 implements Callable<Integer> {
	public GuideNumberDao dao;
	public String whereClause;
	public String[] whereArgs;
	public ContentValues values;

	@Override
	public Integer call() throws Exception {
		String tableName = dao.getTablename();
		SQLiteDatabase db = dao.getSQLiteDatabase();
		return db.update(tableName, values, whereClause, whereArgs);
	}
}
