/*
 * Executes sql on dao's raw database and returns 0. dao and sql must be set before call().
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class MarkInfoExecTask implements Callable<Integer> {
    public MarkInfoDao dao;
    public String sql;

    @Override
    public Integer call() throws Exception {
        dao.getSQLiteDatabase().execSQL(sql);
        return 0;
    }
}
