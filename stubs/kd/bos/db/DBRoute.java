/*
 * Stand-in for the host platform: a database route. The stand-in has one database, so the route
 * ignores its name.
 */
package kd.bos.db;

public class DBRoute {
	
	public DBRoute(String routeKey) {
	}
}
