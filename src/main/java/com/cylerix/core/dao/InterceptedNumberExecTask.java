/*
 * Executes sql on dao's raw database and returns 0. Set both fields before call().
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class InterceptedNumberExecTask implements Callable<Integer> {
    public InterceptedNumberDao dao;
    public String sql;

    @Override
    public Integer call() throws Exception {
        dao.getSQLiteDatabase().execSQL(sql);
        return 0;
    }
}
