/*
 * Stand-in for the host platform: a database route. The stand-in has one database, so the route
 * only carries its name.
 */
package kd.bos.db;

public class DBRoute {
	
	private final String routeKey;
	
	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}
}
