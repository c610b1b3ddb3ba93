/*
 * Passes an SQL update, its route and parameters straight to DB.update and returns its int result.
 */
package kd.swc.hsbp.common.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 数据库工具类
 */
public class SWCDbUtil {
	
	public static int update(DBRoute dbRoute, String sql, Object[] params) {
		return DB.update(dbRoute, sql, params);
	}
}
