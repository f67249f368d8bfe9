/*
 * Plain holder for a table's name, type and remarks; JdbcUtilTest expects getTables to fill it,
 * with types such as TABLE or VIEW and an empty remark where none was set.
 */
package org.melvetix.jdbc;

/**
 * Jdbc数据库的表属性
 *
 */
public class JdbcTable {
	/** 表名称 **/
	private String tableName;
	/** 表类型 **/
	private String tableType;
	/** 表备注 **/
	private String tableRemarks;

	public String getTableName() {
		return tableName;
	}

	public String getTableType() {
		return tableType;
	}

	public String getTableRemarks() {
		return tableRemarks;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public void setTableRemarks(String tableRemarks) {
		this.tableRemarks = tableRemarks;
	}
}
