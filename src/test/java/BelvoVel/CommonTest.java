/*
 * Starts the hex HTTP stub server in a child JVM on a free port and points this JVM's HTTP traffic
 * at it through the proxy system properties, so Common's requests get a known body whatever URLs
 * it uses. The server is started once for the whole class and destroyed after all tests. main is
 * checked by capturing everything it prints; getTime by its return value.
 */
package BelvoVel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Common's two URLs, reached through the hex HTTP stand-in as their proxy. */
class CommonTest {

	static final String TEXT = "BelvoVel 2026-12-17 20:15";
	static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		String port;
		// Binding port 0 lets the operating system pick a free port; the socket is closed at once
		// so the child server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = String.valueOf(free.getLocalPort());
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HexHttpServer.java", port, TEXT)
				.redirectErrorStream(true).start();
		// Blocks until the server prints its first line, its listening message, so no test sends a
		// request before the port is bound.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	@AfterAll
	static void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.destroy();
	}

	@Test
	void mainPrintsTheHexBodyAndTheTextItStandsFor() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			Common.main(new String[0]);
		} finally {
			// Restored in finally so a failing main does not leave System.out captured for later
			// tests.
			System.setOut(out);
		}
		// The expected output is two lines: the body the server serves for TEXT, then TEXT itself.
		assertEquals("42656c766f56656c20323032362d31322d31372032303a3135\n" + TEXT + "\n", printed.toString());
	}

	@Test
	void getTimeReturnsTheDecodedBody() {
		assertEquals(TEXT, Common.getTime());
	}
}
