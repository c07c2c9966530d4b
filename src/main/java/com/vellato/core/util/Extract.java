package com.vellato.core.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;

public class Extract 
{
	public static void main(String[] args) 
	{
		try
		{
			LineNumberReader lnr = new LineNumberReader( new InputStreamReader( new FileInputStream("c:\\temp\\catalina.out"), "UTF-8" ) );
			PrintStream ps = new PrintStream( new FileOutputStream("c:\\temp\\c.out") );
			// Copies lines st through st+len inclusive, counting from 1. That is lines 6,000,000
			// to 12,000,000.
			int st = 6000000;
			int len = 6000000;
			String str = lnr.readLine();
			int c = 1;
			while( str != null && c <= st+len )
			{
				if( c >= st )
					ps.println( str );
				c ++;
				str = lnr.readLine();
			}
		}
		catch( Exception e )
		{
		}
	}
}
