/*
 * A pay state paired with its stored string code, read through getCode.
 */
package kd.swc.hsbp.common.enums;

/**
 * 发放状态
 */
public enum PayStateEnum {
	UNCREATE("0");
	
	private final String code;
	
	PayStateEnum(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
}
