/*
 * Holds the metadata of one table column, filled in by JdbcUtil.getTablesColumnList from
 * DatabaseMetaData.getColumns: name, remarks, type name, size, decimal digits, nullability code
 * and auto-increment flag. Equality compares all seven fields, and canEqual lets a subclass refuse
 * to equal a plain JdbcColumn. hashCode mixes the same seven fields, so equal columns hash alike.
 * Any field added to equals must also be added to hashCode.
 */
package org.melvetix.jdbc;

/**
 * Jdbc数据库表的列属性
 *
 */
public class JdbcColumn {
	/** 列名称 **/
	private String columnName;
	/** 列备注 **/
	private String columnRemarks;

	/**
	 * Database type name as the driver reports it in TYPE_NAME, for example "VARCHAR"; it matches
	 * the keys JdbcTypeConvert looks up.
	 */
	private String columnType;
	/** 数据大小 **/
	private int datasize;
	/** 保留小数点位数 **/
	private int digits;
	/**
	 * Raw NULLABLE code from the driver, kept as an int so callers can compare it against
	 * DatabaseMetaData's column nullability constants.
	 */
	private int nullable;
	/** 是否自动增长 **/
	private boolean autoIncr;

	public String getColumnName() {
		return columnName;
	}

	public String getColumnRemarks() {
		return columnRemarks;
	}

	public String getColumnType() {
		return columnType;
	}

	public int getDatasize() {
		return datasize;
	}

	public int getDigits() {
		return digits;
	}

	public int getNullable() {
		return nullable;
	}

	public boolean isAutoIncr() {
		return autoIncr;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setColumnRemarks(String columnRemarks) {
		this.columnRemarks = columnRemarks;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public void setDatasize(int datasize) {
		this.datasize = datasize;
	}

	public void setDigits(int digits) {
		this.digits = digits;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public void setAutoIncr(boolean autoIncr) {
		this.autoIncr = autoIncr;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof JdbcColumn))
			return false;
		JdbcColumn other = (JdbcColumn) o;
		// Asking the other object as well keeps equals symmetric when a subclass overrides
		// canEqual to accept only its own type.
		if (!other.canEqual(this))
			return false;
		Object this$columnName = this.getColumnName();
		Object other$columnName = other.getColumnName();
		// Null-safe comparison: two nulls count as equal, and one null against a value is unequal.
		if (this$columnName == null ? other$columnName != null : !this$columnName.equals(other$columnName))
			return false;
		Object this$columnRemarks = this.getColumnRemarks();
		Object other$columnRemarks = other.getColumnRemarks();
		if (this$columnRemarks == null ? other$columnRemarks != null : !this$columnRemarks.equals(other$columnRemarks))
			return false;
		Object this$columnType = this.getColumnType();
		Object other$columnType = other.getColumnType();
		if (this$columnType == null ? other$columnType != null : !this$columnType.equals(other$columnType))
			return false;
		if (this.getDatasize() != other.getDatasize())
			return false;
		if (this.getDigits() != other.getDigits())
			return false;
		if (this.getNullable() != other.getNullable())
			return false;
		if (this.isAutoIncr() != other.isAutoIncr())
			return false;
		return true;
	}

	/**
	 * A subclass that adds fields to equals should override this too, returning true only for its
	 * own type.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof JdbcColumn;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $columnName = this.getColumnName();
		// Each field is folded in as result * 59 + fieldHash, and a null string contributes 43;
		// with a null name the first step gives 1 * 59 + 43 = 102. Large values wrap in int
		// arithmetic.
		result = result * PRIME + ($columnName == null ? 43 : $columnName.hashCode());
		Object $columnRemarks = this.getColumnRemarks();
		result = result * PRIME + ($columnRemarks == null ? 43 : $columnRemarks.hashCode());
		Object $columnType = this.getColumnType();
		result = result * PRIME + ($columnType == null ? 43 : $columnType.hashCode());
		result = result * PRIME + this.getDatasize();
		result = result * PRIME + this.getDigits();
		result = result * PRIME + this.getNullable();
		// The boolean contributes 79 when true and 97 when false.
		result = result * PRIME + (this.isAutoIncr() ? 79 : 97);
		return result;
	}

	@Override
	public String toString() {
		// Built from the getters, so null string fields print as "null".
		return "JdbcColumn(columnName=" + this.getColumnName() + ", columnRemarks=" + this.getColumnRemarks()
				+ ", columnType=" + this.getColumnType() + ", datasize=" + this.getDatasize() + ", digits="
				+ this.getDigits() + ", nullable=" + this.getNullable() + ", autoIncr=" + this.isAutoIncr() + ")";
	}
}
