/*
 * Stand-in for the host platform: an entity's metadata, read from the schema. Entity x is table
 * t_x; column fid is property id and column fp property p, but a column fpid that references a
 * table is the reference p (in a multi-select row, fbasedataid keeps its name). A table whose fid
 * references this one is the entry or multi-select property of its entity name, keyed by
 * fentryid or fpkid.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObjectType {
	
	private final String name;
	
	private String keyColumn = "fid";
	
	private final Properties properties = new Properties();
	
	public DynamicObjectType(String name) {
		this.name = name;
		String table = getTable().toUpperCase();
		try {
			DatabaseMetaData meta = DB.getConnection().getMetaData();
			Map<String, String> targets = new HashMap<>(16);
			try (ResultSet rs = meta.getImportedKeys(null, null, table)) {
				while (rs.next()) {
					targets.put(rs.getString("FKCOLUMN_NAME").toLowerCase(), rs.getString("PKTABLE_NAME").toLowerCase().substring(2));
				}
			}
			try (ResultSet rs = meta.getColumns(null, null, table, null)) {
				while (rs.next()) {
					String column = rs.getString("COLUMN_NAME").toLowerCase();
					String target = targets.get(column);
					if ("fentryid".equals(column) || "fpkid".equals(column)) {
						keyColumn = column;
						properties.add(new IDataEntityProperty("id", column));
					} else if (target == null) {
						properties.add(new IDataEntityProperty(column.substring(1), column));
					} else if (!"fid".equals(column)) {
						String propName = "fbasedataid".equals(column) ? column : column.substring(1, column.length() - 2);
						properties.add(new BasedataProp(propName, column, target));
					}
				}
			}
			try (ResultSet rs = meta.getExportedKeys(null, null, table)) {
				while (rs.next()) {
					if ("FID".equals(rs.getString("FKCOLUMN_NAME"))) {
						String child = rs.getString("FKTABLE_NAME").toLowerCase().substring(2);
						properties.add(new MulBasedataProp(child, new DynamicObjectType(child)));
					}
				}
			}
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getTable() {
		return "t_" + name;
	}
	
	/**
	 * The primary key column: fid, or fentryid and fpkid in child tables.
	 */
	public String getKeyColumn() {
		return keyColumn;
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	public Object createInstance() {
		return new DynamicObject(this);
	}
	
	/**
	 * The column of a field named p or p.id.
	 */
	public String getColumn(String field) {
		String propName = field.trim().toLowerCase();
		if (propName.endsWith(".id")) {
			propName = propName.substring(0, propName.length() - 3);
		}
		IDataEntityProperty prop = properties.get(propName);
		return prop == null ? propName : prop.getColumn();
	}
	
	/**
	 * The properties in column order, also found by name regardless of case.
	 */
	public static class Properties extends ArrayList<IDataEntityProperty> {
		
		public IDataEntityProperty get(String propName) {
			return stream().filter(prop -> prop.getName().equalsIgnoreCase(propName)).findFirst().orElse(null);
		}
	}
}
