/*
 * Stand-in for the host platform: the variables passed to an operation. The stand-in's operations
 * check no permissions, so the variables are not kept.
 */
package kd.bos.dataentity;

public class OperateOption {
	
	public static OperateOption create() {
		return new OperateOption();
	}
	
	public void setVariableValue(String name, String value) {
	}
}
