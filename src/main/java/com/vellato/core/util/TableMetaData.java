/*
 * Reads a table's column names and per-column metadata by running SELECT * FROM the table and
 * inspecting the result set's metadata, without fetching a row. vecNames and vecMeta are filled in
 * the same column order, so one index refers to the same column in both; getColumn depends on
 * this.
 */
package com.vellato.core.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

public class TableMetaData 
{
	public String tabName;
	public Vector<String> vecNames = new Vector<String>();
	public Vector<FieldMetaData> vecMeta = new Vector<FieldMetaData>();
	
	public TableMetaData( Connection conn, String tabName ) throws Exception
	{
		this.tabName = tabName;
		
		vecNames.clear();
		vecMeta.clear();
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery( "SELECT * FROM " + tabName );
		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		
		for( int i = 1; i <= numberOfColumns; i++ ) 
		{
			vecNames.add( rsmd.getColumnName( i ) );
			vecMeta.add( new FieldMetaData( rsmd.getColumnName( i ), rsmd.getColumnType( i ), rsmd.getPrecision( i ), rsmd.getScale(i), rsmd.isNullable(i) ) );
		}
		rs.close();
		stmt.close();
	}
	
	public FieldMetaData getColumn( String name )
	{
		int i = 0;
		for( String n : vecNames )
		{
			// The match ignores case and returns the first hit, or null when no column matches.
			if( n.equalsIgnoreCase( name ) )
				return vecMeta.elementAt( i );
			i ++;
		}
		return null;
	}
}
