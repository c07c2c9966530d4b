/*
 * Counts text lines in files under several root folders, recursing into subfolders, then prints
 * the grand total followed by a per-file list. FileFilter picks files by extension and drops any
 * whose path matches an exclude pattern. count(File) reads one file to its end and takes the
 * reader's line number. Each root's total is added to details as a folder entry just before that
 * root's file entries, so the printed list groups files under their root.
 */
package com.vellato.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;
import java.util.regex.Pattern;

public class LineCount 
{
	static class FileCount
	{
		/**
		 * This is set only for the per-root summary entries built in count(String[], ...).
		 */
		boolean isfolder = false;
		String filename;
		int count;
		
		public FileCount(String filename, int count)
		{
			this.filename = filename;
			this.count = count;
		}
		
		public FileCount(boolean isfolder, String filename, int count)
		{
			this.isfolder = isfolder;
			this.filename = filename;
			this.count = count;
		}
	}
	
	static class FileFilter
	{
		String[] extensions;
		Pattern[] excludes;
		
		/**
		 * Extensions are trimmed and given a leading dot, so "java" and ".java" both become
		 * ".java"; accept then makes a case-sensitive suffix test on the file name.
		 */
		public FileFilter( String[] exts, Pattern[] excludes )
		{
			extensions = new String[exts.length];
			for( int i=0; i<exts.length; i++ )
			{
				String ext = exts[i].trim();
				if( ext.startsWith(".") )
					extensions[i] = ext;
				else
					extensions[i] = "." + ext;
			}
			this.excludes = excludes;
		}
		
		public boolean accept( File file )
		{
			String name = file.getName();
			
			String full = file.getPath();
			
			// The first matching extension decides the result. Excludes are tested against the
			// full path with find, so a pattern can match any part of it.
			for( String ext : extensions )
			{
				if( name.endsWith( ext ) )
				{
					boolean exclude = false;
					if( excludes != null )
					{
						for( Pattern p : excludes )
						{
							if( p.matcher(full).find() )
							{
								exclude = true;
								break;
							}
						}
					}
					return !exclude;
				}
			}
			return false;
		}
	}
	
	/**
	 * Uses the platform default charset; the reader counts each line it returns, so an empty file
	 * gives 0 and "a\nb" gives 2.
	 */
	static int count( File file ) throws Exception
	{
		LineNumberReader lnr = new LineNumberReader( new InputStreamReader( new FileInputStream( file ) ) );
		try
		{
			while( lnr.readLine() != null );
			return lnr.getLineNumber();
		}
		finally
		{
			lnr.close();
		}
	}
	
	static int count( File folder, FileFilter filter, Vector<FileCount> details ) throws Exception
	{
		int count = 0;
		// listFiles returns null for a path that is not a readable directory, and the loop then
		// throws, which ends the whole count.
		for( File file : folder.listFiles() )
		{
			if( file.isDirectory() )
				count += count( file, filter, details );
			else if( filter.accept(file) )
			{
				int c = count(file);
				count += c;
				details.add( new FileCount( file.getPath(), c ) );
			}
		}
		return count;
	}
	
	static int count( String[] folders, String[] extensions, Pattern[] excludes, Vector<FileCount> details ) throws Exception
	{
		int count = 0;
		FileFilter filter = new FileFilter( extensions, excludes );
		for( String f : folders )
		{
			// Each root collects into its own list first, because its summary entry needs the
			// finished total and must come before its files.
			Vector<FileCount> dtls = new Vector<FileCount>();
			int c = count( new File( f ), filter, dtls );
			count += c;
			details.add( new FileCount( true, f, c ) );
			details.addAll( dtls );
		}
		return count;
	}
	
	/**
	 * An alternative run with another root set and exclude list; since it is not named main, the
	 * JVM never starts it directly.
	 */
	public static void main1(String[] args) 
	{
		try
		{
			Vector<FileCount> details = new Vector<FileCount>();
			
			System.out.println( 
					count( new String[]{
								"C:\\Work\\2011\\ClientA\\Dev\\1.7"
								},
							new String[]{"java", "adb", "jsp", "jspx", "js", "tag", "tld"},
							new Pattern[]{
								Pattern.compile("\\\\adk\\\\html\\\\"),
								Pattern.compile("\\\\extras-reveng\\\\"),
								Pattern.compile("\\\\tags\\\\ex\\\\"),
								Pattern.compile("\\\\jstree\\\\"),
								Pattern.compile("dalratia-adk.tld")
							},
							details ) );
			for( FileCount c : details )
			{
				System.out.println( c.filename + ": " + c.count );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints the total first, then every entry as "path: count", with root summaries and files in
	 * the same format.
	 */
	public static void main(String[] args) 
	{
		try
		{
			Vector<FileCount> details = new Vector<FileCount>();
			
			System.out.println( 
					count( new String[]{
								"C:\\DevUser\\Acme\\DalraTia - Core\\src",
								"C:\\DevUser\\Acme\\DalraTia - ADK\\src",
								"C:\\DevUser\\Acme\\DalraTia - ADK\\script",
								"C:\\DevUser\\Acme\\DalraTia - ADK\\tags",
								"C:\\DevUser\\Acme\\DalraTia - ADK\\tld",
								"C:\\DevUser\\Acme\\Acme Core\\src",
								"C:\\DevUser\\Acme\\DalraTia 2 - SiteUp Core\\src",
								"C:\\DevUser\\Acme\\DalraTia 2 - AggreEngine Core\\src",
								"C:\\DevUser\\Acme\\DalraTia 2 - AggreEngine Core\\script src",
								"C:\\DevUser\\Acme\\DalraTia 2 - AggreEngine and SiteUp\\src",
								"C:\\DevUser\\Acme\\DalraTia 2 - AggreEngine and SiteUp\\WebContent",
								},
							new String[]{"java", "adb", "jsp", "jspx", "js", "tag", "tld"},
							new Pattern[]{
								Pattern.compile("\\\\tiny_mce\\\\"),
								Pattern.compile("\\\\jstree\\\\"),
								Pattern.compile("\\\\WEB-INF\\\\ae\\\\tmpls\\\\")
							},
							details ) );
			for( FileCount c : details )
			{
				System.out.println( c.filename + ": " + c.count );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

}
