/*
 * Stand-in for the host platform: runs an operation on data objects. Every operation key saves:
 * each object, with its entry and multi-select rows, is inserted or replaced by id, all in a
 * transaction of their own. A failed save rolls back and is reported in the result.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

public class OperationServiceImpl {
	
	public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
		TXHandle txHandle = TX.requiresNew();
		try {
			for (DynamicObject dataEntity : dataEntities) {
				save(dataEntity, null);
			}
			return new OperationResult(null);
		} catch (IllegalStateException ex) {
			txHandle.markRollback();
			return new OperationResult(ex.getMessage());
		} finally {
			txHandle.close();
		}
	}
	
	/**
	 * Saves the object; a row of a child table carries its parent's id. A missing id is generated;
	 * a reference stores its target's id, and 0 stores null.
	 */
	private static void save(DynamicObject dataEntity, Long parentId) {
		DynamicObjectType type = dataEntity.getDataEntityType();
		if (dataEntity.getLong("id") == 0) {
			dataEntity.set("id", DB.genLongId(type.getName()));
		}
		List<String> columns = new ArrayList<>(32);
		List<Object> values = new ArrayList<>(32);
		if (parentId != null) {
			columns.add("fid");
			values.add(parentId);
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			if (!(prop instanceof MulBasedataProp)) {
				long refId = prop instanceof BasedataProp ? dataEntity.getLong(prop.getName() + ".id") : 0L;
				columns.add(prop.getColumn());
				values.add(refId != 0L ? Long.valueOf(refId) : prop instanceof BasedataProp ? null : dataEntity.get(prop.getName()));
			}
		}
		String sql = "merge into " + type.getTable() + " (" + String.join(",", columns) + ") key (" + type.getKeyColumn() + ") values (" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
		DB.update(null, sql, values.toArray());
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof MulBasedataProp) {
				DB.update(null, "delete from " + ((MulBasedataProp) prop).getDynamicCollectionItemPropertyType().getTable() + " where fid = ?", new Object[]{dataEntity.getLong("id")});
				for (DynamicObject row : dataEntity.getDynamicObjectCollection(prop.getName())) {
					save(row, dataEntity.getLong("id"));
				}
			}
		}
	}
}
