/*
 * Runs SQLiteDatabase.update on the table that dao.getTablename() reports when called, returning
 * the number of rows affected; dao and values must be set first.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class UpdateCallable implements Callable<Integer> {
    public AccountInfoDao dao;
    public ContentValues values;
    public String whereClause;
    public String[] whereArgs;

    @Override
    public Integer call() throws Exception {
        String tableName = dao.getTablename();
        int result = dao.getSQLiteDatabase().update(tableName, values, whereClause, whereArgs);
        return result;
    }
}
