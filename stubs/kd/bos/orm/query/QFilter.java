/*
 * Stand-in for the host platform: a query condition on a field (p or p.id), joined by and to
 * others.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class QFilter {
	
	private final String property;
	
	private final String cp;
	
	private final Object value;
	
	private final List<QFilter> nests = new ArrayList<>(4);
	
	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}
	
	public QFilter and(QFilter filter) {
		nests.add(filter);
		return this;
	}
	
	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}
	
	/**
	 * The SQL condition on the columns of the type; the values it binds are added to params.
	 */
	public String toSql(DynamicObjectType type, List<Object> params) {
		StringBuilder sql = new StringBuilder(type.getColumn(property));
		if ("in".equalsIgnoreCase(cp)) {
			Collection<?> values = (Collection<?>) value;
			sql.append(" in (").append(values.isEmpty() ? "null" : String.join(",", Collections.nCopies(values.size(), "?"))).append(')');
			params.addAll(values);
		} else {
			sql.append(' ').append(cp).append(" ?");
			params.add(value);
		}
		for (QFilter nest : nests) {
			sql.append(" and ").append(nest.toSql(type, params));
		}
		return sql.toString();
	}
}
