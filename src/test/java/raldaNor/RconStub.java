/*
 * Launches stubs/RconServer.java in a child JVM on a free UDP port, with fixed password and host
 * name and the given players. A daemon thread copies every line the child prints into a
 * synchronized list. Tests use mark and printedSince to search only the lines printed after a
 * point. The constructor returns only after the child has printed its listening line.
 */
package raldaNor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs stubs/RconServer.java, as the README does, and reads and types at its console. */
class RconStub {

	static final String PASSWORD = "secret";

	/**
	 * Chosen once per stub; the same number is passed to the child and read by tests to point the
	 * form at it.
	 */
	final int port = freePort();
	private final Process process;
	private final Writer console;
	/**
	 * The reader thread writes this list while the UI thread reads it, hence the synchronized
	 * wrapper.
	 */
	private final List<String> output = Collections.synchronizedList(new ArrayList<String>());

	RconStub(String... players) throws Exception {
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"stubs/RconServer.java", String.valueOf(port), PASSWORD, "My Server"));
		// Each name@ip stays one argument, so names holding spaces reach the child intact.
		command.addAll(List.of(players));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		console = process.outputWriter();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null)
					output.add(line);
			} catch (IOException e) {
				// the stand-in has ended
			}
		});
		// Daemon, so a readLine blocked on the child does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		waitUntil(() -> printedSince(0, "listening"));
	}

	static int freePort() {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** How many lines the stand-in has printed so far. */
	int mark() {
		return output.size();
	}

	boolean printedSince(int mark, String text) {
		// Iterating a synchronized list's subList through a stream needs the list's own lock, as
		// Collections.synchronizedList requires.
		synchronized (output) {
			return output.subList(mark, output.size()).stream().anyMatch(line -> line.contains(text));
		}
	}

	private void type(String command) throws IOException {
		console.write(command + "\n");
		console.flush();
	}

	/** Types a console command, waits until it has run, and returns what the stand-in printed for it. */
	String ask(String command) throws IOException {
		int mark = mark();
		// The marker includes the mark, so repeated commands get distinct markers; at mark 40,
		// ask("ban") waits for "end of ban 40". The child runs console lines in order on one
		// thread, so once the say echo appears the command's output is already captured. The
		// returned text includes that echo line.
		String end = "end of " + command + " " + mark;
		type(command);
		type("say " + end);
		waitUntil(() -> printedSince(mark, end));
		synchronized (output) {
			return String.join("\n", output.subList(mark, output.size()));
		}
	}

	private void waitUntil(BooleanSupplier condition) {
		// Form.waitUntil keeps the SWT event loop running while waiting, and on timeout lists
		// everything the child printed.
		Form.waitUntil(() -> "the RCON stand-in; it printed " + output, 30, condition);
	}

	void stop() {
		process.destroy();
	}
}
