/*
 * Stand-in for the host platform: the database, an embedded H2 database at the setting db.url
 * (default in memory). The schema (schema.sql) runs on the first connection. Statements run on
 * the connection of the innermost open transaction of the thread, else on a shared connection
 * that commits each statement.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DB {
	
	/**
	 * Connections of the open transactions of each thread, innermost first.
	 */
	public static final ThreadLocal<Deque<Connection>> TRANSACTIONS = ThreadLocal.withInitial(ArrayDeque::new);
	
	private static Connection shared;
	
	public static synchronized Connection getConnection() {
		if (!TRANSACTIONS.get().isEmpty()) {
			return TRANSACTIONS.get().peek();
		}
		if (shared == null) {
			shared = open();
			update(null, "runscript from 'classpath:schema.sql'", null);
		}
		return shared;
	}
	
	/**
	 * Opens a new connection to the database.
	 */
	public static Connection open() {
		try {
			return DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:swc;DB_CLOSE_DELAY=-1"));
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
	
	public static long genLongId(String entityName) {
		return genLongIds(entityName, 1)[0];
	}
	
	/**
	 * Takes count ids from the one sequence that serves every entity.
	 */
	public static long[] genLongIds(String entityName, int count) {
		return query("select next value for seq_id id from system_range(1, ?)", count).stream().mapToLong(row -> (Long) row.get("id")).toArray();
	}
	
	public static int update(DBRoute route, String sql, Object[] params) {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate();
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Runs a query; each row maps the lower-case column labels to their values.
	 */
	public static List<Map<String, Object>> query(String sql, Object... params) {
		try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
	
	private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement statement = getConnection().prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}
}
