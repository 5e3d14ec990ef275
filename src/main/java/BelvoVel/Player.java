package BelvoVel;

import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import raldaNor.SWTShellBelvoVel;

public class Player {

	private int clientNo;
	private String name;
	private boolean inGame;
	private String ipV4;

	final Log logger = LogFactory.getLog(Player.class);

	public Player() {
		super();
		this.inGame = false;
	}

	public int getClientNo() {
		return this.clientNo;
	}

	public void setInGame() {
		this.inGame = true;
	}

	public boolean isInGame() {
		return this.inGame;
	}

	/* Parses one line of the status response: client number, score, ping,
	 * the name (possibly several tokens, joined with "_"), one skipped token
	 * and the address; everything from the last ':' on is dropped.
	 */
	public void parseString(String querySubstring) {
		logger.info("querySubstring : " + querySubstring);
		// strip off from the right
		querySubstring = querySubstring.substring(0, querySubstring.lastIndexOf(":"));
		StringTokenizer st = new StringTokenizer(querySubstring);
		// clientNo
		this.clientNo = Integer.parseInt(st.nextToken());
		Integer.parseInt(st.nextToken()); // score
		String tempPing = st.nextToken(); // ping
		// ignore zombies
		if (!tempPing.equals("ZMBI") && !tempPing.equals("CNCT")) {
			Integer.parseInt(tempPing);
		}
		name = "";
		int limit = st.countTokens() - 2;
		for (int i = 0; i < limit; i++) {
			if (i >= 1)
				name += "_";
			name += st.nextToken(); // name
		}
		st.nextToken();
		ipV4 = st.nextToken();
		logger.info("iP = " + ipV4);
	}

	public String getCvarString(boolean sendScore, boolean sendPing, boolean sendName, boolean sendIp) {
		return "set b" + clientNo + " sv addip " + ipV4;
	}

	public String getNullCvarString() {
		return "set b" + clientNo + " NIL";
	}

	public void ban(final ServerComm serverComm, final Display display, final Text txtConsole, boolean isToBan) {
		//log to game console and in SWT gui
		serverComm.sendCommand("clientkick " + clientNo);
		serverComm.sendCommand("set kicked " + name + " IP: " + ipV4);
		logger.info("kicked : " + name + " IP : " + ipV4);
		serverComm.sendCommand("say " + name + " was kicked");
		serverComm.sendCommand("set kik NIL");
		final String kickedNameIPInfo = "Kicked " + name + " " + ipV4;
		display.asyncExec(new Runnable() {
			public void run() {
				SWTShellBelvoVel.refreshConsole(txtConsole);
				txtConsole.append(kickedNameIPInfo+"\n");
			}
		});		
		if (isToBan) {
			//log to game console and in SWT gui
			serverComm.sendCommand("sv addip " + ipV4);
			serverComm.sendCommand("sv writeip");
			serverComm.sendCommand("set banned " + name + " IP: " + ipV4);
			logger.info("banned : " + name + " IP : " + ipV4);
			serverComm.sendCommand("say " + name + " was banned");
			final String bannedNameIPInfo = "Banned " + name + " " + ipV4;
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(bannedNameIPInfo+"\n");
				}
			});
		}
		serverComm.sendCommand("set ban NIL");
	}
	
}
