/*
 * Prints every line of file args[0] that contains args[1] as a case-sensitive substring. Any
 * failure, including missing arguments, prints the stack trace and a usage line.
 */
package com.vellato.core.util;

import java.io.FileReader;
import java.io.LineNumberReader;

public class QuickGrep 
{

	public static void main(String[] args) 
	{
		try
		{
			LineNumberReader lnr = new LineNumberReader( new FileReader(args[0]) );
			String str = lnr.readLine();
			while( str != null )
			{
				if( str.indexOf(args[1]) >= 0 )
					System.out.println( str );
				str = lnr.readLine();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			System.out.println( "Usage: QuickGreep filename texttosearch" ); 
		}
	}

}
