/*
 * Stand-in for the host platform: an open transaction on its own connection. The thread's
 * statements run in it until it is closed; close commits it unless it was marked for rollback.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle {
	
	private final Connection connection;
	
	private boolean rollback;
	
	TXHandle() {
		DB.getConnection();
		connection = DB.open();
		try {
			connection.setAutoCommit(false);
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
		DB.TRANSACTIONS.get().push(connection);
	}
	
	public void markRollback() {
		rollback = true;
	}
	
	public void close() {
		DB.TRANSACTIONS.get().remove(connection);
		try (Connection closing = connection) {
			if (rollback) {
				closing.rollback();
			} else {
				closing.commit();
			}
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
}
