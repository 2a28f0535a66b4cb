package com.cylerix.core.dao;

import java.util.concurrent.Callable;

/**
 * Runs one SQL statement through execSQL. It always returns 0, never a row count.
 */
public class GuideNumberDao$2 implements Callable<Integer> {
	public GuideNumberDao dao;
	public String sql;

	@Override
	public Integer call() throws Exception {
		dao.getSQLiteDatabase().execSQL(sql);
		return 0;
	}
}
