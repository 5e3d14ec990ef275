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
	private static boolean existsMainInstance = false;
	private ReturnInfo returnInfo;
	private ServerComm commObj;
	
	public Main(String address, int port, String password, int scanDelay, int sendDelay, final Display display, final Text txtConsole, final Button btnNewButton_1, final Button btnNewButton, final Label lblNewLabel_1, final Text text_3, final Text text_4, final Text text_5, final Slider slider_1, final Label lblCheckFrequency) {
		
		commObj = new ServerComm(address, port, password, txtConsole);
		returnInfo = new ReturnInfo(commObj, sendDelay, txtConsole);

		if (!existsMainInstance)
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		existsMainInstance = true;
		
		SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				slider_1.setSelection(scanDelay);
				lblCheckFrequency.setText(new StringBuilder(String.valueOf(slider_1.getSelection() / 1000)).append(" sec").toString());
			}
		};

		if (returnInfo.verifyConnection(commObj, display, lblNewLabel_1, text_5)) {
			final Timer timer = new Timer();
			slider_1.addSelectionListener(listener);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					returnInfo.checkBanCVAR(display, btnNewButton_1);
				}
			}, 0, scanDelay);
			btnNewButton_1.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					commObj.closePorts(display);
					btnNewButton.setEnabled(true);
					btnNewButton_1.setEnabled(false);
					text_3.setEditable(true);
					text_4.setEditable(true);
					text_5.setEditable(true);
					timer.cancel();
					commObj = null;
					returnInfo = null;
					btnNewButton_1.removeMouseListener(this);
					slider_1.removeSelectionListener(listener);
				}
			});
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
			btnNewButton_1.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					commObj.closePorts(display);
					btnNewButton.setEnabled(true);
					btnNewButton_1.setEnabled(false);
					text_3.setEditable(true);
					text_4.setEditable(true);
					text_5.setEditable(true);
					commObj = null;
					returnInfo = null;
					btnNewButton_1.removeMouseListener(this);
					slider_1.removeSelectionListener(listener);
				}
			});
			Event event = new Event();
			btnNewButton_1.notifyListeners(SWT.MouseUp, event);
		}
	}
	
	public static void main(String[] args, final Display display, final Text txtConsole, final Button btnNewButton_1, final Button btnNewButton, final Label lblNewLabel_1, final Text text_3, final Text text_4, final Text text_5, final Slider slider_1, final Label lblCheckFrequency) {
		int scanDelay = 4000;
		int sendDelay = 500;
		scanDelay = Integer.parseInt(args[3]);
		new Main(args[0], Integer.parseInt(args[1]), args[2], scanDelay, sendDelay, display, txtConsole, btnNewButton_1, btnNewButton, lblNewLabel_1, text_3, text_4, text_5, slider_1, lblCheckFrequency);
	}
	
	class ShutdownHook extends Thread {
		public void run() {
			try {
				commObj.closePorts();
			} catch (NullPointerException e) {
			}
		}
	}
	
}
