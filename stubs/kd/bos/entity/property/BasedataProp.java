/*
 * Stand-in for the host platform: a reference to base data, a column that references the target
 * entity's table.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends IDataEntityProperty {
	
	private final String targetEntity;
	
	public BasedataProp(String name, String column, String targetEntity) {
		super(name, column);
		this.targetEntity = targetEntity;
	}
	
	public DynamicObjectType getDynamicComplexPropertyType() {
		return EntityMetadataCache.getDataEntityType(targetEntity);
	}
	
	public void setValue(DynamicObject dataEntity, Object value) {
		dataEntity.set(getName(), value);
	}
}
