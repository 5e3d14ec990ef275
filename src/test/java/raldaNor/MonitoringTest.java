/*
 * Each test gets a fresh Form and starts it against one shared RconStub process holding twelve
 * players. It then types console commands on the stub to request a ban or kick, and waits on both
 * the form's console and the requests the stub printed. Stub state such as the ban and kik
 * variables and the player list carries over between tests, so a test that depends on them sets
 * them first. After each test the form is stopped if it is still running.
 */
package raldaNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The window, started as a user starts it, watching the RCON stand-in. */
class MonitoringTest {

	/**
	 * Shared by all tests and started once, so players removed by one test stay removed for the
	 * others.
	 */
	static RconStub server;
	/**
	 * JUnit Jupiter creates a new test instance per test method by default, so each test opens its
	 * own window here.
	 */
	Form form = new Form();

	@BeforeAll
	static void startServer() throws Exception {
		String[] players = new String[12];
		for (int i = 0; i < 11; i++)
			players[i] = "p" + i + "@127.0.0." + (10 + i);
		players[11] = "Two Words@127.0.0.21";
		server = new RconStub(players);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@AfterEach
	void stop() {
		// Form.stop returns at once when Start is enabled, so tests that already stopped the form
		// are not stopped twice.
		form.stop();
	}

	private void start(Form form, RconStub server) {
		form.start(RconStub.PASSWORD, "127.0.0.1", String.valueOf(server.port));
		// Waiting for the server name shows the form is connected before the test goes on.
		form.waitForConsole("Connection established to My Server");
	}

	private void assertStopped(Form form) {
		// A stopped form is back at rest: Start enabled, Stop disabled, and the connection fields
		// editable again.
		form.waitForConsole("Connection abort");
		assertTrue(form.<Button>get("btnStart").isEnabled());
		assertFalse(form.<Button>get("btnStop").isEnabled());
		for (String field : new String[] { "txtRastapopoulos", "txtServerIp", "txtServerPort" })
			assertTrue(form.<Text>get(field).getEditable(), field);
	}

	@Test
	void connectNamesTheServerOrSaysWhyNot() {
		start(form, server);
		assertFalse(form.<Button>get("btnStart").isEnabled());

		// Forms made inside a test are not stopped by the AfterEach method; this one ends by
		// itself on the refused password.
		Form badPassword = new Form();
		badPassword.start("wrong", "127.0.0.1", String.valueOf(server.port));
		badPassword.waitForConsole("Bad rconpassword");
		assertStopped(badPassword);
		assertEquals(Form.ERROR_RGB, badPassword.frame("lblPasswordFrame"));

		Form noServer = new Form();
		// No process listens on a port just freed, so the form gets no answer.
		int port = RconStub.freePort();
		noServer.start(RconStub.PASSWORD, "127.0.0.1", String.valueOf(port));
		noServer.waitForConsole("No response from 127.0.0.1:" + port);
		assertStopped(noServer);
	}

	@Test
	void banKicksAndBansThePlayerAndClearsTheVariable() throws Exception {
		// Taken before any command, so printedSince only looks at requests made during this test.
		int mark = server.mark();
		server.ask("set ban 11");
		start(form, server);
		form.waitForConsole("Banned Two_Words 127.0.0.21");
		// The stub prints each RCON request as "rcon from <address>: <command>", so text starting
		// with ": " matches requests from the form, not commands typed on the stub's console.
		form.waitFor("the end of the ban", 15, () -> server.printedSince(mark, ": set ban NIL"));
		assertTrue(form.console().contains("Kicked Two_Words 127.0.0.21\n"));
		for (String command : new String[] { ": clientkick 11", ": sv addip 127.0.0.21", ": sv writeip" })
			assertTrue(server.printedSince(mark, command), command);
		String status = server.ask("status");
		// The status listing still shows p10, and the slot 11 player is gone, so only slot 11 was
		// kicked.
		assertTrue(status.contains(" p10 ") && !status.contains("Two Words"), status);
		assertTrue(server.ask("ban").contains("\"ban\" is:\"NIL\""));
	}

	@Test
	void kikKicksThePlayerWithoutBan() throws Exception {
		int mark = server.mark();
		server.ask("set kik 3");
		start(form, server);
		form.waitForConsole("Kicked p3 127.0.0.13");
		form.waitFor("the end of the kick", 15, () -> server.printedSince(mark, ": set ban NIL"));
		assertTrue(server.printedSince(mark, ": clientkick 3"));
		// A kick without a ban must send no addip request.
		assertFalse(server.printedSince(mark, "sv addip"));
		assertFalse(form.console().contains("Banned"));
		assertTrue(server.ask("kik").contains("\"kik\" is:\"NIL\""));
	}

	@Test
	void unknownNumberOrEmptyServerClearsTheRequest() throws Exception {
		// Slots run from 0 to 11, so 40 names no player.
		server.ask("set ban 40");
		start(form, server);
		form.waitForConsole("No such player at ban check time");
		assertTrue(server.ask("ban").contains("\"ban\" is:\"NIL\""));
		assertTrue(server.ask("kik").contains("\"kik\" is:\"NIL\""));

		// A stub started with no players returns a status listing with no player rows.
		RconStub empty = new RconStub();
		try {
			empty.ask("set kik 2");
			Form second = new Form();
			start(second, empty);
			second.waitForConsole("No players on server");
			// Stopped here because AfterEach stops only the field's form. The finally block ends
			// the second stub even if a wait times out.
			second.stop();
		} finally {
			empty.stop();
		}
	}

	@Test
	void stopClosesTheSocketAndFreesTheForm() throws Exception {
		// Both request variables are cleared so the form reports that nothing was asked.
		server.ask("set ban NIL");
		server.ask("set kik NIL");
		start(form, server);
		form.waitForConsole("No kick request");
		Matcher localPort = Pattern.compile("Using local port (\\d+)").matcher(form.console());
		assertTrue(localPort.find());
		form.stop();
		assertStopped(form);
		// Binding the port the form used succeeds only if the form's socket was closed; otherwise
		// the constructor throws and the test fails.
		new DatagramSocket(Integer.parseInt(localPort.group(1))).close();
	}

	@Test
	void sliderStaysAtTheRunningDelay() {
		Slider slider = form.get("sliderCheckDelay");
		start(form, server);
		// While the form is running, moving the slider to 10000 is undone back to 5000, the delay
		// it started with. After Stop the same move is kept and shows as 10 seconds.
		slider.setSelection(10000);
		slider.notifyListeners(SWT.Selection, null);
		assertEquals(5000, slider.getSelection());
		assertEquals("5 sec", form.delayLabel().getText());

		form.stop();
		slider.setSelection(10000);
		slider.notifyListeners(SWT.Selection, null);
		assertEquals("10 sec", form.delayLabel().getText());
	}
}
