/*
 * Stand-in for the host platform: a property of an entity and the column that holds it.
 */
package kd.bos.dataentity.metadata;

public class IDataEntityProperty {
	
	private final String name;
	
	private final String column;
	
	public IDataEntityProperty(String name, String column) {
		this.name = name;
		this.column = column;
	}
	
	public String getName() {
		return name;
	}
	
	public String getColumn() {
		return column;
	}
}
