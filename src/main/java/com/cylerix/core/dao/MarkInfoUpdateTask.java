/*
 * Updates rows in dao's table with values where whereClause, with ? filled from whereArgs,
 * matches, and returns the number of rows changed. A null whereClause updates every row.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class MarkInfoUpdateTask implements Callable<Integer> {

    public MarkInfoDao dao;
    public String whereClause;
    public String[] whereArgs;
    public ContentValues values;

    @Override
    public Integer call() throws Exception {
        String tableName = dao.getTablename();
        return dao.getSQLiteDatabase().update(tableName, values, whereClause, whereArgs);
    }
}
