package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class MarkTypeDao$2 implements Callable<Integer> {
    public MarkTypeDao dao;
    public String sql;
    @Override
    public Integer call() throws Exception {
        dao.getSQLiteDatabase().execSQL(sql);
        // execSQL yields no result, so this always returns 0, whatever the statement did.
        return 0;
    }
}
