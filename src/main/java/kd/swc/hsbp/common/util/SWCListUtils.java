/*
 * Tests a list for emptiness through commons-collections, counting null as empty.
 */
package kd.swc.hsbp.common.util;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 列表工具类
 */
public class SWCListUtils {
	
	public static boolean isEmpty(List<?> list) {
		return CollectionUtils.isEmpty(list);
	}
}
