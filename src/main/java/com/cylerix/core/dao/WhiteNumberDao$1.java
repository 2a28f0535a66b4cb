package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class WhiteNumberDao$1 implements Callable<Integer> {

    public WhiteNumberDao dao;
    public String whereClause;
    public ContentValues values;

    public String[] whereArgs;
    /**
     * Returns the number of rows updated. The ? marks in whereClause take whereArgs in order.
     */
    @Override public Integer call() throws Exception {
        String tablename = dao.getTablename();
        return dao.getSQLiteDatabase().update(tablename, values, whereClause, whereArgs);
    }
}
