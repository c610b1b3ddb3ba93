/*
 * Treats only null as empty; empty strings or collections count as present.
 */
package kd.swc.hsbp.common.util;

/**
 * 对象工具类
 */
public class SWCObjectUtils {
	
	public static boolean isEmpty(Object obj) {
		return obj == null;
	}
}
