package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class TopContactDao$1 implements Callable<Integer> {

    public TopContactDao dao;
    public String whereClause;
    public ContentValues values;

    public String[] whereArgs;
    /**
     * Returns how many rows were changed. whereArgs replace the ? marks in whereClause, in order.
     */
    @Override public Integer call() throws Exception {
        String tablename = dao.getTablename();
        return dao.getSQLiteDatabase().update(tablename, values, whereClause, whereArgs);
    }
}
