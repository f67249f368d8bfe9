/*
 * Tests JdbcUtil's static helpers on an in-memory H2 database that each setUp fills with a
 * commented ITEM table, an empty SHOP table, a view over ITEM and two ITEM rows, the second with a
 * NULL NAME; tearDown closes the connection after each test. The tests cover connecting, closing
 * resources, listing tables and columns through metadata, typed value reads with defaults, and
 * printing a result set's current row.
 */
package org.melvetix.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JdbcUtilTest {
	private static final String URL = "jdbc:h2:mem:util";

	private Connection conn;

	@Before
	public void setUp() throws SQLException {
		conn = JdbcUtil.getConnection("org.h2.Driver", URL, "sa", "");
		JdbcSqlExec exec = new JdbcSqlExec(conn);
		exec.run("CREATE TABLE ITEM (ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(10,2) NOT NULL)");
		exec.run("COMMENT ON TABLE ITEM IS 'items for sale'");
		exec.run("CREATE TABLE SHOP (ID INT)");
		exec.run("CREATE VIEW ITEM_VIEW AS SELECT NAME FROM ITEM");
		exec.run("INSERT INTO ITEM (NAME, PRICE) VALUES ('apple', 1.50), (NULL, 2.00)");
	}

	@After
	public void tearDown() {
		JdbcUtil.closeConnection(conn);
	}

	@Test
	public void getConnectionOpensAndTestConnectionSucceeds() throws Exception {
		assertNotNull(conn);
		assertFalse(conn.isClosed());
		// TestConnection opens its own connection to the same URL and is expected to report true.
		assertTrue(JdbcUtil.TestConnection("org.h2.Driver", URL, "sa", ""));
	}

	/**
	 * The test expects getConnection to swallow the missing driver class and return null, while
	 * TestConnection throws ClassNotFoundException.
	 */
	@Test(expected = ClassNotFoundException.class)
	public void unknownDriverGivesNullConnectionAndFailsTestConnection() throws Exception {
		assertNull(JdbcUtil.getConnection("no.such.Driver", URL, "sa", ""));
		JdbcUtil.TestConnection("no.such.Driver", URL, "sa", "");
	}

	@Test
	public void colseResourceClosesResultSetStatementAndConnection() throws SQLException {
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("SELECT ID FROM ITEM");
		// Null arguments are skipped, and closing the result set alone leaves its statement open.
		JdbcUtil.colseResource(null, null, rs);
		assertTrue(rs.isClosed());
		assertFalse(st.isClosed());
		JdbcUtil.colseResource(conn, st, null);
		assertTrue(st.isClosed());
		assertTrue(conn.isClosed());
	}

	@Test
	public void getTablesListsTablesAndViewsWithRemarks() {
		List<JdbcTable> tables = JdbcUtil.getTables(conn);
		// Tables come before the view, and a table without a comment has an empty remark, not
		// null, which would print as null.
		assertEquals("[ITEM TABLE items for sale, SHOP TABLE , ITEM_VIEW VIEW ]", describe(tables));
		assertEquals(describe(tables), describe(JdbcUtil.getTables(conn, "%")));
		// The name is a LIKE pattern: % matches all three, SH% only SHOP.
		assertEquals("[SHOP TABLE ]", describe(JdbcUtil.getTables(conn, "SH%")));
	}

	private static String describe(List<JdbcTable> tables) {
		StringBuilder sb = new StringBuilder("[");
		for (JdbcTable t : tables) {
			sb.append(sb.length() > 1 ? ", " : "").append(t.getTableName()).append(' ').append(t.getTableType())
					.append(' ').append(t.getTableRemarks());
		}
		return sb.append(']').toString();
	}

	@Test
	public void getTablesColumnListDescribesEachColumn() {
		List<JdbcColumn> columns = JdbcUtil.getTablesColumnList(conn, "ITEM");
		assertEquals(3, columns.size());
		// ID is NOT NULL as primary key and auto-increment; PRICE DECIMAL(10,2) reports size 10
		// and 2 digits.
		assertColumn(columns.get(0), "ID", "INTEGER", 10, 0, DatabaseMetaData.columnNoNulls, true);
		assertColumn(columns.get(1), "NAME", "VARCHAR", 20, 0, DatabaseMetaData.columnNullable, false);
		assertColumn(columns.get(2), "PRICE", "DECIMAL", 10, 2, DatabaseMetaData.columnNoNulls, false);
	}

	private static void assertColumn(JdbcColumn c, String name, String type, int size, int digits, int nullable,
			boolean autoIncr) {
		assertEquals(name, c.getColumnName());
		assertEquals(type, c.getColumnType());
		assertEquals(size, c.getDatasize());
		assertEquals(digits, c.getDigits());
		assertEquals(nullable, c.getNullable());
		assertEquals(autoIncr, c.isAutoIncr());
	}

	@Test
	public void getResultSetValueReadsTypedValuesAndDefaultsForNull() throws SQLException {
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("SELECT ID, NAME, ID = 1 FROM ITEM ORDER BY ID");
		assertTrue(rs.next());
		// The cast only gives the null default a type, which decides whether an Integer or a Long
		// is read.
		assertEquals(Integer.valueOf(1), JdbcUtil.getResultSetValue(rs, 1, (Integer) null));
		assertEquals(Long.valueOf(1), JdbcUtil.getResultSetValue(rs, 1, (Long) null));
		assertEquals("apple", JdbcUtil.getResultSetValue(rs, 2, "none"));
		assertEquals(Boolean.TRUE, JdbcUtil.getResultSetValue(rs, 3, Boolean.FALSE));
		assertEquals("apple", JdbcUtil.getResultSetValue(rs, "NAME", "none"));
		assertTrue(rs.next());
		// The second row's NAME is NULL, so both the index and the label lookup give the default.
		assertEquals("none", JdbcUtil.getResultSetValue(rs, 2, "none"));
		assertEquals("none", JdbcUtil.getResultSetValue(rs, "NAME", "none"));
		JdbcUtil.colseResource(null, st, rs);
	}

	@Test(expected = JdbcRunException.class)
	public void getResultSetValueOfUnknownLabelThrows() throws SQLException {
		ResultSet rs = conn.createStatement().executeQuery("SELECT ID FROM ITEM");
		rs.next();
		// An unknown label is expected to surface as the unchecked JdbcRunException.
		JdbcUtil.getResultSetValue(rs, "NO_SUCH", "none");
	}

	@Test
	public void printMetaDataPrintsOneLinePerColumn() throws SQLException {
		ResultSet rs = conn.createStatement().executeQuery("SELECT ID, NAME FROM ITEM ORDER BY ID");
		rs.next();
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			JdbcUtil.printMetaData(null);
			// A null result set prints nothing.
			assertEquals(0, out.size());
			JdbcUtil.printMetaData(rs);
		} finally {
			System.setOut(stdout);
		}
		// Each column prints as label-table-value-type for the current row, here the first row
		// with ID 1 and NAME apple.
		assertArrayEquals(new String[] { "ID-ITEM-1-INTEGER", "NAME-ITEM-apple-VARCHAR" }, out.toString().split("\\R"));
	}
}
