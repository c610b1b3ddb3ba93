package kd.swc.hsas.common.utils;

/**
 * 公式工具类
 */
public class FormulaUtils {
	
	/**
	 * Whether the text is a plain decimal number, sign allowed, such as "-12.5".
	 */
	public static boolean isNumber(String text) {
		return text.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}
}
