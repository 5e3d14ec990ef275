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
	
	final Display display = Display.getDefault();

	protected Shell shlBelvovel;
	private Text text_3;
	private Text text_4;
	private Text txtRastapopoulos;
	private Text txtConsole;
	private Slider slider_1;
	private Button btnNewButton;
	private Button btnNewButton_1;
	private Button btnClose;
	private Label lblNewLabel_1;
	private Label lblNewLabel_2;
	private Label lblNewLabel_3;
	private Label lblNewLabel_6;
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
				
		createContents();
		shlBelvovel.open();
		shlBelvovel.layout();
		
		// Standard SWT event loop. It returns only after the shell is disposed.
		while ( ! shlBelvovel.isDisposed() ) {
			if (! display.readAndDispatch() )
				display.sleep();
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		
		final Color errorColor = SWTResourceManager.getColor( 165, 42, 42 );
		final Color okColor = SWTResourceManager.getColor( 29 );

		shlBelvovel = new Shell();
		shlBelvovel.setToolTipText( "cut them off!" );
		shlBelvovel.setImage( SWTResourceManager.getImage( SWTShellBelvoVel.class, "/raldaNor/images/guillotine6.jpg" ) );
		shlBelvovel.setBackground( SWTResourceManager.getColor( 72, 61, 139 ) );
		shlBelvovel.setSize( 540, 371); 
		shlBelvovel.setText( "=: BelvoVel :=                                                               " );
		shlBelvovel.setLayout(null);

		text_4 = new Text( shlBelvovel, SWT.NONE );
		text_4.setForeground( SWTResourceManager.getColor( 255, 105, 180 ) );
		text_4.setFont( SWTResourceManager.getFont( "Tahoma", 13, SWT.NORMAL ) );
		// Caps the port field at five digits.
		text_4.setTextLimit( 5 );
		text_4.setBackground( SWTResourceManager.getColor( 230, 230, 250 ) );
		text_4.setBounds( 188, 61, 53, 20 );

		text_3 = new Text( shlBelvovel, SWT.NONE );
		text_3.setText( "203.0.113.10" );
		text_3.setForeground( SWTResourceManager.getColor( 30, 144, 255 ) );
		text_3.setFont( SWTResourceManager.getFont( "Tahoma", 13, SWT.NORMAL ) );
		text_3.setTextLimit( 15 );
		text_3.setBackground( SWTResourceManager.getColor( 255, 192, 203 ) );
		text_3.setBounds( 37, 61, 146, 20 );

		slider_1 = new Slider( shlBelvovel, SWT.BORDER );
		slider_1.setForeground( SWTResourceManager.getColor( 176, 196, 222 ) );
		// With maximum 16000 and thumb 1000, the selectable range is 3000 to 15000 in steps of
		// 1000.
		slider_1.setPageIncrement( 1000 );
		slider_1.setIncrement( 1000 );
		slider_1.setMaximum( 16000 );
		slider_1.setMinimum( 3000 );
		slider_1.setBackground( SWTResourceManager.getColor( 176, 196, 222 ) );
		slider_1.setBounds( 40, 99, 202, 17 );
		slider_1.setThumb( 1000 );
		slider_1.setSelection( 5000 );

		final Label lblCheckFrequency = new Label( shlBelvovel, SWT.CENTER );
		lblCheckFrequency.setFont( SWTResourceManager.getFont( "Tahoma", 8, SWT.NORMAL ) );
		lblCheckFrequency.setAlignment( SWT.LEFT );
		lblCheckFrequency.setBounds( 337, 99, 30 , 16);
		// Integer division turns the value into whole seconds, so 5000 shows as "5 sec".
		lblCheckFrequency.setText( Integer.toString( slider_1.getSelection() / 1000 ) + " sec");
		lblCheckFrequency.setForeground( SWTResourceManager.getColor( 230, 230, 250 ) );
		lblCheckFrequency.setBackground( SWTResourceManager.getColor( 72, 61, 139 ) );

		btnNewButton_1 = new Button( shlBelvovel, SWT.NONE );
		btnNewButton_1.setFont( SWTResourceManager.getFont( "Tahoma", 8, SWT.NORMAL ) );
		btnNewButton_1.setEnabled( false );
		btnNewButton_1.setToolTipText( "Stop checking for a player to ban" );
		btnNewButton_1.setBounds( 115, 304, 68, 23 );
		btnNewButton_1.setText( "Stop" );

		btnNewButton = new Button( shlBelvovel, SWT.NONE );
		btnNewButton.setForeground( SWTResourceManager.getColor( 255, 99, 71 ) );
		btnNewButton.setToolTipText( "Start checking for a player to ban" );
		btnNewButton.setBounds( 37, 304, 68, 23 );
		btnNewButton.setText( "Start" );
		btnNewButton.addMouseListener( new MouseAdapter() {

			@Override
			public void mouseUp( MouseEvent e ) {

				String rconPass = txtRastapopoulos.getText().trim();
				if( rconPass.isEmpty() ) {
					txtConsole.setText( "ERROR : rcon password required, please set !" );
					lblNewLabel_1.setBackground( errorColor );
					txtRastapopoulos.setFocus();
					return;
				}
				lblNewLabel_1.setBackground( okColor );

				String ip = text_3.getText().trim();
				if( ip.isEmpty() ) {
					txtConsole.setText( "ERROR : server IP required, please set !" );
					lblNewLabel_3.setBackground( errorColor );
					text_3.setFocus();
					return;
				}

				// validate IP
				StringTokenizer st = new StringTokenizer( ip, "." );
				if ( st.countTokens() != 4 ) {
					txtConsole.setText( "ERROR : invalid server IP format, please fix !" );
					lblNewLabel_3.setBackground( errorColor );
					text_3.setFocus();
					return;
				}

				String token = "";
				while ( st.hasMoreTokens() ) {
					token = st.nextToken();
					// Rejecting four or more characters before parseInt keeps the parse small. The
					// digit check below makes sure parseInt gets only digits.
					if ( token.length() >= 4 ) {
						lblNewLabel_3.setBackground( errorColor );
						txtConsole.setText( "ERROR : invalid server IP format, please fix !" );
						text_3.setFocus();
						return;
					}
					for ( int i = 0 ; i< token.length(); i++ ) {
						if ( ! Character.isDigit ( token.charAt( i ) ) ) {
							txtConsole.setText( "ERROR : server IP must be numeric, please fix !" );
							lblNewLabel_3.setBackground( errorColor );
							text_3.setFocus();
							return;
						}
					}
					if ( Integer.parseInt( token ) > 255 ) {
						txtConsole.setText( "ERROR : invalid server IP address, please fix !" );
						lblNewLabel_3.setBackground( errorColor );
						text_3.setFocus();
						return;
					}

				}
				// Catches leading, trailing or doubled dots, which the tokenizer passes silently.
				if (ip.endsWith(".") || ip.startsWith(".") || ip.contains("..")) {
					txtConsole.setText( "ERROR : invalid server IP format, please fix !" );
					lblNewLabel_3.setBackground( errorColor );
					text_3.setFocus();
					return;
				}
				lblNewLabel_3.setBackground( okColor );

				String port = text_4.getText().trim();
				if( port.isEmpty() ) {
					txtConsole.setText( "ERROR : server port required, please set !" );
					lblNewLabel_2.setBackground( errorColor );
					text_4.setFocus();
					return;				
				}

				// Only digits are checked. The text limit keeps the value at five digits or fewer.
				for ( int i = 0; i < port.length(); i++){
					if ( ! Character.isDigit( port.charAt( i ) ) ) {
						lblNewLabel_2.setBackground( errorColor );
						txtConsole.setText( "ERROR : numeric server port required, please fix !" );
						text_4.setFocus();
						return;					
					}
				}
				lblNewLabel_2.setBackground( okColor );


				// The raw slider value, so 5000 is sent for a 5-second delay.
				String delay = slider_1.getSelection() + "";

				String[] testArguments = { ip, port, rconPass, delay };

				txtConsole.setText( "" );
				// update() paints now, so the cleared console and reset label colors show even
				// while Main.main keeps the UI thread busy.
				txtConsole.update();
				lblNewLabel_2.update();
				lblNewLabel_1.update();
				lblNewLabel_3.update();

				// Start and the input fields are locked, and only Stop stays active.
				btnNewButton.setEnabled( false );
				btnNewButton_1.setEnabled( true );
				txtRastapopoulos.setEditable( false );
				text_4.setEditable( false );
				text_3.setEditable( false );

				// All these widgets are passed to Main so it can report and change the UI state.
				Main.main( testArguments , display , txtConsole, btnNewButton_1, btnNewButton, lblNewLabel_1 , text_3, text_4, 
						txtRastapopoulos, slider_1, lblCheckFrequency);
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
		txtConsole.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent event ) {
				// Shows the scrollbar only once the caret is within 30 pixels of the console's
				// bottom edge.
				if ( ( txtConsole.getCaretLocation().y + 30 ) > txtConsole.getBounds().height ){
					txtConsole.getVerticalBar().setVisible(true);
				}
				else {
					txtConsole.getVerticalBar().setVisible(false);
				}

			}
		});

		txtRastapopoulos = new Text( shlBelvovel, SWT.NONE );
		txtRastapopoulos.setFont( SWTResourceManager.getFont( "Wingdings", 11, SWT.NORMAL ) );
		txtRastapopoulos.setTextLimit( 100 );
		txtRastapopoulos.setBackground( SWTResourceManager.getColor( 255, 228, 225 ) );
		txtRastapopoulos.setForeground( SWTResourceManager.getColor( 221, 160, 221 ) );
		txtRastapopoulos.setBounds( 37, 24, 204, 19 );

		// Each label is one pixel larger on every side than the field it sits behind. Its
		// background acts as a colored frame that turns to errorColor when validation fails.
		lblNewLabel_1 = new Label( shlBelvovel, SWT.NONE );
		lblNewLabel_1.setBackground( okColor );
		lblNewLabel_1.setBounds(36, 23, 206, 21);
		lblNewLabel_1.setEnabled(false);

		lblNewLabel_2 = new Label( shlBelvovel, SWT.NONE );
		lblNewLabel_2.setBackground( okColor );
		lblNewLabel_2.setBounds(187, 60, 55, 22);
		lblNewLabel_2.setEnabled(false);

		lblNewLabel_3 = new Label( shlBelvovel, SWT.NONE );
		lblNewLabel_3.setBackground( okColor );
		lblNewLabel_3.setEnabled(false);
		lblNewLabel_3.setBounds(36, 60, 148, 22);

		Label lblNewLabel_4 = new Label( shlBelvovel, SWT.NONE );
		lblNewLabel_4.setBackground( okColor );
		lblNewLabel_4.setBounds(37, 98, 206, 19);
		lblNewLabel_4.setEnabled(false);

		shlBelvovel.setTabList( new Control[] { txtRastapopoulos, text_3, text_4, slider_1, btnNewButton, btnNewButton_1 } );

		btnClose = new Button( shlBelvovel, SWT.NONE );
		btnClose.addMouseListener( new MouseAdapter() {

			@Override
			public void mouseUp( MouseEvent e ) {
				// Ends the JVM directly, which also releases any open socket.
				Runtime.getRuntime().exit(0);				
			}
		});
		btnClose.setToolTipText( "Shutdown BelvoVel" );
		btnClose.setBounds( 441, 304, 68, 23 );
		btnClose.setText( "Close" );

		lblNewLabel_6 = new Label( shlBelvovel, SWT.RIGHT );
		lblNewLabel_6.setBackground( SWTResourceManager.getColor( 72, 61, 139 ) );
		lblNewLabel_6.setForeground( SWTResourceManager.getColor( 255, 235, 205 ) );
		lblNewLabel_6.setFont( SWTResourceManager.getFont( "Tahoma", 7, SWT.NORMAL ) );
		lblNewLabel_6.setBounds(263, 324, 146, 10);
		lblNewLabel_6.setText( "BelvoVel V2.0.0   (c) Pseudo Maker" );

		slider_1.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				lblCheckFrequency.setText( Integer.toString( slider_1.getSelection() / 1000 ) + " sec" );
			}
		});

		shlBelvovel.addControlListener( new ControlAdapter() {			
			@Override
			public void controlResized( ControlEvent e ) {
				// Keeps the buttons 70 pixels above the shell's bottom edge. With the initial
				// height 371, hPos is 301 and the console is 161 high.
				int hPos = shlBelvovel.getSize().y - 70;

				btnNewButton_1.setBounds( 111, hPos, 68, 23);
				btnNewButton.setBounds( 37, hPos, 68, 23);
				btnClose.setBounds(436, hPos, 68, 23);

				txtConsole.setBounds( 34, 134, 470, shlBelvovel.getSize().y-210 );
				lblNewLabel_6.setBounds(263, hPos+18, 146, 10);

				// Repeats the modify listener's check, because resizing changes the console
				// height.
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
	 * Once the console holds more than 90% of its limit, the first 10% is removed. With the limit
	 * of 5000, past 4500 characters the first 500 go.
	 */
	public static void refreshConsole( Text txtConsole ) {
		if ( txtConsole.getCharCount() > CONSOLE_LIMIT * 0.9 ){
			txtConsole.setSelection( 0, (int)( CONSOLE_LIMIT * .1 ) );
			// The selection is replaced with nothing, so the system clipboard stays as it was.
			txtConsole.setEditable( true );
			txtConsole.insert( "" );
			txtConsole.setEditable( false );
		}
	}
}
