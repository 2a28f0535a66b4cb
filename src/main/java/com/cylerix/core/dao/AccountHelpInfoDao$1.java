package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

/**
 * All four fields must be set before call(). A null whereClause updates every row.
 */
public class AccountHelpInfoDao$1 implements Callable<Integer>{ 
		public AccountHelpInfoDao dao;
		public String whereClause;
		public ContentValues values;
		public String[] whereArgs;
        @Override
        public Integer call() throws Exception {
        	String tableName = dao.getTablename();
           // Returns the number of rows changed.
           return dao.sqliteDb().update(tableName, values, whereClause, whereArgs);
        }
}
