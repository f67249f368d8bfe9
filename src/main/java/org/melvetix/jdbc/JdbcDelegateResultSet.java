/*
 * Callback that is handed the whole open result set to read as it likes.
 */
package org.melvetix.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface JdbcDelegateResultSet {

	public void processData(ResultSet rs) throws SQLException;
}
