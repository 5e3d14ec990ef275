/*
 * Stand-in for the outside web server that BelvoVel.Common reads, which cannot be reached here:
 * it answers every GET with the hex encoding, two digits a byte, of the text given on its command
 * line, or of its current date and time when none is given. Common's URLs stay as they are; its
 * JVM is pointed here with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Run: java stubs/HexHttpServer.java <port> [text]
 */
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import com.sun.net.httpserver.HttpServer;

public class HexHttpServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String text = args.length > 1 ? args[1] : LocalDateTime.now().toString();
			StringBuilder hex = new StringBuilder();
			for (byte b : text.getBytes(StandardCharsets.UTF_8))
				hex.append(String.format("%02x", b));
			byte[] body = hex.toString().getBytes(StandardCharsets.US_ASCII);
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + hex);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("hex HTTP stand-in listening on 127.0.0.1:" + args[0]);
	}
}
