package com.cylerix.core.dao.helper;

/**
 * 系统相关 Dao 里面的表的升级语句都放这里 , array 中的 array 表示一步步的升级
 * 升级的 SQL 的顺序按照版本走 , 目前没有升级语句
 */
public class UpdateDbSystem {
	
	/**
	 * One empty step, so going from version 1 to 2 runs nothing. Later steps must be appended.
	 */
	public static final String[][] SQL = {
		new String[] { }
	};
}
