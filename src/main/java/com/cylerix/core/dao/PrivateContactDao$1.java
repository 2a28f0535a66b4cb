package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class PrivateContactDao$1 implements Callable<Integer> {

    public PrivateContactDao dao;
    public String whereClause;
    public ContentValues values;

    public String[] whereArgs;
    /**
     * Returns the number of rows updated. Each ? in whereClause takes the next entry of whereArgs.
     */
    @Override public Integer call() throws Exception {
        String tablename = dao.getTablename();
        return dao.getSQLiteDatabase().update(tablename, values, whereClause, whereArgs);
    }
}
