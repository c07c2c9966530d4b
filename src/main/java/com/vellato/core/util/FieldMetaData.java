package com.vellato.core.util;

/**
 * One column of a TableMetaData, as the result set metadata describes it.
 */
public class FieldMetaData
{
	public String name;
	public int sqlType;
	public int precision;
	public int scale;
	public int nullable;

	public FieldMetaData( String name, int sqlType, int precision, int scale, int nullable )
	{
		this.name = name;
		this.sqlType = sqlType;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
	}
}
