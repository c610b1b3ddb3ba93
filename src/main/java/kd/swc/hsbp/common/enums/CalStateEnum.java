/*
 * A calculation state paired with its stored string code, read through getCode.
 */
package kd.swc.hsbp.common.enums;

/**
 * 核算状态
 */
public enum CalStateEnum {
	APPROVAL("8");
	
	private final String code;
	
	CalStateEnum(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
}
