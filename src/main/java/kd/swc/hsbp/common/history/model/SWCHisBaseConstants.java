package kd.swc.hsbp.common.history.model;

import java.util.Arrays;
import java.util.List;

/**
 * 历史模型常量
 */
public class SWCHisBaseConstants {
	
	/**
	 * The data statuses of versions that are or were in force: 1 effective, 2 expired.
	 */
	public static List<String> getValidStatus() {
		return Arrays.asList("1", "2");
	}
}
