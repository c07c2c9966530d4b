/*
 * Copies rows for a list of tables from one JDBC connection to another, optionally deleting rows
 * in the target first. Deletes walk the list from last to first, while copies walk it from first
 * to last. For each table, the column list is the set of source columns that also exist in the
 * destination, as read by TableMetaData, and every source row goes through one prepared insert. A
 * failure on one table is printed, and the loop carries on with the next table.
 */
package com.vellato.core.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class CopyTables 
{
	public static void copy( Connection connSrc, Connection connDest, String[] arrTables, boolean delete, String where ) throws Exception
	{
		// a table entry may carry its sort columns as "table|order by columns"
		String[] arrSort = new String[arrTables.length];
		for( int n=0; n<arrTables.length; n++ )
		{
			int idx = arrTables[n].indexOf( "|" );
			// The test is idx > 0, so an entry that starts with a pipe keeps its whole text as the
			// table name; "orders|id desc" becomes table "orders" sorted by "id desc". The
			// caller's array is rewritten in place.
			if( idx > 0 )
			{
				arrSort[n] = arrTables[n].substring( idx+1 );
				arrTables[n] = arrTables[n].substring( 0, idx );
			}
		}
		if( delete )
		{
			for( int n=arrTables.length-1; n>=0; n-- )
			{
				// Errors are caught per table, so a failed delete is only printed and the
				// remaining deletes and the copy still run.
				try
				{
					Statement stmtDest = connDest.createStatement();
					System.out.println( "deleting " + arrTables[n] + "..." );
					// The same where clause is used for every table, in both delete and select, so
					// it can only refer to columns that all listed tables share; otherwise that
					// table's statement fails.
					stmtDest.executeUpdate( "delete from " + arrTables[n] + (where==null?"":" where " + where) );
					System.out.println( "done." );
					stmtDest.close();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
		for( int n=0; n<arrTables.length; n++ )
		{
			System.out.println( "copying " + arrTables[n] + "..." );
			StringBuffer sbDump = null;
			try
			{
				TableMetaData metaSrc = new TableMetaData(connSrc,arrTables[n]);
				TableMetaData metaDest = new TableMetaData(connDest,arrTables[n]);
				Vector<String> vec = new Vector<String>();
				// This keeps the source column order and drops names the destination lacks, using
				// an exact-case match; if no names match, the column lists are empty.
				for( String str : metaSrc.vecNames )
					if( metaDest.vecNames.contains(str) )
						vec.add( str );
				String[] segNames = vec.toArray( new String[vec.size()] );
				StringBuffer sbName = new StringBuffer();
				StringBuffer sbPlace = new StringBuffer();
				boolean bFirst = true;
				for( int i=0; i<segNames.length; i++ )
				{
					String name = segNames[i];
					if( bFirst == true )
						bFirst = false;
					else
					{
						sbName.append( ", " );
						sbPlace.append( ", " );
					}
					sbName.append( "\"" ).append( name ).append( "\"" );
					sbPlace.append( "?" );
				}
				Statement stmtSrc = connSrc.createStatement();
				PreparedStatement pstmtDest = connDest.prepareStatement( "insert into " + arrTables[n] + "(" + sbName.toString() + ") values (" + sbPlace.toString() + ")" );
				// Selecting the same quoted list keeps result columns 1..n lined up with the
				// insert placeholders 1..n.
				ResultSet rs = stmtSrc.executeQuery( "select " + sbName.toString() + " from " + arrTables[n] + (where==null?"":" where " + where) + (arrSort[n]==null?"":(" order by " + arrSort[n])) );
				int lRec = 0;
				while( rs.next() )
				{
					// The row text is rebuilt for each row, so on a failure the catch prints only
					// the row being inserted.
					sbDump = new StringBuffer();
					sbDump.append( "Row #" ).append( lRec ).append( " - " );
					for( int i=1; i<=segNames.length; i++ )
					{
						Object val = rs.getObject( i );
						pstmtDest.setObject( i, val );
						sbDump.append( segNames[i-1] ).append( ": " );
						if( val == null )
							sbDump.append( "null" );
						else
							sbDump.append( val.toString() );
						sbDump.append( ";" );
					}
					pstmtDest.executeUpdate();
					lRec ++;
				}
				rs.close();
				pstmtDest.close();
				stmtSrc.close();				
				System.out.println( "done, " + lRec + " records copied." );
			}
			catch( Exception e )
			{
				if( sbDump != null )
					System.err.println( sbDump );
				e.printStackTrace();
			}
		}
	}
}
