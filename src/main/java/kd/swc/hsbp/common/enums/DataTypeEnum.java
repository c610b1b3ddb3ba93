package kd.swc.hsbp.common.enums;

/**
 * 数据类型, each the id of its hsbs_datatype record.
 */
public enum DataTypeEnum {
	STRING(1L),
	DATE(2L),
	NUMBERIC(3L),
	AMOUNT(4L);
	
	private final long dbId;
	
	DataTypeEnum(long dbId) {
		this.dbId = dbId;
	}
	
	public long getDbId() {
		return dbId;
	}
}
