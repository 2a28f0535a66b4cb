package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class NonTraceCallsDao$1 implements Callable<Integer> {
    public NonTraceCallsDao dao;
    public String whereClause;
    public ContentValues values;
    public String[] whereArgs;

    @Override
    public Integer call() throws Exception {
        String bakTable = dao.getTablename();

        // Returns the number of rows changed in the table named by dao.getTablename(), or 0 when whereClause
        // matches nothing.
        return dao.getSQLiteDatabase().update(bakTable, values, whereClause, whereArgs);
    }
}
