package kd.swc.hsbp.common.util;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * 日期工具类
 */
public class SWCDateUtils {
	
	/**
	 * Whether both dates fall on the same day.
	 */
	public static boolean isEqual(Date date1, Date date2) {
		return DateUtils.isSameDay(date1, date2);
	}
}
