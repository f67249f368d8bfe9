/*
 * Checks that JdbcTypeConvert maps the column types H2 reports for table T to Java type names,
 * returns null for an unknown type, and lets putAll replace a mapping or add a new one.
 */
package org.melvetix.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JdbcTypeConvertTest {
	private Connection conn;

	@Before
	public void setUp() throws SQLException {
		conn = JdbcUtil.getConnection("org.h2.Driver", "jdbc:h2:mem:convert", "sa", "");
		new JdbcSqlExec(conn).run("CREATE TABLE T (ID BIGINT, NAME VARCHAR(10), BORN DATE, DATA BLOB)");
	}

	@After
	public void tearDown() {
		JdbcUtil.closeConnection(conn);
	}

	/**
	 * Joins name:javaType for each column of T in column order, e.g. ID:Long NAME:String, trimming
	 * the trailing space.
	 */
	private String javaTypes(JdbcTypeConvert convert) {
		StringBuilder sb = new StringBuilder();
		for (JdbcColumn c : JdbcUtil.getTablesColumnList(conn, "T")) {
			sb.append(c.getColumnName()).append(':').append(convert.getJavaTypeString(c.getColumnType())).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void mapsColumnTypesToJavaTypesWithOverrides() {
		JdbcTypeConvert convert = new JdbcTypeConvert();
		assertEquals("ID:Long NAME:String BORN:java.sql.Date DATA:Blob", javaTypes(convert));
		assertNull(convert.getJavaTypeString("GEOMETRY"));

		Map<String, Object> overrides = new HashMap<>();
		overrides.put("DATE", "java.time.LocalDate");
		overrides.put("GEOMETRY", "String");
		// The DATE override replaces java.sql.Date while the other mappings stay; GEOMETRY gains a
		// mapping it lacked.
		convert.putAll(overrides);
		assertEquals("ID:Long NAME:String BORN:java.time.LocalDate DATA:Blob", javaTypes(convert));
		assertEquals("String", convert.getJavaTypeString("GEOMETRY"));
	}
}
