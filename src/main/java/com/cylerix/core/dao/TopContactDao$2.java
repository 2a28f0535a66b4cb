package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class TopContactDao$2 implements Callable<Integer> {

    public TopContactDao dao;
    public String  sql;

    /**
     * Always returns 0, because execSQL returns no row count.
     */
    @Override public Integer call() throws Exception {
        dao.getSQLiteDatabase().execSQL(sql);
        return 0;
    }
}
