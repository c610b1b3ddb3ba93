/*
 * Reads calendar fields of a date and parses strict yyyy-MM-dd text; getYear and getMonth share
 * one helper that reads a field through a Calendar in the default time zone.
 */
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类
 */
public class SWCDateTimeUtils {
	
	public static int getYear(Date date) {
		return get(date, Calendar.YEAR);
	}
	
	/**
	 * The month, 1 to 12.
	 */
	public static int getMonth(Date date) {
		// Calendar months count from 0, so adding 1 maps January to 1.
		return get(date, Calendar.MONTH) + 1;
	}
	
	/**
	 * Parses a strict yyyy-MM-dd date.
	 */
	public static Date parseDate(String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects a date such as 2026-02-30 with a ParseException instead of
		// rolling it into March.
		format.setLenient(false);
		return format.parse(text);
	}
	
	private static int get(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}
}
