/*
 * Per-row callback: gets the positioned row, the column count and a 1-based row number.
 */
package org.melvetix.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface JdbcDelegateResultSetRow {
	public void processDataRow(ResultSet rs, int colCount, int rowNum) throws SQLException;
}
