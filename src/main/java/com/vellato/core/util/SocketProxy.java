/*
 * Relays TCP connections from a local port to a fixed host and port, hex-dumping all traffic to a
 * log. For each accepted client, main opens a matching connection to the target and starts two
 * SocketProxy threads over the same socket pair. One thread copies client to target and the other
 * copies target to client, and both log to the same PrintStream. When either direction ends, its
 * thread closes both sockets, which also breaks the other thread's blocking read. Any exception in
 * the accept loop closes the server socket, and main starts listening again.
 */
package com.vellato.core.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketProxy extends Thread 
{
	static ThreadGroup m_tgAll = new ThreadGroup( "TaskThreads" );
	
	PrintStream m_psLog;
	
	/**
	 * A connection counter shared by all instances; only main increments it.
	 */
	static long m_iIdx;
	
	boolean m_bIn;
	long m_iThreadIdx;
	Socket m_skReq;
	Socket m_skPass;
	
	/**
	 * Both threads of one connection get the same idx so their log lines can be paired; isIn picks
	 * the copy direction in run.
	 */
	public SocketProxy( long idx, boolean isIn, Socket req, Socket pass, PrintStream psLog )
	{
		super( m_tgAll, Long.toString(m_iIdx) );
		m_iThreadIdx = idx;
		m_bIn = isIn;
		m_skReq = req;
		m_skPass = pass;
		m_psLog = psLog;
	}
	
	/**
	 * Each line is prefixed "[idx - I]" for client-to-target or "[idx - O]" for target-to-client.
	 */
	void log( String log, Throwable e )
	{
		m_psLog.print( "[" );
		m_psLog.print( m_iThreadIdx );
		m_psLog.print( " - " );
		m_psLog.print( m_bIn ? "I" : "O" );
		m_psLog.print( "] " );
		m_psLog.println( log );
		if( e != null )
			e.printStackTrace( m_psLog );
	}
	
	void log( String log )
	{
		log( log, null );
	}
	
	public void run()
	{
		try
		{
			byte[] ba = new byte[4*256];
			int len;
			
			log( "Start run." );
			
			InputStream is;
			OutputStream os;
			if( m_bIn )
			{
				is = m_skReq.getInputStream();
				os = m_skPass.getOutputStream();
			}
			else 
			{
				is = m_skPass.getInputStream();
				os = m_skReq.getOutputStream();
			}
			// Stops when read returns -1 at end of stream. Each chunk is dumped before it is
			// forwarded, so the log shows it before the other side receives it.
			while( (len=is.read(ba)) > 0 )
			{
				log( new StringBuilder( "Start Dump:" ).append( len ).toString() );
				dump( m_psLog, ba, len );
				os.write( ba, 0, len );
			}
			log( "Finished." );
		}
		catch( Throwable e )
		{
			log( "End due to exception.", e );
		}
		finally
		{
			// Closing both sockets here makes the peer thread's read throw, so that thread logs
			// "End due to exception." and closes them again, which is ignored.
			try{m_skPass.close();}catch(Throwable e1){}
			try{m_skReq.close();}catch(Throwable e1){}
		}
	}
	
	public static void main(String[] args) 
	{
		try
		{
			boolean bLogConsole = true;
			int iPort = Integer.parseInt( args[0] );
			// args[1] must be host:port; without a colon, indexOf gives -1, substring throws, and
			// the usage text is printed.
			String strPassIP = args[1].substring( 0, args[1].indexOf( ':' ) );
			int iPassPort = Integer.parseInt( args[1].substring( args[1].indexOf( ':' ) + 1 ) );
			
			PrintStream psLog;
			// "stdout" and "stderr" match case-insensitively. Any other value is a file path, and
			// each connection then gets its own file named path_idx.
			if( args[2].equalsIgnoreCase( "stdout" ) )
				psLog = System.out;
			else if( args[2].equalsIgnoreCase( "stderr" ) )
				psLog = System.err;
			else
			{
				psLog = new PrintStream( new FileOutputStream( args[2] ));
				bLogConsole = false;
			}
			psLog.println( "[Main] Listen on port " + iPort + ", pass request to " + strPassIP + ":" + iPassPort + ", log to \"" + args[2] + "\"." );

			ServerSocket ssk = null;
			// The server socket is re-created after any exception in the inner loop, including
			// failing to reach the target.
			while( true )
			{
				try
				{	
					psLog.println( "[Main] Start listen." );
					ssk = new ServerSocket( iPort );
					while( true )
					{
						Socket skReq = ssk.accept();
						psLog.println( "[Main] Connection from " + skReq.getRemoteSocketAddress().toString() + " accepted." );
						Socket skPass;
						try
						{
							skPass = new Socket( strPassIP, iPassPort );
						}
						catch( Exception e )
						{
							// the client is dropped while the server socket is restarted
							skReq.close();
							throw e;
						}
						psLog.println( "[Main] Connected to " + strPassIP + ":" + iPassPort );
						
						long idx = m_iIdx ++;
						PrintStream ps;
						if( bLogConsole )
							ps = psLog;
						else
							ps = new PrintStream( new FileOutputStream( args[2] + "_" + idx ));
						// Both threads share the sockets and the log stream, so their dumps can
						// interleave.
						SocketProxy sp = new SocketProxy( idx, true, skReq, skPass, ps );
						sp.start();
						sp = new SocketProxy( idx, false, skReq, skPass, ps );
						sp.start();
						psLog.println( "[Main] Request passed to thread " + idx );
					}
				}
				catch( Exception e )
				{
					e.printStackTrace( psLog );
					try {if( ssk != null ) ssk.close();}catch( Throwable e1){}
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			System.out.println( "Usage:\r\nSocketProxy ListernPort ForwardTo LogFile\r\nExample:\r\nSocketProxy 8020 10.10.28.28:8020 /tmp/proxy.log" );			
		}
	}

	/**
	 * b is brought into 0..255 (byte -1 becomes 255) and written as two hex digits and a space, so
	 * 10 gives "0a ". The text column shows only bytes 32 to 125 as characters and anything else
	 * as a space.
	 */
	public static void append( StringBuffer sbLeft, StringBuffer sbRight, int b )
	{
		if( b < 0 )
			b += 256;
		String str = Integer.toHexString( b );
		if( str.length() < 2 )
			sbLeft.append( "0" );
		sbLeft.append( str ).append( " " );
		if( b >= 32 && b <= 125 )
			sbRight.append( (char)b );
		else
			sbRight.append( " " );
	}
	
	/**
	 * Formats 16 bytes per row: 48 characters of hex, "| ", then 16 text characters. A short last
	 * row is padded with three spaces per missing byte so the columns line up; len 20 gives two
	 * rows, the second padded by 12 slots.
	 */
	public static void dump( PrintStream ps, byte[] ba, int len )
	{
		StringBuffer sb = new StringBuffer();
		for( int i=0; i<len; )
		{
			StringBuffer sbLeft = new StringBuffer();
			StringBuffer sbRight = new StringBuffer();
			int j = 0;
			for( ; j<16 && i<len; i++,j++ )
			{
				int b = ba[i];
				append( sbLeft, sbRight, b );
			}
			for( ; j<16; j++ )
			{
				sbLeft.append( "   " );
				sbRight.append( " " );
			}
			sb.append( sbLeft ).append( "| " ).append( sbRight ).append( "\r\n" );
		}
		ps.println( sb.toString() );
	}
}
