package kd.swc.hsbp.business.historynew;

import kd.bos.orm.query.QFilter;

/**
 * 历史模型基础资料工具类: a history-model record keeps one current row, whose id is the boid, and
 * its version rows.
 */
public class BaseDataHisHelper {
	
	/**
	 * Restricts the filter to version rows.
	 */
	public static void addHisVerFilter(QFilter filter) {
		filter.and("iscurrentversion", "=", "0");
	}
	
	/**
	 * A filter on current rows.
	 */
	public static QFilter getHisCurrFilter() {
		return new QFilter("iscurrentversion", "=", "1");
	}
}
