/*
 * Stand-in for the host platform: starts transactions.
 */
package kd.bos.db.tx;

public class TX {
	
	/**
	 * Starts a transaction on a connection of its own.
	 */
	public static TXHandle requiresNew() {
		return new TXHandle();
	}
}
