package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 薪资数据服务类: loads whole objects or queries flat rows of one entity.
 */
public class SWCDataServiceHelper {
	
	private final String entityName;
	
	public SWCDataServiceHelper(String entityName) {
		this.entityName = entityName;
	}
	
	public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
		return this.load("id", filters);
	}
	
	public DynamicObject[] load(String fields, QFilter[] filters) {
		return BusinessDataServiceHelper.load(entityName, fields, filters, null);
	}
	
	public DynamicObject loadOne(String fields, QFilter[] filters) {
		return this.loadOne(fields, filters, null);
	}
	
	/**
	 * The first object in the given order, or null when nothing matches.
	 */
	public DynamicObject loadOne(String fields, QFilter[] filters, String orderBy) {
		DynamicObject[] objs = BusinessDataServiceHelper.load(entityName, fields, filters, orderBy);
		return objs.length == 0 ? null : objs[0];
	}
	
	public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
		return this.queryOriginalOne(fields, filters, null);
	}
	
	/**
	 * The first row in the given order, or null when nothing matches.
	 */
	public DynamicObject queryOriginalOne(String fields, QFilter[] filters, String orderBy) {
		DynamicObjectCollection rows = this.queryColl(fields, filters, orderBy);
		return rows.isEmpty() ? null : rows.get(0);
	}
	
	public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
		return this.queryColl(fields, filters, null);
	}
	
	/**
	 * Rows keyed by the field names as written, such as org.id.
	 */
	public DynamicObjectCollection queryColl(String fields, QFilter[] filters, String orderBy) {
		return BusinessDataServiceHelper.query(entityName, fields, filters, orderBy);
	}
}
