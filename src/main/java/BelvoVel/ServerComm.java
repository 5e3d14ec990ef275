/*
 * Sends text commands over UDP to one server and returns its single-datagram reply. The
 * constructor resolves the address, binds the one local socket that every call shares and reports
 * progress to the console Text. sendCommand builds a packet with prepCommand, connects, sends,
 * waits for an answer and disconnects, and this repeats until closePorts closes the socket.
 */
package BelvoVel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import raldaNor.SWTShellBelvoVel;

public class ServerComm {
	
	public SocketAddress socketAddress;
	public InetAddress ipAddress;
	/**
	 * Never null once the constructor returns; closed by either closePorts.
	 */
	public DatagramSocket ds;
	
	public String password;
	
	private Text txtConsole;
	
	final Log logger = LogFactory.getLog(getClass());
	
	private String message;

	/**
	 * Writes to txtConsole directly, so this must run on the SWT UI thread.
	 */
	public ServerComm(String IP, int port, String password, Text txtConsole) {
		
		this.password = password;
		this.txtConsole = txtConsole;
		try {
			ipAddress = InetAddress.getByName( IP );
			message = "Connection request to " + ipAddress.toString().substring(1) + ":" + port;
			logger.info( message );
			SWTShellBelvoVel.refreshConsole( txtConsole);
			txtConsole.append( message + "\n");
		} catch ( IOException e ) {
			message = "ERROR: invalid IP address " + e.getMessage();
			logger.info( message );
			txtConsole.append( message + "\n");
		}
		
		// server address and port
		socketAddress = new InetSocketAddress ( ipAddress, port );
		
		// bind a local UDP socket, trying the port
		// and the next ones until one succeeds
		while ( ds == null ) {
			// The first local port tried is the server's port number, and each failed bind moves
			// up by one, e.g. 27960 busy gives 27961.
			try {
				ds = new DatagramSocket ( port );
			} catch ( IOException e) {
				message = "port " + port + " unusable, trying next port";
				logger.info(message);
				port ++;
			}
		}
		
		// report local port bound
		message = "Using local port " + ds.getLocalPort() ;
		logger.info( message );
		SWTShellBelvoVel.refreshConsole( txtConsole);
		txtConsole.append( message + "\n");		
	}	
	
	private byte[] prepCommand( String command ) {
		// For password "pw" and command "status" the 21-byte string "xxxxxrcon pw statusxx"
		// becomes four 0xFF bytes, byte 2, "rcon pw status", a newline (10) and a zero byte.
		byte[] sender = ( "xxxxxrcon " + password + " " + command + "xx" ).getBytes();

		byte oob = (byte) 0xFF;

		for ( int k=0; k<4 ; k++ ){
			sender[k]=oob;
		}
		
		sender[4]=2;

		sender[sender.length-2]=10;
		sender[sender.length-1]=0;
		
		return sender;
	}
	
	public String sendCommand ( String command ) {

		byte[] sender = prepCommand ( command );

		//send the command
		try {
			// Connecting limits receive to the server's datagrams, and the 2000 ms timeout makes a
			// silent server end in the receive catch instead of blocking.
			ds.connect ( socketAddress );
			ds.setSoTimeout ( 2000 );
			ds.setReuseAddress ( true );
			DatagramPacket dps = new DatagramPacket ( sender, sender.length, socketAddress );
			message = "Sending : " + command + " to " + socketAddress.toString() + " (" + ds.getPort() + ")";											
			logger.info( message );
			ds.send( dps );
		} catch ( IOException e) {
			message = "ERROR: could not send UDP packet to server " + e.getMessage() ;
			logger.info( message );
			ds.disconnect();
			return null;
		} 
		
		// receive server answer

		DatagramPacket dpr;
		
		try {
			byte[] buffer = new byte[4000]; 
			dpr = new DatagramPacket ( buffer, buffer.length, socketAddress );
			ds.receive( dpr );
			message = "Received command " + command + " response from " + socketAddress.toString() + " (" + ds.getPort() + ")" ;
			logger.info( message );

		} catch ( IOException e) {
			message = "ERROR: could not receive UDP packet from " + socketAddress.toString() + " (" + ds.getPort() + ") " + e.getMessage() ;
			logger.info( message );
			ds.disconnect();
			return null;
		} finally {
			// This block also runs after either catch returns, so the disconnect and the 500 ms
			// pause follow every call. A socket connected to its own local address and port counts
			// as having no server reply.
			if ( ds.getPort() == ds.getLocalPort() && ds.getInetAddress().toString().equals(ds.getLocalAddress().toString()) ) {
				message = "ERROR: could not receive server UDP packet from " + socketAddress.toString() + " (" + ds.getPort() + ") " ;
				logger.info( message );
				ds.disconnect();
				return null;
			}
			ds.disconnect();
			// short pause after disconnecting
			try {
				Thread.sleep( 500 );
			} catch (InterruptedException e) {
				//noop
			}
		}
		// Only the received length is decoded, with the platform charset, and a reply longer than
		// the 4000-byte buffer is cut to it.
		return new String( dpr.getData(), 0, dpr.getLength() );
	}
		
	
	//  close the UDP socket
	public void closePorts ( Display display ){
		
		// The console text is queued for the UI thread, so this can be called from another thread;
		// the socket closes before the message shows.
		display.asyncExec(new Runnable() {
			public void run() {
				SWTShellBelvoVel.refreshConsole( txtConsole );
				txtConsole.append( "Connection abort\n" );
			}
		});
		logger.info( "Closing ports" );
		ds.close();
	}
	
	public void closePorts (){
		logger.info( "Closing ports" );
		ds.close();
		
	}

}
