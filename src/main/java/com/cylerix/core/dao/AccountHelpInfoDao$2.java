package com.cylerix.core.dao;

import java.util.concurrent.Callable;

/**
 * dao and sql must be set before call().
 */
public class AccountHelpInfoDao$2 implements Callable<Integer>{ 
		public AccountHelpInfoDao dao;
		public String sql;
        @Override
        public Integer call() throws Exception {
        	// execSQL reports no row count, so call() always returns 0 whatever the statement did.
        	dao.sqliteDb().execSQL(sql);
            return 0;
        }
}
