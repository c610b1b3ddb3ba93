package kd.swc.hsas.business.importtaskguide.utils;

import java.util.Date;

import kd.bos.orm.query.QFilter;

/**
 * 导入任务工具类
 */
public class ImportTaskUtils {
	
	/**
	 * Versions in force over the range: starting on or before its end and ending on or after its
	 * start.
	 */
	public static QFilter getDateFilter(Date startDate, Date endDate) {
		return new QFilter("bsed", "<=", endDate).and("bsled", ">=", startDate);
	}
}
