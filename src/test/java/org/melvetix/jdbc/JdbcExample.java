/*
 * Runs the library end to end on an in-memory H2 database: creates a table and a view, inserts
 * three rows with generated keys, updates one, lists the tables and the Java type mapped to each
 * FRUIT column, then prints the rows, a count and each row through a delegate before closing the
 * connection.
 */
package org.melvetix.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * README的示例：在内存H2数据库上使用本库
 *
 */
public class JdbcExample {

	public static void main(String[] args) throws SQLException {
		Connection conn = JdbcUtil.getConnection("org.h2.Driver", "jdbc:h2:mem:example", "sa", "");
		JdbcSqlExec exec = new JdbcSqlExec(conn);
		exec.run("CREATE TABLE FRUIT (ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(20), QTY INT)");
		exec.run("CREATE VIEW FRUIT_IN_STOCK AS SELECT NAME FROM FRUIT WHERE QTY > 0");

		// Without this switch insert returns null instead of the generated key, as JdbcSqlExecTest
		// shows.
		exec.setUseGeneratedKeySupport(true);
		for (String[] fruit : new String[][] { { "apple", "3" }, { "pear", "0" }, { "plum", "5" } }) {
			Long key = exec.insert("INSERT INTO FRUIT (NAME, QTY) VALUES (?, ?)", fruit[0], fruit[1]);
			System.out.println("inserted " + fruit[0] + " with key " + key);
		}
		exec.update("UPDATE FRUIT SET QTY = ? WHERE NAME = ?", "2", "pear");

		for (JdbcTable table : JdbcUtil.getTables(conn)) {
			System.out.println(table.getTableType() + " " + table.getTableName());
		}
		JdbcTypeConvert convert = new JdbcTypeConvert();
		for (JdbcColumn column : JdbcUtil.getTablesColumnList(conn, "FRUIT")) {
			System.out.println("  " + column.getColumnName() + " " + column.getColumnType() + " -> "
					+ convert.getJavaTypeString(column.getColumnType()));
		}

		System.out.println(exec.selectAll("SELECT * FROM FRUIT ORDER BY ID"));
		// The Long default 0L makes executeScalar return the count as a Long.
		System.out.println("count: " + exec.executeScalar("SELECT COUNT(*) FROM FRUIT", 0L));
		exec.executeDelegateDataRow("SELECT NAME, QTY FROM FRUIT ORDER BY ID", (rs, colCount, rowNum) -> System.out
				.println("row " + rowNum + " of " + colCount + " columns: " + rs.getString(1) + " " + rs.getInt(2)));

		exec.closeConnection();
	}
}
