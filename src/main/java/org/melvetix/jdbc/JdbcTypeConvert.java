/*
 * Maps database type names to Java type names held as strings. The constructor fills a fixed
 * table, and putAll adds or overrides entries. Lookups are exact and case-sensitive, so "varchar"
 * finds nothing and returns null.
 */
package org.melvetix.jdbc;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库字段类型转换
 *
 */
public class JdbcTypeConvert {

    /**
     * Values are typed Object so that putAll accepts any map. getJavaTypeString casts to String,
     * and if a non-String value was put in, the resulting ClassCastException is caught and the
     * method returns null.
     */
    private Map<String, Object> jdbcTypeConfig = new HashMap<>();

    public JdbcTypeConvert() {
        init();
    }

    private void init() {
        // Clearing first means a repeated init restores exactly the defaults.
        jdbcTypeConfig.clear();
        jdbcTypeConfig.put("CHAR", "String");
        jdbcTypeConfig.put("VARCHAR2", "String");
        jdbcTypeConfig.put("VARCHAR", "String");
        jdbcTypeConfig.put("NVARCHAR", "String");
        jdbcTypeConfig.put("LONGVARCHAR", "String");
        jdbcTypeConfig.put("NUMBER", "BigDecimal");
        jdbcTypeConfig.put("DECIMAL", "BigDecimal");
        jdbcTypeConfig.put("INT", "Integer");
        jdbcTypeConfig.put("BIT", "Boolean");
        // Some entries name primitives (boolean, byte, double) and others name wrappers; callers
        // get the name exactly as it is stored.
        jdbcTypeConfig.put("BOOLEAN", "boolean");
        jdbcTypeConfig.put("TINYINT", "byte");
        jdbcTypeConfig.put("SMALLINT", "Integer");
        jdbcTypeConfig.put("INTEGER", "Integer");
        jdbcTypeConfig.put("BIGINT", "Long");
        jdbcTypeConfig.put("REAL", "Double");
        jdbcTypeConfig.put("FLOAT", "Double");
        jdbcTypeConfig.put("DOUBLE", "double");
        jdbcTypeConfig.put("LONGBLOB", "byte[]");
        jdbcTypeConfig.put("BINARY", "byte[]");
        jdbcTypeConfig.put("VARBINARY", "byte[]");
        jdbcTypeConfig.put("LONGVARBINARY", "byte[]");
        // The date and time entries use fully qualified java.sql names.
        jdbcTypeConfig.put("DATE", "java.sql.Date");
        jdbcTypeConfig.put("TIME", "java.sql.Time");
        jdbcTypeConfig.put("TIMESTAMP", "java.sql.Timestamp");
        jdbcTypeConfig.put("CLOB", "Clob");
        jdbcTypeConfig.put("BLOB", "Blob");
        jdbcTypeConfig.put("ARRAY", "Array");
    }

    public String getJavaTypeString(String key) {
        try {
            return (String) jdbcTypeConfig.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public void putAll(Map<String, Object> map) {
        // Existing keys are replaced; putting "NUMBER" -> "Long" here makes NUMBER map to Long
        // instead of BigDecimal.
        jdbcTypeConfig.putAll(map);
    }

}
