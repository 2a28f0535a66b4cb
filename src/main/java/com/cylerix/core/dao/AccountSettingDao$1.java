package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class AccountSettingDao$1 implements Callable<Integer> {

    public  AccountSettingDao dao;
    public ContentValues values;
    public String whereClause;
    public String[] whereArgs;

    @Override
    public Integer call() throws Exception {
          // Returns the affected-row count from SQLiteDatabase.update on the table named by
          // dao.getTablename(). A null whereClause updates every row.
          int rawUpdatedRows = dao
                .getSQLiteDatabase()
                .update(dao.getTablename(), values,
                whereClause,
                whereArgs);

        return rawUpdatedRows;
    }

}
