package org.melvetix.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps one Connection given by the caller. Only closeConnection closes it.
 */
public class JdbcSqlExec {
	private final Connection connection;
	private boolean useGeneratedKeySupport;

	public JdbcSqlExec(Connection connection) {
		this.connection = connection;
	}

	public void setUseGeneratedKeySupport(boolean useGeneratedKeySupport) {
		this.useGeneratedKeySupport = useGeneratedKeySupport;
	}

	private PreparedStatement getPrepareStatement(String sql) {
		try {
			return connection.prepareStatement(sql);
		} catch (SQLException e) {
			throw new JdbcRunException("PreparedStatement", e);
		}
	}

	/**
	 * The caller owns the returned set and its statement. Here the statement is closed only when
	 * executeQuery fails.
	 */
	public ResultSet getResultSet(String sql) {
		PreparedStatement ps = getPrepareStatement(sql);

		try {
			return ps.executeQuery();
		} catch (SQLException e) {
			JdbcUtil.closeStatement(ps);
			throw new JdbcRunException("ResultSet", e);
		}
	}

	/**
	 * 关闭getResultSet返回的结果集及其语句
	 * 
	 */
	private void closeResultSetAndStatement(ResultSet rs) {
		// The statement is taken from the set so both get closed. If that lookup fails, only the
		// set is closed.
		Statement st = null;
		try {
			st = rs.getStatement();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		JdbcUtil.colseResource(null, st, rs);
	}

	/**
	 * 委托处理整个结果集
	 * 
	 */
	public void executeDelegateData(String sql, JdbcDelegateResultSet delegateResultSet) {
		ResultSet rs = getResultSet(sql);
		try {
			if (rs != null && delegateResultSet != null) {
				delegateResultSet.processData(rs);
			}
		} catch (Exception e) {
			// Any exception from the delegate, runtime ones included, is wrapped in a new
			// JdbcRunException.
			throw new JdbcRunException(e);
		} finally {
			closeResultSetAndStatement(rs);
		}
	}

	/**
	 * 委托逐行处理数据
	 * 
	 */
	public void executeDelegateDataRow(String sql, JdbcDelegateResultSetRow delegateResultSetRow) {
		ResultSet rs = getResultSet(sql);
		try {
			if (rs != null && delegateResultSetRow != null) {
				// Stays 0 if metadata cannot be read. Rows are still handed to the delegate.
				int iTotalCol = 0;
				try {
					iTotalCol = rs.getMetaData().getColumnCount();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				int iRow = 1;
				while (rs.next()) {
					delegateResultSetRow.processDataRow(rs, iTotalCol, iRow);
					iRow++;
				}
			}
		} catch (SQLException e) {
			throw new JdbcRunException(e);
		} finally {
			closeResultSetAndStatement(rs);
		}
	}

	public <T> T executeScalarCommon(String sql, T defValue, Class<T> type) {
		ResultSet rs = getResultSet(sql);
		try {
			// An empty result gives null, not defValue. defValue only replaces SQL NULL in column
			// 1 of the first row.
			if (!rs.next()) {
				return null;
			} else {
				return JdbcUtil.getResultSetValue(rs, 1, defValue, type);
			}

		} catch (SQLException e) {
			// SQL errors are printed and end in null rather than being thrown.
			e.printStackTrace();
		} finally {
			closeResultSetAndStatement(rs);
		}

		return null;
	}

	public String executeScalar(String sql, String defValue) {
		return executeScalarCommon(sql, defValue, String.class);
	}

	public Integer executeScalar(String sql, Integer defValue) {
		return executeScalarCommon(sql, defValue, Integer.class);
	}

	public Long executeScalar(String sql, Long defValue) {
		return executeScalarCommon(sql, defValue, Long.class);
	}

	public Boolean executeScalar(String sql, Boolean defValue) {
		return executeScalarCommon(sql, defValue, Boolean.class);
	}

	/**
	 * Execute an SQL SELECT statement and return its result set.
	 * 
	 * @param sql  The SQL statement to execute.
	 * @param args the parameters to be used in the query.
	 * @return the ResultSet of the query.
	 * @exception SQLException when a SQL error occurs.
	 */
	public ResultSet readResultSetData(String sql, Object... args) throws SQLException {
		PreparedStatement ps = getPrepareStatement(sql);
		try {
			setParameters(ps, args);
			ResultSet rs = ps.executeQuery();
			// the statement is closed once the returned result set is closed
			ps.closeOnCompletion();
			return rs;
		} catch (SQLException e) {
			JdbcUtil.closeStatement(ps);
			throw e;
		}
	}

	/**
	 * Execute an SQL SELECT statement that must return exactly one row. The
	 * row is returned as a Map of the row contents keyed by the upper-cased
	 * column label.
	 * 
	 * @param sql  The SQL statement to execute.
	 * @param args the parameters to be used in the query.
	 * @return a Map containing the column data of the single row.
	 * @exception SQLException when the statement does not return exactly one
	 *            row, or when a SQL error occurs.
	 */
	public Map<String, Object> selectOne(String sql, Object... args) throws SQLException {
		List<Map<String, Object>> results = selectAll(sql, args);
		// Zero rows and several rows both raise the exception.
		if (results.size() != 1) {
			throw new SQLException(
					"Statement returned " + results.size() + " results where exactly one (1) was expected.");
		}
		return results.get(0);
	}

	public List<Map<String, Object>> selectAll(String sql, Object... args) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			setParameters(ps, args);
			ResultSet rs = ps.executeQuery();
			// getResults closes the set before the finally block closes the statement.
			return getResults(rs);
		} finally {
			JdbcUtil.closeStatement(ps);
		}
	}

	/**
	 * 返回自增长字段生成的id；未启用生成键支持或无法得到唯一的生成键时返回null。
	 *
	 */
	public Long insert(String sql, Object... args) throws SQLException {
		PreparedStatement ps;
		if (useGeneratedKeySupport) {
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		} else {
			ps = connection.prepareStatement(sql);
		}
		try {
			setParameters(ps, args);
			ps.executeUpdate();
			if (!useGeneratedKeySupport) {
				return null;
			}
			List<Map<String, Object>> keys = getResults(ps.getGeneratedKeys());
			// No key, or several keys from a multi-row insert, gives null.
			if (keys.size() != 1) {
				return null;
			}
			Map<String, Object> key = keys.get(0);
			// Takes the first value of the row map. With several key columns, HashMap order
			// decides which one.
			Iterator<Object> i = key.values().iterator();
			if (!i.hasNext()) {
				return null;
			}
			Object genkey = i.next();
			if (genkey == null) {
				return null;
			}
			try {
				// getResults reads every value as a string, so the key is parsed here. A
				// non-numeric key gives null.
				return Long.valueOf(genkey.toString());
			} catch (NumberFormatException e) {
				return null;
			}
		} finally {
			JdbcUtil.closeStatement(ps);
		}
	}

	/**
	 * Execute an SQL UPDATE statement.
	 * 
	 * @param sql  The SQL statement to execute.
	 * @param args the parameters to be used in the update.
	 * @exception SQLException when a SQL error occurs.
	 */
	public int update(String sql, Object... args) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			setParameters(ps, args);
			return ps.executeUpdate();
		} finally {
			JdbcUtil.closeStatement(ps);
		}
	}

	/**
	 * Execute an SQL DELETE statement.
	 * 
	 * @param sql  The SQL statement to execute.
	 * @param args the parameters to be used in the update.
	 * @exception SQLException when a SQL error occurs.
	 */
	public int delete(String sql, Object... args) throws SQLException {
		// Runs exactly like update and returns the affected row count.
		return update(sql, args);
	}

	/**
	 * Execute an arbitrary SQL command.
	 * 
	 * @param sql the SQL to execute
	 * @exception SQLException when a SQL error occurs.
	 */
	public void run(String sql) throws SQLException {
		// A plain Statement: the SQL runs as given, with no parameters.
		Statement stmt = connection.createStatement();
		try {
			stmt.execute(sql);
		} finally {
			JdbcUtil.closeStatement(stmt);
		}
	}

	/**
	 * Closes the shared connection. Every other method fails after this.
	 */
	public void closeConnection() {
		JdbcUtil.closeConnection(connection);
	}

	/**
	 * Set the argument fields in a PreparedStatement.
	 * 
	 * @param ps   the PreparedStatement
	 * @param args the models arguments
	 */
	private void setParameters(PreparedStatement ps, Object... args) throws SQLException {
		// Null args means no parameters are bound.
		if (args == null) {
			return;
		}
		int n = args.length;

		for (int i = 0; i < n; i++) {
			// Every argument must be a String or null, or the cast throws ClassCastException. JDBC
			// indexes start at 1.
			ps.setString(i + 1, (String) args[i]);
		}
	}

	/**
	 * 获取resultset 查询的结果集
	 *
	 */
	private List<Map<String, Object>> getResults(ResultSet rs) throws SQLException {
		try {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> row;
			List<String> columns = new ArrayList<>();
			ResultSetMetaData rsmd = rs.getMetaData();
			int n = rsmd.getColumnCount();
			for (int i = 0; i < n; i++) {
				// Labels are read once, before the rows, using 1-based indexes.
				columns.add(rsmd.getColumnLabel(i + 1));
			}
			while (rs.next()) {
				row = new HashMap<>();
				for (int i = 0; i < columns.size(); i++) {
					String name = columns.get(i);
					// Locale.ENGLISH keeps the upper-casing stable, so "id" becomes "ID" under any
					// default locale. Labels that differ only in case share a key, and the last
					// one wins. Every value is stored as a String.
					row.put(name.toUpperCase(Locale.ENGLISH), rs.getString(i + 1));
				}
				list.add(row);
			}
			return list;
		} finally {
			// The set is always closed, generated-key sets included.
			JdbcUtil.closeResultSet(rs);
		}
	}

}
