/*
 * Zips old numbered log files, deletes them and mails the archive. The file named by args[0] is
 * scanned for two key = value lines, one giving the first active log number and one giving the log
 * directory. Files in that directory named like S<n>.LOG below the cut-off go into a timestamped
 * zip, together with a log.txt report of how each file went. The originals are deleted only after
 * the zip is closed. Mail is sent through MailConnection only when at least one file was copied
 * whole.
 */
package com.vellato.core.util;

import com.vellato.core.conn.mail.MailConnCfg;
import com.vellato.core.conn.mail.MailConnection;
import com.vellato.core.conn.mail.MailException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogBackup 
{

	public static void main(String[] args) 
	{
		try
		{
			// Exactly eight arguments are required; with any other count nothing is read or
			// written.
			if( args.length != 8 )
			{
				System.out.println( "Parameter number incorrect." );
				return;
			}
			Pattern pFirstActiveLog = Pattern.compile( "首个活动日志文件\\s*=\\s*S(\\d*).LOG" );
			Pattern pLogPath = Pattern.compile( "日志文件路径\\s*=\\s*(.*)$" );
			int id = -1;
			String logPath = null;
			LineNumberReader ln = new LineNumberReader( new FileReader(args[0]) );
			String line = ln.readLine();
			// Scanning stops once both values are found, and each comes from the first line that
			// matches. A number that fails to parse is printed and left at -1, so a later line can
			// still supply it.
			while( line != null && (id==-1 || logPath==null) )
			{
				if( id == -1 )
				{
					Matcher matcher = pFirstActiveLog.matcher( line );
					if( matcher.find() )
					{
						try
						{
							id = Integer.parseInt( matcher.group(1) );
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
					}
				}
				if( logPath == null )
				{
					Matcher matcher = pLogPath.matcher( line );
					if( matcher.find() )
						logPath = matcher.group(1);
				}
				line = ln.readLine();
			}
			ln.close();
			if( id == -1 )
			{
				System.out.println( "Cannot find the first active log id." );
				return;
			}
			if( logPath == null )
			{
				System.out.println( "Cannot find the log path." );
				return;
			}
			// The cut-off sits two below the first active log: if that log is S0005, id becomes 4
			// and only S0000 to S0003 qualify.
			id --;
			String server = args[2];
			int i = server.indexOf( ":" );
			String port;
			// i > 0 needs at least one character before the colon; "host:587" gives port 587, and
			// a bare host gets 25.
			if( i > 0 )
			{
				port = server.substring( i+1 );
				server = server.substring( 0, i );
			}
			else
				port = "25";
			
			String zipFileName = args[1];
			if( !zipFileName.endsWith("/") && !zipFileName.endsWith("\\") )
				zipFileName += File.separator;
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss" );
			// The name is the directory, then args[7], "_", a yyyyMMddHHmmss stamp and ".z".
			zipFileName += args[7] + "_" + sdf.format( new Date() ) + ".z";
			
			ZipOutputStream out = new ZipOutputStream( new FileOutputStream(zipFileName) );
			boolean bHasFile = false;
			Vector<File> copied = new Vector<File>();
			StringBuffer sb = new StringBuffer();
			byte[] buf = new byte[10*1024];
			File[] logs = (new File(logPath)).listFiles();
			Pattern pLogFile = Pattern.compile( "S(\\d*).LOG" );
			for( i=0; i<logs.length; i++ )
			{
				if( logs[i].isFile() )
				{
					try
					{
						Matcher matcher = pLogFile.matcher( logs[i].getName() );
						// A name that does not match, or a number not below id, skips the file; an
						// empty digit group makes parseInt throw, which is printed and also skips
						// the file.
						if( matcher.find() && Integer.parseInt( matcher.group(1) ) < id )
							;
						else
							continue;
					}
					catch( Exception e )
					{
						e.printStackTrace();
						continue;
					}
					// The entry is opened before the file is read, so a read that fails partway
					// leaves a partial entry and puts the exception text in the report.
					out.putNextEntry( new ZipEntry( logs[i].getName() ) );
					sb.append( logs[i].getName() ).append( " " );
					try
					{
						FileInputStream fis = new FileInputStream( logs[i] );
						int len;
						while( (len=fis.read(buf)) > 0 )
							out.write( buf, 0, len );
						fis.close();
						sb.append( "success." );
						bHasFile = true;
						// The log file is deleted only after the whole zip is written and closed.
						copied.add( logs[i] );
					}	
					catch( Exception e )
					{
						sb.append( e.toString() );	
					}
					out.closeEntry();
					sb.append( "\r\n" );
				}
			}
			
			// Each attempted file gets a line with "success." or the exception text, ending in
			// CRLF; the bytes use the platform default charset.
			out.putNextEntry( new ZipEntry( "log.txt" ) );
			out.write( sb.toString().getBytes() );
			out.closeEntry();
			out.close();
			for( File f : copied )
				f.delete();
			
			if( bHasFile == false )
				return;
			
			try
			{
				Properties prop = new Properties();
				prop.put( "mail.smtp.host", server );
				prop.put( "mail.smtp.auth", "true" );
				prop.put( "mail.smtp.port", port );
				MailConnection mailConn = ( new MailConnCfg( args[5], args[3], args[4], prop ) ).getConnection();
				mailConn.sendMail( args[5], new String[]{args[6]}, args[7], "", "UTF-8", new String[]{zipFileName} );
			}
			catch( MailException mex )
			{
				// The exception held in m_e is rethrown, so the outer catch prints it rather than
				// the wrapper.
				throw mex.m_e;
			}
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		
		//arg0 日志配置文件（带路径）
		//arg1 Zip存放路径
		//arg2 主机名
		//arg3 用户名
		//arg4 密码
		//arg5 发件人
		//arg6 收件人
		//arg7 标题
	}

}
