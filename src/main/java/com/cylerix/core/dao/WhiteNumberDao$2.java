package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class WhiteNumberDao$2 implements Callable<Integer> {

    public WhiteNumberDao dao;
    public String  sql;

    /**
     * execSQL gives no row count, so the result is always 0.
     */
    @Override public Integer call() throws Exception {
        dao.getSQLiteDatabase().execSQL(sql);
        return 0;
    }
}
