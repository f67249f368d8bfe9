/*
 * Tests JdbcSqlExec against an in-memory H2 database holding two ITEM rows, apple with QTY 3 and
 * pear with QTY NULL. Each test runs on a proxied connection that records every statement it
 * creates, and tearDown fails the test if any of them is still open, so each exec method is also
 * checked for closing its statements. Query failures are expected as the unchecked
 * JdbcRunException, while selectOne and run report failures as SQLException.
 */
package org.melvetix.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JdbcSqlExecTest {
	private Connection conn;
	private JdbcSqlExec exec;
	private final List<Statement> statements = new ArrayList<>();

	@Before
	public void setUp() throws SQLException {
		Connection h2 = JdbcUtil.getConnection("org.h2.Driver", "jdbc:h2:mem:sqlexec", "sa", "");
		// records each statement the connection hands out, so tearDown can check that all were closed
		conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					// Unwrapping InvocationTargetException hands callers the driver's own
					// SQLException; rethrowing the wrapper, which no Connection method declares,
					// would reach them as an UndeclaredThrowableException.
					try {
						Object result = method.invoke(h2, args);
						if (result instanceof Statement) {
							statements.add((Statement) result);
						}
						return result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		exec = new JdbcSqlExec(conn);
		exec.run("CREATE TABLE ITEM (ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(20), QTY INT)");
		// AUTO_INCREMENT gives the rows IDs 1 and 2, which the ID filters in the tests rely on.
		exec.run("INSERT INTO ITEM (NAME, QTY) VALUES ('apple', 3), ('pear', NULL)");
	}

	@After
	public void tearDown() throws SQLException {
		try {
			for (Statement st : statements) {
				assertTrue("statement left open", st.isClosed());
			}
		} finally {
			// Closing in finally still runs when a statement was left open, so a failing check
			// does not leak the connection into later tests.
			exec.closeConnection();
		}
	}

	/**
	 * Builds an expected row map from alternating keys and values, e.g. row("ID", "1", "FRUIT",
	 * "apple") gives {ID=1, FRUIT=apple}; an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	@Test
	public void closeConnectionClosesItsConnection() throws SQLException {
		exec.closeConnection();
		assertTrue(conn.isClosed());
	}

	@Test
	public void executeDelegateDataHandsOverTheWholeResultSet() {
		List<String> names = new ArrayList<>();
		exec.executeDelegateData("SELECT NAME FROM ITEM ORDER BY ID", rs -> {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		});
		assertEquals("[apple, pear]", names.toString());
	}

	@Test
	public void executeDelegateDataThrowsWhenTheQueryFails() {
		// One query fails converting 'apple' to INT, the other cannot be parsed; both must surface
		// as JdbcRunException without reaching the delegate.
		for (String sql : new String[] { "SELECT CAST(NAME AS INT) FROM ITEM", "SELECT FROM NOWHERE" }) {
			try {
				exec.executeDelegateData(sql, rs -> fail("delegate called"));
				fail("no JdbcRunException for " + sql);
			} catch (JdbcRunException expected) {
			}
		}
	}

	@Test
	public void executeDelegateDataRowCallsTheDelegateOnceARow() {
		List<String> rows = new ArrayList<>();
		exec.executeDelegateDataRow("SELECT ID, NAME FROM ITEM ORDER BY ID",
				(rs, colCount, rowNum) -> rows.add(rowNum + "/" + colCount + ":" + rs.getString(2)));
		// Row numbers start at 1, and colCount is the two selected columns.
		assertEquals("[1/2:apple, 2/2:pear]", rows.toString());
	}

	@Test(expected = JdbcRunException.class)
	public void executeDelegateDataRowWrapsTheDelegatesSQLException() {
		exec.executeDelegateDataRow("SELECT ID FROM ITEM", (rs, colCount, rowNum) -> {
			throw new SQLException("delegate failed");
		});
	}

	@Test
	public void executeScalarReadsTypedValues() {
		assertEquals("apple", exec.executeScalar("SELECT NAME FROM ITEM WHERE ID = 1", "none"));
		assertEquals(Integer.valueOf(3), exec.executeScalar("SELECT QTY FROM ITEM WHERE ID = 1", 0));
		assertEquals(Long.valueOf(2), exec.executeScalar("SELECT COUNT(*) FROM ITEM", 0L));
		// The class of the default picks the type read: String, Integer, Long or Boolean here.
		assertEquals(Boolean.TRUE, exec.executeScalar("SELECT QTY > 1 FROM ITEM WHERE ID = 1", false));
	}

	@Test
	public void executeScalarGivesTheDefaultForNullAndNullForNoRow() {
		// Pear's QTY is NULL, so the default -1 comes back; ID 9 matches no row, which gives null
		// rather than the default.
		assertEquals(Integer.valueOf(-1), exec.executeScalar("SELECT QTY FROM ITEM WHERE ID = 2", -1));
		assertNull(exec.executeScalar("SELECT QTY FROM ITEM WHERE ID = 9", -1));
	}

	@Test
	public void selectAllSelectOneAndReadResultSetDataTakeParameters() throws SQLException {
		List<Map<String, Object>> rows = exec.selectAll("SELECT ID, NAME AS \"fruit\" FROM ITEM WHERE ID >= ? ORDER BY ID", "1");
		assertEquals(2, rows.size());
		// Keys come back upper-cased, even the quoted alias fruit, and values come back as
		// strings, even the INT ID.
		assertEquals(row("ID", "1", "FRUIT", "apple"), rows.get(0));
		assertEquals(row("ID", "2", "FRUIT", "pear"), rows.get(1));

		assertEquals(row("NAME", "pear", "QTY", null), exec.selectOne("SELECT NAME, QTY FROM ITEM WHERE NAME = ?", "pear"));

		ResultSet rs = exec.readResultSetData("SELECT QTY FROM ITEM WHERE NAME = ?", "apple");
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
		assertFalse(rs.next());
		// H2 1.4.200 ignores closeOnCompletion, so the statement is closed here
		JdbcUtil.colseResource(null, rs.getStatement(), rs);
	}

	@Test
	public void selectOneThrowsUnlessExactlyOneRow() {
		String[][] cases = { { "9", "0" }, { "0", "2" } };
		for (String[] c : cases) {
			try {
				// ID > 9 matches no row and ID > 0 matches both, covering the too-few and too-many
				// cases.
				exec.selectOne("SELECT NAME FROM ITEM WHERE ID > ?", c[0]);
				fail("no SQLException for " + c[1] + " rows");
			} catch (SQLException e) {
				assertEquals("Statement returned " + c[1] + " results where exactly one (1) was expected.", e.getMessage());
			}
		}
	}

	@Test
	public void insertReturnsTheGeneratedKeyOnlyWithKeySupport() throws SQLException {
		exec.run("CREATE TABLE NOTE (ID INT AUTO_INCREMENT PRIMARY KEY, TEXT VARCHAR(10))");
		exec.setUseGeneratedKeySupport(true);
		// Keys come back as Long, counting up from 1 in the new NOTE table; with support off
		// insert gives null.
		assertEquals(Long.valueOf(1), exec.insert("INSERT INTO NOTE (TEXT) VALUES (?)", "a"));
		assertEquals(Long.valueOf(2), exec.insert("INSERT INTO NOTE (TEXT) VALUES (?)", "b"));
		exec.setUseGeneratedKeySupport(false);
		assertNull(exec.insert("INSERT INTO NOTE (TEXT) VALUES (?)", "c"));
	}

	@Test
	public void updateAndDeleteReturnTheRowCount() throws SQLException {
		// ID > 0 matches both rows, so 2 rows change; deleting pear then leaves a count of 1.
		assertEquals(2, exec.update("UPDATE ITEM SET QTY = ? WHERE ID > ?", "4", "0"));
		assertEquals(Integer.valueOf(4), exec.executeScalar("SELECT QTY FROM ITEM WHERE ID = 2", 0));
		assertEquals(1, exec.delete("DELETE FROM ITEM WHERE NAME = ?", "pear"));
		assertEquals(Long.valueOf(1), exec.executeScalar("SELECT COUNT(*) FROM ITEM", 0L));
	}

	@Test
	public void runExecutesDdlAndThrowsOnInvalidSql() throws SQLException {
		exec.run("CREATE TABLE NOTE (TEXT VARCHAR(10))");
		// COUNT(*) is never NULL, so the -1 default cannot appear; 0 shows the new table is empty.
		assertEquals(Long.valueOf(0), exec.executeScalar("SELECT COUNT(*) FROM NOTE", -1L));
		try {
			exec.run("CREATE NONSENSE");
			fail("no SQLException");
		} catch (SQLException expected) {
		}
	}
}
