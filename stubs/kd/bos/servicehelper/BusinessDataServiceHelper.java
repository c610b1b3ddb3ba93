/*
 * Stand-in for the host platform: loads data objects and queries rows. A load returns whole
 * objects, each reference loaded as its target object and each entry with its rows; a query
 * returns flat rows of the fields asked for.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	
	/**
	 * Unlike the platform's method, which serves objects from a cache, this stub keeps no cache
	 * and runs a full load by id against the database on every call.
	 */
	public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
		DynamicObject[] objs = load(type.getName(), "id", new QFilter[]{new QFilter("id", "=", pk)}, null);
		return objs.length == 0 ? null : objs[0];
	}
	
	/**
	 * Loads whole objects; the fields asked for are not needed, since every property is loaded.
	 */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
		return select(type, "*", filters, orderBy, new ArrayList<>()).stream().map(row -> read(type, row)).toArray(DynamicObject[]::new);
	}
	
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
		String[] fields = selectFields.split(",");
		StringBuilder columns = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			columns.append(i == 0 ? "" : ",").append(type.getColumn(fields[i])).append(" c").append(i);
		}
		DynamicObjectCollection rows = new DynamicObjectCollection(type);
		for (Map<String, Object> row : select(type, columns.toString(), filters, orderBy, new ArrayList<>())) {
			DynamicObject obj = rows.addNew();
			for (int i = 0; i < fields.length; i++) {
				obj.set(fields[i].trim(), row.get("c" + i));
			}
		}
		return rows;
	}
	
	private static List<Map<String, Object>> select(DynamicObjectType type, String columns, QFilter[] filters, String orderBy, List<Object> params) {
		StringBuilder sql = new StringBuilder("select ").append(columns).append(" from ").append(type.getTable()).append(" where 1 = 1");
		for (QFilter filter : filters) {
			sql.append(" and ").append(filter.toSql(type, params));
		}
		if (orderBy != null) {
			String[] order = orderBy.trim().split("\\s+", 2);
			sql.append(" order by ").append(type.getColumn(order[0])).append(order.length > 1 ? " " + order[1] : "");
		}
		return DB.query(sql.toString(), params.toArray());
	}
	
	private static DynamicObject read(DynamicObjectType type, Map<String, Object> row) {
		DynamicObject obj = new DynamicObject(type);
		for (IDataEntityProperty prop : type.getProperties()) {
			Object value = row.get(prop.getColumn());
			if (prop instanceof MulBasedataProp) {
				DynamicObjectType itemType = ((MulBasedataProp) prop).getDynamicCollectionItemPropertyType();
				DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
				String sql = "select * from " + itemType.getTable() + " where fid = ? order by " + itemType.getKeyColumn();
				for (Map<String, Object> itemRow : DB.query(sql, row.get("fid"))) {
					rows.add(read(itemType, itemRow));
				}
			} else if (prop instanceof BasedataProp && value != null) {
				obj.set(prop.getName(), loadSingleFromCache(value, ((BasedataProp) prop).getDynamicComplexPropertyType()));
			} else {
				obj.set(prop.getName(), value);
			}
		}
		return obj;
	}
}
