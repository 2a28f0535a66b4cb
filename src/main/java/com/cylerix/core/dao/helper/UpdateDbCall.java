package com.cylerix.core.dao.helper;

import com.cylerix.core.dao.BlackNumberDao;
import com.cylerix.core.dao.CallNameInfoDao;
import com.cylerix.core.dao.GuideNumberDao;
import com.cylerix.core.dao.MarkItemDao;
import com.cylerix.core.dao.NonTraceCallsDao;
import com.cylerix.core.dao.PostNumberDao;
import com.cylerix.core.dao.PrivateContactDao;
import com.cylerix.core.dao.TopContactDao;

/**
 * 通话相关 Dao 里面的表的升级语句都放这里 , array 中的 array 表示一步步的升级
 * 升级的 SQL 的顺序按照版本走
 * index i 对应从版本 i + 1 升级到版本 i + 2
 */
public class UpdateDbCall {
	
	/**
	 * Row i upgrades version i+1 to i+2, so these nine rows cover versions 1 to 10. New steps must
	 * be appended at the end. Reordering, inserting or removing rows shifts every index, and
	 * existing databases would then run the wrong statements.
	 */
	public static final String[][] SQL = {
		// 第一个升级 , BlackNumber 表增加 AddTime 字段
		{ "ALTER TABLE " + BlackNumberDao.TABLENAME + " ADD " + BlackNumberDao.Properties.AddTime.columnName + " INTEGER;" },
		
		// 第二个升级 , BlackNumber 增加一个字符串形式的 number
		{ "ALTER TABLE " + BlackNumberDao.TABLENAME + " ADD " + BlackNumberDao.Properties.StrNumber.columnName + " TEXT;" },
		
		// 第三个升级 , 增加通用不留痕记录表 , 和私密电话表
		{
			NonTraceCallsDao.createTableSql(true, NonTraceCallsDao.TABLENAME),
			NonTraceCallsDao.createIndexSql(true),
			PrivateContactDao.createTableSql(true, PrivateContactDao.TABLENAME),
			PrivateContactDao.createIndexSql(true)
		},
		
		// 增加一个 PostNumber 的表
		{
			PostNumberDao.createTableSql(true, PostNumberDao.TABLENAME),
			PostNumberDao.createIndexSql(true)
		},
		
		// MarkItem 增加了 2 个字段 : IsAreYouMark 和 AddMarkTime
		{
			"ALTER TABLE " + MarkItemDao.TABLENAME + " ADD " + MarkItemDao.Properties.IsAreYouMark.columnName + " INTEGER;",
			"ALTER TABLE " + MarkItemDao.TABLENAME + " ADD " + MarkItemDao.Properties.AddMarkTime.columnName  + " INTEGER;"
		},
		
		// 增加一个 GuideNumber 的表
		{
			GuideNumberDao.createTableSql(true, GuideNumberDao.TABLENAME),
			GuideNumberDao.createIndexSql(true)
		},
		
		// 增加一个置顶联系人信息表
		{
			TopContactDao.createTableSql(true, TopContactDao.TABLENAME),
			TopContactDao.createIndexSql(true)
		},
		
		// 增加话单名字匹配信息表
		{
			CallNameInfoDao.createTableSql(true, CallNameInfoDao.TABLENAME),
			CallNameInfoDao.createIndexSql(true)
		},
		
		// CallNameInfo 增加了一个查询时间的字段
		{
			"ALTER TABLE " + CallNameInfoDao.TABLENAME + " ADD " + CallNameInfoDao.Properties.QueryTime.columnName + " INTEGER;",
		},
			
	};
}
