package raldaNor;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** The window as the program builds it, with its widgets by field name, for the tests. */
class Form {

	static final RGB ERROR_RGB = new RGB(165, 42, 42);

	final SWTShellBelvoVel window = new SWTShellBelvoVel();

	Form() {
		window.createContents();
		window.shlBelvovel.open();
	}

	@SuppressWarnings("unchecked")
	<T extends Control> T get(String name) {
		try {
			Field field = SWTShellBelvoVel.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(window);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	String console() {
		return this.<Text>get("txtConsole").getText();
	}

	/** Fills the password, IP and port fields and releases the mouse on a button. */
	void start(String password, String ip, String port) {
		this.<Text>get("txtRastapopoulos").setText(password);
		this.<Text>get("txtServerIp").setText(ip);
		this.<Text>get("txtServerPort").setText(port);
		click("btnStart");
	}

	void click(String button) {
		get(button).notifyListeners(SWT.MouseUp, new Event());
	}

	/** Runs the event loop until the condition holds; fails after the seconds given. */
	void waitFor(String what, int seconds, BooleanSupplier condition) {
		waitUntil(() -> what + "; console:\n" + console(), seconds, condition);
	}

	/** Runs the event loop of this thread's display until the condition holds. */
	static void waitUntil(Supplier<String> what, int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what.get());
			if (!Display.getDefault().readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	void waitForConsole(String text) {
		waitFor("console text \"" + text + "\"", 15, () -> console().contains(text));
	}

	/** The label beside the check delay slider. */
	Label delayLabel() {
		return (Label) window.shlBelvovel.getChildren()[3];
	}

	RGB frame(String label) {
		return get(label).getBackground().getRGB();
	}

	/** Presses Stop, as a user does, once it is enabled, when the form is running. */
	void stop() {
		if (get("btnStart").isEnabled())
			return;
		waitFor("Stop to be enabled", 10, () -> get("btnStop").isEnabled());
		click("btnStop");
	}
}
