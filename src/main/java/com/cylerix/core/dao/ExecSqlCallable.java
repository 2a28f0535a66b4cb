/*
 * Runs the statement in sql on dao's SQLiteDatabase when called, returning 0; both fields must be
 * set first.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class ExecSqlCallable implements Callable<Integer> {

    public AccountInfoDao dao;

    public String sql;

    @Override
    public Integer call() throws Exception {
        dao.getSQLiteDatabase().execSQL(sql);
        return 0;
    }
}
