package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class PostNumberDao$1 implements Callable<Integer> {

    public PostNumberDao dao;
    public String whereClause;
    public ContentValues values;

    public String[] whereArgs;
    /**
     * Returns the number of rows changed. whereArgs fill the ? marks in whereClause, in order.
     */
    @Override public Integer call() throws Exception {
        String tablename = dao.getTablename();
        return dao.getSQLiteDatabase().update(tablename, values, whereClause, whereArgs);
    }
}
