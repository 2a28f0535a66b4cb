package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class PostNumberDao$2 implements Callable<Integer> {

    public PostNumberDao dao;
    public String  sql;

    /**
     * execSQL gives no row count, so this always returns 0.
     */
    @Override public Integer call() throws Exception {
        dao.getSQLiteDatabase().execSQL(sql);
        return 0;
    }
}
