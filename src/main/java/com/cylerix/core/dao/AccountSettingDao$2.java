package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class AccountSettingDao$2 implements Callable<Integer> {
    public String sql;
    public AccountSettingDao dao;
    @Override
    public Integer call() throws Exception {
        // execSQL reports no result, so this always returns 0 whatever the statement changed.
        dao.getSQLiteDatabase().execSQL(sql);
        return 0;
    }

}
