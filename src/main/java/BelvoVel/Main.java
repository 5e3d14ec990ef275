/*
 * Runs one monitoring session against a game server. The constructor builds the connection and the
 * checker from the form's values, verifies the connection, then polls on a timer until the Stop
 * button or a window close ends it. The static main only converts string arguments and hands them
 * to the constructor. On a failed check it attaches the same Stop handler and fires it at once, so
 * the form returns to its editable state. The timer task, Stop handler and shutdown hook all read
 * commObj and returnInfo, and Stop sets both to null.
 */
package BelvoVel;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

public class Main {
	
	final Log logger = LogFactory.getLog(getClass());
	/**
	 * Static, so only the first session registers a shutdown hook. That hook is an inner instance
	 * of the first Main, so it always closes that instance's commObj.
	 */
	private static boolean existsMainInstance = false;
	private ReturnInfo returnInfo;
	private ServerComm commObj;
	
	public Main(String address, int port, String password, int scanDelay, int sendDelay, final Display display, final Text txtConsole, final Button btnStop, final Button btnStart, final Label lblPasswordFrame, final Text txtServerIp, final Text txtServerPort, final Text txtRconPassword, final Slider sliderCheckDelay, final Label lblCheckFrequency) {
		
		commObj = new ServerComm(address, port, password, txtConsole);
		returnInfo = new ReturnInfo(commObj, sendDelay, txtConsole);

		if (!existsMainInstance)
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		existsMainInstance = true;
		
		// Whenever the user moves the slider, this listener snaps it back to this session's scan
		// delay, so the delay can't change while polling runs. It is added only on success and
		// removed on Stop.
		SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				sliderCheckDelay.setSelection(scanDelay);
				lblCheckFrequency.setText(Integer.toString(sliderCheckDelay.getSelection() / 1000) + " sec");
			}
		};

		if (returnInfo.verifyConnection(commObj, display, lblPasswordFrame, txtRconPassword)) {
			final Timer timer = new Timer();
			sliderCheckDelay.addSelectionListener(listener);
			// Polls immediately and then every scanDelay milliseconds on the timer's own thread;
			// the UI updates inside checkBanCVAR go through display.asyncExec.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					returnInfo.checkBanCVAR(display, btnStop);
				}
			}, 0, scanDelay);
			// Stop closes the sockets, restores the form, cancels the timer, drops both references
			// and detaches both listeners, so a later session starts with none of this one's
			// handlers.
			btnStop.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					commObj.closePorts(display);
					btnStart.setEnabled(true);
					btnStop.setEnabled(false);
					txtServerIp.setEditable(true);
					txtServerPort.setEditable(true);
					txtRconPassword.setEditable(true);
					timer.cancel();
					commObj = null;
					returnInfo = null;
					btnStop.removeMouseListener(this);
					sliderCheckDelay.removeSelectionListener(listener);
				}
			});
			// Deferred to the UI thread so the active shell can be fetched there; closing it
			// cancels the timer so no poll runs after the window is gone.
			display.asyncExec(new Runnable() {
				public void run() {
					display.getActiveShell().addShellListener(new ShellAdapter() {
						public void shellClosed(ShellEvent e) {
							timer.cancel();
						}
					});
				}
			});
		} else {
			btnStop.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					commObj.closePorts(display);
					btnStart.setEnabled(true);
					btnStop.setEnabled(false);
					txtServerIp.setEditable(true);
					txtServerPort.setEditable(true);
					txtRconPassword.setEditable(true);
					commObj = null;
					returnInfo = null;
					btnStop.removeMouseListener(this);
					sliderCheckDelay.removeSelectionListener(listener);
				}
			});
			// Fires the handler just added with a synthetic event, so a failed verification ends
			// the session at once.
			btnStop.notifyListeners(SWT.MouseUp, new Event());
		}
	}
	
	public static void main(String[] args, final Display display, final Text txtConsole, final Button btnStop, final Button btnStart, final Label lblPasswordFrame, final Text txtServerIp, final Text txtServerPort, final Text txtRconPassword, final Slider sliderCheckDelay, final Label lblCheckFrequency) {
		int scanDelay = 4000;
		int sendDelay = 500;
		// args holds address, port, password and scan delay in that order. The 4000 default is
		// always overwritten, and Integer.parseInt throws on a non-numeric port or delay.
		scanDelay = Integer.parseInt(args[3]);
		new Main(args[0], Integer.parseInt(args[1]), args[2], scanDelay, sendDelay, display, txtConsole, btnStop, btnStart, lblPasswordFrame, txtServerIp, txtServerPort, txtRconPassword, sliderCheckDelay, lblCheckFrequency);
	}
	
	/**
	 * Closes the sockets on JVM exit. The NullPointerException is swallowed for the case where
	 * Stop has already set commObj to null.
	 */
	class ShutdownHook extends Thread {
		public void run() {
			try {
				commObj.closePorts();
			} catch (NullPointerException e) {
			}
		}
	}
	
}
