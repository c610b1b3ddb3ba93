/*
 * Stand-in for the host platform: a multi-select reference, a child table of rows. The stand-in
 * uses it for entries too, since both are child tables keyed to their parent's id.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends IDataEntityProperty {
	
	private final DynamicObjectType itemType;
	
	public MulBasedataProp(String name, DynamicObjectType itemType) {
		super(name, null);
		this.itemType = itemType;
	}
	
	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}
	
	public Object getValue(DynamicObject dataEntity) {
		return dataEntity.getDynamicObjectCollection(getName());
	}
}
