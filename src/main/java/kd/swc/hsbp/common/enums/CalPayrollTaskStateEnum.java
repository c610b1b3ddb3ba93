/*
 * Payroll task states, each paired with the string code stored for it and returned by getCode.
 */
package kd.swc.hsbp.common.enums;

/**
 * 薪资核算任务状态
 */
public enum CalPayrollTaskStateEnum {
	AUDIT("2"),
	DISUSED("9");
	
	private final String code;
	
	CalPayrollTaskStateEnum(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
}
