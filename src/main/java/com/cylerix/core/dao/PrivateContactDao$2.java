package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class PrivateContactDao$2 implements Callable<Integer> {

    public PrivateContactDao dao;
    public String  sql;

    /**
     * The result is always 0, because execSQL reports nothing back.
     */
    @Override public Integer call() throws Exception {
        dao.getSQLiteDatabase().execSQL(sql);
        return 0;
    }
}
