/*
 * Builds a fixed-layout SWT window for entering an rcon password, a server IPv4 address and port
 * and a check delay, and runs its event loop until the shell is disposed. A mouse release on Start
 * validates the fields in turn, locks the inputs and passes the values and widgets to Main.main on
 * the UI thread. The console Text is shared: refreshConsole drops its oldest text and ServerComm
 * calls it before appending. A modify listener and the resize handler show the console's scroll
 * bar only once text nears its bottom edge.
 */
package raldaNor;

import BelvoVel.Main;

import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class SWTShellBelvoVel {
	
	/**
	 * Display.getDefault creates the display on first use and makes the calling thread the UI
	 * thread, which every widget here and the Main.main call run on.
	 */
	final Display display = Display.getDefault();

	protected Shell shlBelvovel;
	private Text txtServerIp;
	private Text txtServerPort;
	private Text txtRastapopoulos;
	private Text txtConsole;
	private Slider sliderCheckDelay;
	private Button btnStart;
	private Button btnStop;
	private Button btnClose;
	private Label lblPasswordFrame;
	private Label lblPortFrame;
	private Label lblIpFrame;
	private Label lblVersion;
	// A multi-line Text keeps no text limit on GTK (getTextLimit answers Integer.MAX_VALUE), so
	// the console's limit is kept here.
	private static final int CONSOLE_LIMIT = 5000;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			SWTShellBelvoVel window = new SWTShellBelvoVel();
			window.open();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
				
		// open blocks in this loop until the shell is disposed; readAndDispatch returns false when
		// no event is pending, and sleep then waits for the next one.
		createContents();
		shlBelvovel.open();
		shlBelvovel.layout();
		
		while ( ! shlBelvovel.isDisposed() ) {
			if (! display.readAndDispatch() )
				display.sleep();
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		
		// Every frame label switches between these two colours: errorColor marks the first field
		// that failed validation and okColor restores it.
		final Color errorColor = SWTResourceManager.getColor( 165, 42, 42 );
		final Color okColor = SWTResourceManager.getColor( SWT.COLOR_INFO_BACKGROUND );

		shlBelvovel = new Shell();
		shlBelvovel.setToolTipText( "cut them off!" );
		shlBelvovel.setImage( SWTResourceManager.getImage( SWTShellBelvoVel.class, "/raldaNor/images/guillotine6.jpg" ) );
		shlBelvovel.setBackground( SWTResourceManager.getColor( 72, 61, 139 ) );
		shlBelvovel.setSize( 540, 371); 
		shlBelvovel.setText( "=: BelvoVel :=                                                               " );
		// With no layout every control is placed by setBounds, and the resize listener at the end
		// moves the bottom row and the console.
		shlBelvovel.setLayout(null);

		txtServerPort = new Text( shlBelvovel, SWT.NONE );
		txtServerPort.setForeground( SWTResourceManager.getColor( 255, 105, 180 ) );
		txtServerPort.setFont( SWTResourceManager.getFont( "Tahoma", 13, SWT.NORMAL ) );
		txtServerPort.setTextLimit( 5 );
		txtServerPort.setBackground( SWTResourceManager.getColor( 230, 230, 250 ) );
		txtServerPort.setBounds( 188, 61, 53, 20 );

		txtServerIp = new Text( shlBelvovel, SWT.NONE );
		txtServerIp.setText( "203.0.113.10" );
		txtServerIp.setForeground( SWTResourceManager.getColor( 30, 144, 255 ) );
		txtServerIp.setFont( SWTResourceManager.getFont( "Tahoma", 13, SWT.NORMAL ) );
		txtServerIp.setTextLimit( 15 );
		txtServerIp.setBackground( SWTResourceManager.getColor( 255, 192, 203 ) );
		txtServerIp.setBounds( 37, 61, 146, 20 );

		sliderCheckDelay = new Slider( shlBelvovel, SWT.BORDER );
		sliderCheckDelay.setForeground( SWTResourceManager.getColor( 176, 196, 222 ) );
		// Values are milliseconds. SWT caps the selection at maximum minus thumb, so the range is
		// 3000 to 15000, and the initial 5000 shows as "5 sec" by integer division.
		sliderCheckDelay.setPageIncrement( 1000 );
		sliderCheckDelay.setIncrement( 1000 );
		sliderCheckDelay.setMaximum( 16000 );
		sliderCheckDelay.setMinimum( 3000 );
		sliderCheckDelay.setBackground( SWTResourceManager.getColor( 176, 196, 222 ) );
		sliderCheckDelay.setBounds( 40, 99, 202, 17 );
		sliderCheckDelay.setThumb( 1000 );
		sliderCheckDelay.setSelection( 5000 );

		final Label lblCheckFrequency = new Label( shlBelvovel, SWT.CENTER );
		lblCheckFrequency.setFont( SWTResourceManager.getFont( "Tahoma", 8, SWT.NORMAL ) );
		lblCheckFrequency.setAlignment( SWT.LEFT );
		lblCheckFrequency.setBounds( 337, 99, 30 , 16);
		lblCheckFrequency.setText( Integer.toString( sliderCheckDelay.getSelection() / 1000 ) + " sec");
		lblCheckFrequency.setForeground( SWTResourceManager.getColor( 230, 230, 250 ) );
		lblCheckFrequency.setBackground( SWTResourceManager.getColor( 72, 61, 139 ) );

		btnStop = new Button( shlBelvovel, SWT.NONE );
		btnStop.setFont( SWTResourceManager.getFont( "Tahoma", 8, SWT.NORMAL ) );
		btnStop.setEnabled( false );
		btnStop.setToolTipText( "Stop checking for a player to ban" );
		btnStop.setBounds( 115, 304, 68, 23 );
		btnStop.setText( "Stop" );

		btnStart = new Button( shlBelvovel, SWT.NONE );
		btnStart.setForeground( SWTResourceManager.getColor( 255, 99, 71 ) );
		btnStart.setToolTipText( "Start checking for a player to ban" );
		btnStart.setBounds( 37, 304, 68, 23 );
		btnStart.setText( "Start" );
		// Listens for mouseUp rather than a selection event, so the handler runs when the mouse is
		// released over the button.
		btnStart.addMouseListener( new MouseAdapter() {

			@Override
			public void mouseUp( MouseEvent e ) {

				// Each check writes its error to the console, colours that field's frame, focuses
				// the field and returns, so only the first failing field is reported; the order is
				// password, IP, then port.
				String rconPass = txtRastapopoulos.getText().trim();
				if( rconPass.isEmpty() ) {
					txtConsole.setText( "ERROR : rcon password required, please set !" );
					lblPasswordFrame.setBackground( errorColor );
					txtRastapopoulos.setFocus();
					return;
				}
				// A frame is reset as soon as its field passes, which clears a red mark left from
				// an earlier attempt.
				lblPasswordFrame.setBackground( okColor );

				String ip = txtServerIp.getText().trim();
				if( ip.isEmpty() ) {
					txtConsole.setText( "ERROR : server IP required, please set !" );
					lblIpFrame.setBackground( errorColor );
					txtServerIp.setFocus();
					return;
				}

				// validate IP
				StringTokenizer st = new StringTokenizer( ip, "." );
				if ( st.countTokens() != 4 ) {
					txtConsole.setText( "ERROR : invalid server IP format, please fix !" );
					lblIpFrame.setBackground( errorColor );
					txtServerIp.setFocus();
					return;
				}

				String token = "";
				while ( st.hasMoreTokens() ) {
					token = st.nextToken();
					// Rejecting four or more characters keeps Integer.parseInt below from
					// overflowing. "0255" fails here, while "256" passes the digit test and then
					// fails the range test.
					if ( token.length() >= 4 ) {
						lblIpFrame.setBackground( errorColor );
						txtConsole.setText( "ERROR : invalid server IP format, please fix !" );
						txtServerIp.setFocus();
						return;
					}
					for ( int i = 0 ; i< token.length(); i++ ) {
						if ( ! Character.isDigit ( token.charAt( i ) ) ) {
							txtConsole.setText( "ERROR : server IP must be numeric, please fix !" );
							lblIpFrame.setBackground( errorColor );
							txtServerIp.setFocus();
							return;
						}
					}
					if ( Integer.parseInt( token ) > 255 ) {
						txtConsole.setText( "ERROR : invalid server IP address, please fix !" );
						lblIpFrame.setBackground( errorColor );
						txtServerIp.setFocus();
						return;
					}

				}
				// Catches input such as ".1.2.3.4" or "1.2.3.4." that still yields four valid
				// tokens.
				if (ip.endsWith(".") || ip.startsWith(".") || ip.contains("..")) {
					txtConsole.setText( "ERROR : invalid server IP format, please fix !" );
					lblIpFrame.setBackground( errorColor );
					txtServerIp.setFocus();
					return;
				}
				lblIpFrame.setBackground( okColor );

				String port = txtServerPort.getText().trim();
				if( port.isEmpty() ) {
					txtConsole.setText( "ERROR : server port required, please set !" );
					lblPortFrame.setBackground( errorColor );
					txtServerPort.setFocus();
					return;				
				}

				// Only digits are checked here, since an empty port was already rejected above.
				for ( int i = 0; i < port.length(); i++){
					if ( ! Character.isDigit( port.charAt( i ) ) ) {
						lblPortFrame.setBackground( errorColor );
						txtConsole.setText( "ERROR : numeric server port required, please fix !" );
						txtServerPort.setFocus();
						return;					
					}
				}
				lblPortFrame.setBackground( okColor );


				// The delay is passed in milliseconds, e.g. "5000".
				String delay = sliderCheckDelay.getSelection() + "";

				// Main.main receives the values in this order: IP, port, password, delay.
				String[] testArguments = { ip, port, rconPass, delay };

				// update() paints the cleared console and the reset frames at once, before
				// Main.main runs on this same thread.
				txtConsole.setText( "" );
				txtConsole.update();
				lblPortFrame.update();
				lblPasswordFrame.update();
				lblIpFrame.update();

				// The inputs stay locked from here on, and the Start and Stop buttons, the three
				// fields and the slider are all passed to Main.main.
				btnStart.setEnabled( false );
				btnStop.setEnabled( true );
				txtRastapopoulos.setEditable( false );
				txtServerPort.setEditable( false );
				txtServerIp.setEditable( false );

				Main.main( testArguments , display , txtConsole, btnStop, btnStart, lblPasswordFrame , txtServerIp, txtServerPort, 
						txtRastapopoulos, sliderCheckDelay, lblCheckFrequency);
			}			
		});

		Label lblRconPassword = new Label( shlBelvovel, SWT.NONE );
		lblRconPassword.setFont( SWTResourceManager.getFont( "Tahoma", 8, SWT.NORMAL ) );
		lblRconPassword.setForeground( SWTResourceManager.getColor( 240, 255, 255 ) );
		lblRconPassword.setBackground( SWTResourceManager.getColor( 0, 0, 139 ) );
		lblRconPassword.setBounds( 263, 29, 88, 13 );
		lblRconPassword.setText( "RCON password" );

		Label lblServerIpAnd = new Label( shlBelvovel, SWT.NONE );
		lblServerIpAnd.setFont( SWTResourceManager.getFont( "Tahoma", 8, SWT.NORMAL ) );
		lblServerIpAnd.setForeground( SWTResourceManager.getColor( 255, 165, 0 ) );
		lblServerIpAnd.setBackground( SWTResourceManager.getColor( 72, 61, 139 ) );
		lblServerIpAnd.setBounds( 263, 65, 93, 13 );
		lblServerIpAnd.setText( "Server IP and port" );

		Label lblCheckDelay = new Label( shlBelvovel, SWT.NONE );
		lblCheckDelay.setForeground( SWTResourceManager.getColor( 255, 192, 203 ) );
		lblCheckDelay.setBackground( SWTResourceManager.getColor( 72, 61, 139 ) );
		lblCheckDelay.setBounds( 263, 99, 68, 13 );
		lblCheckDelay.setText( "Check delay" );

		txtConsole = new Text( shlBelvovel, SWT.WRAP | SWT.V_SCROLL );
		txtConsole.setFont( SWTResourceManager.getFont( "Tahoma", 8, SWT.NORMAL ) );
		txtConsole.setForeground( SWTResourceManager.getColor( 72, 61, 139 ) );
		txtConsole.setEditable( false );
		txtConsole.setBackground( SWTResourceManager.getColor( 221, 160, 221 ) );
		txtConsole.setBounds( 34, 134, 474, 160 );
		txtConsole.setTextLimit( CONSOLE_LIMIT );
		txtConsole.getVerticalBar().setVisible(false);
		// Shows the scroll bar only when the caret is within 30 pixels of the bottom, e.g. caret y
		// 140 in a 160-pixel console gives 170 > 160.
		txtConsole.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent event ) {
				if ( ( txtConsole.getCaretLocation().y + 30 ) > txtConsole.getBounds().height ){
					txtConsole.getVerticalBar().setVisible(true);
				}
				else {
					txtConsole.getVerticalBar().setVisible(false);
				}

			}
		});

		txtRastapopoulos = new Text( shlBelvovel, SWT.NONE );
		// Wingdings draws typed characters as symbols, but the field is not an SWT.PASSWORD field,
		// so getText returns the typed text as it is.
		txtRastapopoulos.setFont( SWTResourceManager.getFont( "Wingdings", 11, SWT.NORMAL ) );
		txtRastapopoulos.setTextLimit( 100 );
		txtRastapopoulos.setBackground( SWTResourceManager.getColor( 255, 228, 225 ) );
		txtRastapopoulos.setForeground( SWTResourceManager.getColor( 221, 160, 221 ) );
		txtRastapopoulos.setBounds( 37, 24, 204, 19 );

		// Each frame label extends one pixel beyond its field on every side, so its colour shows
		// as a border around the field.
		lblPasswordFrame = new Label( shlBelvovel, SWT.NONE );
		lblPasswordFrame.setBackground( okColor );
		lblPasswordFrame.setBounds(36, 23, 206, 21);
		lblPasswordFrame.setEnabled(false);

		lblPortFrame = new Label( shlBelvovel, SWT.NONE );
		lblPortFrame.setBackground( okColor );
		lblPortFrame.setBounds(187, 60, 55, 22);
		lblPortFrame.setEnabled(false);

		lblIpFrame = new Label( shlBelvovel, SWT.NONE );
		lblIpFrame.setBackground( okColor );
		lblIpFrame.setEnabled(false);
		lblIpFrame.setBounds(36, 60, 148, 22);

		// Validation never changes this frame, because the slider cannot hold a value outside its
		// range.
		Label lblDelayFrame = new Label( shlBelvovel, SWT.NONE );
		lblDelayFrame.setBackground( okColor );
		lblDelayFrame.setBounds(37, 98, 206, 19);
		lblDelayFrame.setEnabled(false);

		// Close is left out of the tab order.
		shlBelvovel.setTabList( new Control[] { txtRastapopoulos, txtServerIp, txtServerPort, sliderCheckDelay, btnStart, btnStop } );

		btnClose = new Button( shlBelvovel, SWT.NONE );
		btnClose.addMouseListener( new MouseAdapter() {

			@Override
			public void mouseUp( MouseEvent e ) {
				// exit(0) ends the JVM at once, without disposing the display.
				Runtime.getRuntime().exit(0);				
			}
		});
		btnClose.setToolTipText( "Shutdown BelvoVel" );
		btnClose.setBounds( 441, 304, 68, 23 );
		btnClose.setText( "Close" );

		lblVersion = new Label( shlBelvovel, SWT.RIGHT );
		lblVersion.setBackground( SWTResourceManager.getColor( 72, 61, 139 ) );
		lblVersion.setForeground( SWTResourceManager.getColor( 255, 235, 205 ) );
		lblVersion.setFont( SWTResourceManager.getFont( "Tahoma", 7, SWT.NORMAL ) );
		lblVersion.setBounds(263, 324, 146, 10);
		lblVersion.setText( "BelvoVel V2.0.0   (c) Pseudo Maker" );

		sliderCheckDelay.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				// Uses the same integer division as the initial label, so 7000 ms shows as "7
				// sec".
				lblCheckFrequency.setText( Integer.toString( sliderCheckDelay.getSelection() / 1000 ) + " sec" );
			}
		});

		shlBelvovel.addControlListener( new ControlAdapter() {			
			@Override
			public void controlResized( ControlEvent e ) {
				// Positions follow the shell height: at the initial height 371 the buttons move to
				// y 301 and the console gets 371 - 210 = 161 pixels.
				int hPos = shlBelvovel.getSize().y - 70;

				btnStop.setBounds( 111, hPos, 68, 23);
				btnStart.setBounds( 37, hPos, 68, 23);
				btnClose.setBounds(436, hPos, 68, 23);

				txtConsole.setBounds( 34, 134, 470, shlBelvovel.getSize().y-210 );
				lblVersion.setBounds(263, hPos+18, 146, 10);

				// Repeats the console's modify-listener test, because a resize changes the height
				// the caret is compared with.
				if ( ( txtConsole.getCaretLocation().y + 30 ) > txtConsole.getBounds().height ){
					txtConsole.getVerticalBar().setVisible( true );
				}
				else {
					txtConsole.getVerticalBar().setVisible( false );
				}				
			}			
		});
	}

	/**
	 * Once the text passes 90% of CONSOLE_LIMIT (4500 characters), the first 10% (500 characters)
	 * is selected and replaced, so 4600 characters shrink to 4100 and the newest text is kept.
	 */
	public static void refreshConsole( Text txtConsole ) {
		if ( txtConsole.getCharCount() > CONSOLE_LIMIT * 0.9 ){
			txtConsole.setSelection( 0, (int)( CONSOLE_LIMIT * .1 ) );
			// The selection is replaced with nothing, so the system clipboard stays as it was.
			txtConsole.insert( "" );
		}
	}
}
