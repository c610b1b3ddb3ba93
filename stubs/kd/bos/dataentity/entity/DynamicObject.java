/*
 * Stand-in for the host platform: a data object, its values by property name regardless of case.
 * A name p.q reads q of the object that p references; p.id of a reference set to a bare id gives
 * that id. A query row holds its fields under their names as written, such as org.id.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObject {
	
	private final DynamicObjectType type;
	
	private final Map<String, Object> values = new HashMap<>(32);
	
	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}
	
	public DynamicObjectType getDataEntityType() {
		return type;
	}
	
	public void set(String name, Object value) {
		values.put(name.toLowerCase(), value);
	}
	
	public Object get(String name) {
		String key = name.toLowerCase();
		int dot = key.indexOf('.');
		if (values.containsKey(key) || dot < 0) {
			return values.get(key);
		}
		Object ref = get(key.substring(0, dot));
		if (ref instanceof DynamicObject) {
			return ((DynamicObject) ref).get(key.substring(dot + 1));
		}
		return "id".equals(key.substring(dot + 1)) ? ref : null;
	}
	
	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}
	
	public long getLong(String name) {
		Object value = get(name);
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getLong("id");
		}
		return value == null ? 0L : ((Number) value).longValue();
	}
	
	public int getInt(String name) {
		return (int) getLong(name);
	}
	
	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(get(name));
	}
	
	public Date getDate(String name) {
		return (Date) get(name);
	}
	
	public DynamicObject getDynamicObject(String name) {
		Object value = get(name);
		return value instanceof DynamicObject ? (DynamicObject) value : null;
	}
	
	/**
	 * The rows of an entry or multi-select property, created empty on first use; null when the
	 * type has no such property.
	 */
	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object value = get(name);
		if (value == null && type != null && type.getProperties().get(name) instanceof MulBasedataProp) {
			value = new DynamicObjectCollection(((MulBasedataProp) type.getProperties().get(name)).getDynamicCollectionItemPropertyType());
			set(name, value);
		}
		return (DynamicObjectCollection) value;
	}
}
