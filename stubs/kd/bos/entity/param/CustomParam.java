/*
 * Stand-in for the host platform: a query for custom system parameters by key.
 */
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

public class CustomParam {
	
	private final Set<String> searchKeySet = new HashSet<>(4);
	
	public Set<String> getSearchKeySet() {
		return searchKeySet;
	}
}
