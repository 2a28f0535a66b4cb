/*
 * Applies versioned schema upgrades for the call, system and user databases. Each entry point
 * hands its own SQL table to executeUpgradeSql and only logs any exception that escapes it.
 */
package com.cylerix.core.dao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cylerix.core.utils.Logger;

/**
 * 升级数据库 , 修改的内容要在 UpdateDb*.SQL 中补上 , 不要覆盖或者删除
 */
public class DbUpdateHelper {

	/**
	 * 通话相关的 库升级
	 */
	public static void upgradeCallDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
		    executeUpgradeSql(db , oldVersion, newVersion , UpdateDbCall.SQL);
		} catch (Exception e) {
			Logger.d("alexchen : onUpgradeUser , " + e.getMessage());
		}
	}
	
	/**
	 * 系统相关的 库升级
	 */
	public static void upgradeSystemDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			executeUpgradeSql(db, oldVersion, newVersion, UpdateDbSystem.SQL);
		} catch (Exception e) {
			Logger.d("alexchen : onUpgradeSystem , " + e.getMessage());
		}
	}
	
	/**
	 * 用户相关的库升级
	 */
	public static void upgradeUserDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			executeUpgradeSql(db, oldVersion, newVersion, UpdateDbUser.SQL);
		} catch (Exception e) {
			Logger.d("alexchen : onUpgradeUser , " + e.getMessage());
		}
	}
	
	/**
	 * 通用的库升级方法 , 需要指定某个库的全部SQL , 不然没法决定数组的index
	 */
	public static final void executeUpgradeSql(SQLiteDatabase db, int oldVersion, int newVersion, String[][] sqlBody) {
		// 这里进行逐步升级
		for (int i = oldVersion - 1; i < newVersion - 1 ; i++) {
			// Step i takes version i+1 to i+2, so oldVersion 3 and newVersion 5 run sqlBody[2]
			// then sqlBody[3]. An index past the table's end throws, and that ends all later
			// steps.
			String[] sqls = sqlBody[i];
			for (String sql : sqls) {
				// 有可能某些行是空的
				if (TextUtils.isEmpty(sql))
					continue;
				
				// Each statement has its own try, so a failed statement is logged and the rest
				// still run.
				try {
					db.execSQL(sql);
				} catch (Exception e) {
					Logger.d("alexchen : update sql = " + sql + " , e:" + e.getMessage());
				}
			}
		}
	}
}
