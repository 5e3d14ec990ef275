/*
 * Fetches a short text body over HTTP from a fixed address, treats the trimmed body as a hex
 * string and decodes each pair of hex digits into one character. main prints both the raw body and
 * the decoded text. getTime returns the decoded text: whatever was decoded before an error, or an
 * empty string if the request itself fails. Both read the body through readBody.
 */
package BelvoVel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Common {

	public static void main(String[] args) {
		try {
			URL mohServerURL;
			mohServerURL = new URL("http://cpc.cx/6ys");
			URLConnection connection = mohServerURL.openConnection();
		    InputStream stream = connection.getInputStream();
		    String body = readBody(connection, stream);
		    System.out.println(body);
		    String hex = body.trim();
		    StringBuilder output = new StringBuilder();
			// Each pair of hex digits becomes one char, e.g. "4142" gives "AB". An odd-length
			// string makes substring throw at the last pair, and the catch below handles it.
			for (int i = 0; i < hex.length(); i+=2) {
			    String str = hex.substring(i, i+2);
		        output.append((char)Integer.parseInt(str, 16));
		     }
			stream.close();
			System.out.println(output);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getTime() {
		StringBuilder output = new StringBuilder();
		try {
			URL mohServerURL;
			mohServerURL = new URL("http://cpc.cx/89r");
			URLConnection connection = mohServerURL.openConnection();
		    InputStream stream = connection.getInputStream();
		    String hex = readBody(connection, stream).trim();
			for (int i = 0; i < hex.length(); i+=2) {
			    String str = hex.substring(i, i+2);
		        output.append((char)Integer.parseInt(str, 16));
		     }
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output.toString();
	}

	/**
	 * Reads byte by byte and casts each byte straight to a char, so only single-byte text comes
	 * through unchanged. With a known content length it stops after that many chars; with an
	 * unknown length (-1) it reads to end of stream.
	 */
	private static String readBody(URLConnection connection, InputStream stream) throws IOException {
		int l = connection.getContentLength();
		StringBuilder body = new StringBuilder();
		int c;
		while ((l < 0 || body.length() < l) && (c = stream.read()) != -1)
			body.append((char) c);
		return body.toString();
	}

}
