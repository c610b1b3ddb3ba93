/*
 * Stand-in for the host platform: a list of data objects, such as the rows of an entry.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	
	private DynamicObjectType itemType;
	
	public DynamicObjectCollection() {
	}
	
	public DynamicObjectCollection(DynamicObjectType itemType) {
		this.itemType = itemType;
	}
	
	/**
	 * Adds and returns a new row of the item type.
	 */
	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(itemType);
		add(row);
		return row;
	}
}
