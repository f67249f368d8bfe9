/*
 * Static helpers that open and test connections, close JDBC resources without throwing, read one
 * column value with a default for SQL NULL, and read table and column metadata into JdbcTable and
 * JdbcColumn lists. The close helpers, getConnection and the metadata readers catch SQLException
 * and only print it, so failures show up as a null connection or a short or empty list.
 * getResultSetValue rethrows as JdbcRunException instead. JdbcSqlExec relies on the close helpers
 * and getResultSetValue.
 */
package org.melvetix.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Jdbc连接数据库，获取表的描述信息
 */
public class JdbcUtil {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private JdbcUtil() {

    }

    /**
     * Returns null if the driver class is missing or the connection fails, after printing the
     * error, so callers must check for null.
     */
    public static Connection getConnection(String driver, String url, String username, String password) {
        Connection conn = null;
        try {
            // Loading the driver class lets it register with DriverManager before the connection
            // is requested.
            Class.forName(driver);
            conn = DriverManager.getConnection(url, username, password);
        } catch (ClassNotFoundException | SQLException e) {
            e.printStackTrace();
        }
        return conn;

    }

    /**
     * Unlike getConnection, this throws its failures. The connection is closed in the finally
     * block whether or not the check succeeds.
     */
    public static boolean TestConnection(String driver, String url, String username, String password)
            throws ClassNotFoundException, SQLException {
        Class.forName(driver);
        Connection conn = DriverManager.getConnection(url, username, password);
        try {
            if (!conn.isClosed()) {
                return true;
            }
        } finally {
            closeConnection(conn);
        }
        return false;

    }

    /**
     * Closes in reverse order of opening: result set, statement, then connection. Each step
     * handles null and prints its own error, so one failed close does not skip the rest.
     */
    public static void colseResource(Connection conn, Statement st, ResultSet rs) {
        closeResultSet(rs);
        closeStatement(st);
        closeConnection(conn);
    }

    public static void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            conn = null;
        }
    }

    public static void closeStatement(Statement st) {
        if (st != null) {
            try {
                st.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            st = null;
        }
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            rs = null;
        }
    }

    /**
     * Reads a 1-based column of the current row, letting the driver convert it to type. SQL NULL
     * is replaced by defValue; for example, a NULL column with defValue 0 returns 0.
     */
    public static <T> T getResultSetValue(ResultSet rs, int iCol, T defValue, Class<T> type) {
        try {
            T result = rs.getObject(iCol, type);
            // wasNull reports on the last column read, so it has to come straight after getObject.
            if (rs.wasNull()) {
                result = defValue;
            }
            return result;
        } catch (SQLException e) {
            throw new JdbcRunException("getDBReaderValue", e);
        }
    }

    /**
     * Same as the index version but addresses the column by its label.
     */
    public static <T> T getResultSetValue(ResultSet rs, String columnLabel, T defValue, Class<T> type) {
        try {
            T result = rs.getObject(columnLabel, type);
            if (rs.wasNull()) {
                result = defValue;
            }
            return result;
        } catch (SQLException e) {
            throw new JdbcRunException("getDBReaderValue", e);
        }
    }

    /**
     * A bare null default is ambiguous among these overloads at compile time; cast it, for example
     * (Integer) null.
     */
    public static Integer getResultSetValue(ResultSet rs, int iCol, Integer defValue) {
        return getResultSetValue(rs, iCol, defValue, Integer.class);
    }

    public static Long getResultSetValue(ResultSet rs, int iCol, Long defValue) {
        return getResultSetValue(rs, iCol, defValue, Long.class);
    }

    public static String getResultSetValue(ResultSet rs, int iCol, String defValue) {
        return getResultSetValue(rs, iCol, defValue, String.class);
    }

    public static Boolean getResultSetValue(ResultSet rs, int iCol, Boolean defValue) {
        return getResultSetValue(rs, iCol, defValue, Boolean.class);
    }

    public static String getResultSetValue(ResultSet rs, String columnLabel, String defValue) {
        return getResultSetValue(rs, columnLabel, defValue, String.class);
    }

    /**
     *
     * 打印结果集各列的信息
     *
     */
    public static void printMetaData(ResultSet rs) throws SQLException {
        if (rs == null)
            return;
        ResultSetMetaData metaData = rs.getMetaData();

        int columnCount = metaData.getColumnCount();
        for (int i = 1; i <= columnCount; ++i) {
            // rs.getString reads the current row, so rs must already be positioned with next().
            // Each line prints as name-table-value-type, for example "ID-USERS-7-INT".
            System.out.printf("%s-%s-%s-%s", metaData.getColumnName(i), metaData.getTableName(i), rs.getString(i),
                    metaData.getColumnTypeName(i));
            System.out.println("");
        }
        // println of "\n" prints two line breaks, which leaves a blank line after the block.
        System.out.println("\n");
    }

    /**
     *
     * 获取数据库表table
     *
     */
    public static List<JdbcTable> getTables(Connection conn) {
        return getTables(conn, null);
    }

    /**
     *
     * 获取数据库表table
     *
     */
    public static List<JdbcTable> getTables(Connection conn, String tableFilter) {
        // A lone "%" is turned into null; both mean every table name. Other values are name
        // patterns, so "%" and "_" inside them act as wildcards.
        if (tableFilter != null && "%".equals(tableFilter)) {
            tableFilter = null;
        }
        List<JdbcTable> tableList = new ArrayList<JdbcTable>();

        try {
            DatabaseMetaData dbMetaData = conn.getMetaData();

            // A null catalog does not restrict the catalog, the "%" schema pattern matches any
            // schema, and only TABLE and VIEW types are requested.
            ResultSet rs = dbMetaData.getTables(null, "%", tableFilter, new String[] { "TABLE", "VIEW" });
            while (rs.next()) {
                // 表的类型
                String tableType = rs.getString("TABLE_TYPE");

                // Rows are kept only if their type is TABLE or VIEW, ignoring case; a null type is
                // skipped.
                if ((tableType == null)
                        || ((!tableType.equalsIgnoreCase("TABLE")) && !tableType.equalsIgnoreCase("VIEW"))) {
                    continue;
                }
                // 表的名称
                String tableName = rs.getString("TABLE_NAME");
                // 表的描述
                String remarks = rs.getString("REMARKS");
                // Rows without a name are dropped rather than added with a null name.
                if (tableName != null) {
                    JdbcTable itemObj = new JdbcTable();
                    itemObj.setTableName(tableName);
                    itemObj.setTableType(tableType);
                    itemObj.setTableRemarks(remarks);
                    tableList.add(itemObj);
                }
            }
            closeResultSet(rs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // After an SQLException this returns whatever was collected before the failure, possibly
        // an empty list.
        return tableList;
    }

    /**
     *
     * 获取数据库表table的字段
     *
     */
    public static List<JdbcColumn> getTablesColumnList(Connection conn, String tableName) {
        // tableName is a name pattern, so a value such as "USER_%" can match several tables and
        // puts all their columns into one list.
        List<JdbcColumn> columnList = new ArrayList<JdbcColumn>();

        try {
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // 获取表中所有字段信息
            ResultSet colRet = dbMetaData.getColumns(null, "%", tableName, "%");
            while (colRet.next()) {
                String columnName = colRet.getString("COLUMN_NAME");
                String columnType = colRet.getString("TYPE_NAME");
                String remarks = colRet.getString("REMARKS");
                // getInt returns 0 for SQL NULL, so a column whose DECIMAL_DIGITS is null is
                // stored with digits 0.
                int datasize = colRet.getInt("COLUMN_SIZE");
                int digits = colRet.getInt("DECIMAL_DIGITS");
                int nullable = colRet.getInt("NULLABLE");
                // getBoolean returns false when the value is SQL NULL.
                boolean autoincr = colRet.getBoolean("IS_AUTOINCREMENT");

                JdbcColumn itemObj = new JdbcColumn();
                itemObj.setColumnName(columnName);
                itemObj.setColumnType(columnType);
                itemObj.setDatasize(datasize);
                itemObj.setDigits(digits);
                itemObj.setNullable(nullable);
                itemObj.setColumnRemarks(remarks);
                itemObj.setAutoIncr(autoincr);
                columnList.add(itemObj);
            }
            closeResultSet(colRet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Errors are printed, not thrown, so the list may be partial or empty.
        return columnList;
    }

}
