/*
 * Null-tolerant string checks delegating to commons-lang: isEmpty holds for null or zero-length
 * text, so blank text counts as not empty, and equals treats two nulls as equal.
 */
package kd.swc.hsbp.common.util;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具类
 */
public class SWCStringUtils {
	
	public static boolean isEmpty(String text) {
		return StringUtils.isEmpty(text);
	}
	
	public static boolean isNotEmpty(String text) {
		return StringUtils.isNotEmpty(text);
	}
	
	public static boolean equals(String text1, String text2) {
		return StringUtils.equals(text1, text2);
	}
}
