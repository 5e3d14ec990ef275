/*
 * Checks the form on its own, with no server involved: the state it opens in, its refusal of each
 * bad connection field, the slider label and the trimming of the console. Each test builds its own
 * Form and disposes the shell when it ends.
 */
package raldaNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class SWTShellBelvoVelTest {

	@Test
	void windowOpensWithItsForm() {
		Form form = new Form();
		assertTrue(form.window.shlBelvovel.isVisible());
		assertNotNull(form.window.shlBelvovel.getImage());
		assertEquals("203.0.113.10", form.<Text>get("txtServerIp").getText());
		assertTrue(form.<Button>get("btnStart").isEnabled());
		assertFalse(form.<Button>get("btnStop").isEnabled());
		// The check delay slider starts at 5000, shown elsewhere as 5 seconds.
		assertEquals(5000, form.<Slider>get("sliderCheckDelay").getSelection());
		assertEquals("", form.console());
		form.window.shlBelvovel.dispose();
	}

	@Test
	void startRefusesEachBadFieldWithItsMessageAndRedFrame() {
		// A blank password counts as missing. An IP needs exactly four dot-separated parts, each
		// of one to three digits, so leading, trailing or doubled dots fail on format. A part that
		// is not a number, or one above 255, fails on its own message.
		String[][] cases = {
				// password, IP, port, console message, frame label
				{ " ", "127.0.0.1", "27960", "ERROR : rcon password required, please set !", "lblPasswordFrame" },
				{ "pw", "", "27960", "ERROR : server IP required, please set !", "lblIpFrame" },
				{ "pw", "127.0.1", "27960", "ERROR : invalid server IP format, please fix !", "lblIpFrame" },
				{ "pw", "127.0.0.0001", "27960", "ERROR : invalid server IP format, please fix !", "lblIpFrame" },
				{ "pw", "127.0.x.1", "27960", "ERROR : server IP must be numeric, please fix !", "lblIpFrame" },
				{ "pw", "127.0.0.256", "27960", "ERROR : invalid server IP address, please fix !", "lblIpFrame" },
				{ "pw", ".127.0.0.1", "27960", "ERROR : invalid server IP format, please fix !", "lblIpFrame" },
				{ "pw", "127.0.0.1.", "27960", "ERROR : invalid server IP format, please fix !", "lblIpFrame" },
				{ "pw", "127.0..0.1", "27960", "ERROR : invalid server IP format, please fix !", "lblIpFrame" },
				{ "pw", "127.0.0.1", "", "ERROR : server port required, please set !", "lblPortFrame" },
				{ "pw", "127.0.0.1", "27a60", "ERROR : numeric server port required, please fix !", "lblPortFrame" } };
		for (String[] c : cases) {
			Form form = new Form();
			form.start(c[0], c[1], c[2]);
			String which = c[0] + " / " + c[1] + " / " + c[2];
			// The whole console must equal the message, so a refused start prints nothing else.
			assertEquals(c[3], form.console(), which);
			assertEquals(Form.ERROR_RGB, form.frame(c[4]), which);
			// A refused start leaves Start enabled and the connection fields editable.
			assertTrue(form.<Button>get("btnStart").isEnabled(), which);
			assertTrue(form.<Text>get("txtServerIp").getEditable(), which);
			// Each case disposes its window before the next one opens.
			form.window.shlBelvovel.dispose();
		}
	}

	@Test
	void sliderLabelShowsTheDelayInSeconds() {
		Form form = new Form();
		Slider slider = form.get("sliderCheckDelay");
		// The selection is in milliseconds: 12000 shows as "12 sec".
		slider.setSelection(12000);
		slider.notifyListeners(SWT.Selection, null);
		assertEquals("12 sec", form.delayLabel().getText());
		form.window.shlBelvovel.dispose();
	}

	@Test
	void consoleDropsItsFirstTenthPastNineTenthsOfItsLimit() {
		Form form = new Form();
		Text console = form.get("txtConsole");
		// With a limit of 5000, nine tenths is 4500. At exactly 4500 characters nothing is
		// dropped. One more character makes 4501, so the first 500 go and 4001 remain.
		String full = "a".repeat(500) + "b".repeat(4000);
		console.setText(full);
		SWTShellBelvoVel.refreshConsole(console);
		assertTrue(console.getText().equals(full), "4500 characters are not past nine tenths of 5000");
		console.append("c");
		SWTShellBelvoVel.refreshConsole(console);
		assertTrue(console.getText().equals("b".repeat(4000) + "c"), "the first 500 characters go past 4500");
		// Trimming leaves the console read-only.
		assertFalse(console.getEditable());
		form.window.shlBelvovel.dispose();
	}
}
