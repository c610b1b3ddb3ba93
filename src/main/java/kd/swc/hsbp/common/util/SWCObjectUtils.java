package kd.swc.hsbp.common.util;

/**
 * 对象工具类
 */
public class SWCObjectUtils {
	
	/**
	 * Whether the object is null or an empty text.
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null || "".equals(obj);
	}
}
