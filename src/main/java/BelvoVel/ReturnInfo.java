/*
 * Runs one poll of the server over rcon. It reads the ban and kick request cvars; when one names a
 * client number, it fetches the status listing, finds that client and has Player kick or ban it.
 * Every outcome is logged and appended to the GUI console through display.asyncExec, because
 * checkBanCVAR runs on a timer thread. Each server reply is passed through getTrimmedQuery first.
 * verifyConnection is the check Main makes before polling starts.
 */
package BelvoVel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import raldaNor.SWTShellBelvoVel;

public class ReturnInfo {
	
	public ServerComm serverComm;
	boolean sendScore;
	boolean sendPing;
	boolean sendName;
	boolean sendIp;
	private int sendDelay;
	
	final Log logger = LogFactory.getLog(getClass());
	private Text txtConsole;

	public ReturnInfo(ServerComm commObj, int sendDelay, Text txtConsole) {
		this.serverComm = commObj;
		this.sendDelay = sendDelay;
		this.txtConsole = txtConsole;
	}

	/**
	 * Reads the ban cvar first and reads the kick cvar only when that yields no number ("" or
	 * "NI"). Returns the ban client number, or "" when none was found. Stop stays disabled while
	 * the ban query runs.
	 */
	public String checkBanCVAR(Display display, final Button btnStop) {
		String clientNumber = "";
		display.asyncExec(new Runnable() {
			public void run() {
				btnStop.setEnabled(false);
			}
		});
		String banQueryResult = getTrimmedQuery(serverComm.sendCommand("ban"));
		if (banQueryResult == null) {
			final String message = "No response from " + serverComm.socketAddress;
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
		} else if (banQueryResult.length() < 6) {
			final String message = "No ban request";
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
		} else if ((banQueryResult.length() > 28) && (banQueryResult.length() < 35)) {
			if (banQueryResult.contains("ban") && banQueryResult.contains("default:")) {
				clientNumber = banQueryResult.substring(16, 18);
				if(clientNumber.equals("NI")) {
					final String message = "No ban request";
					logger.info(message);
					display.asyncExec(new Runnable() {
						public void run() {
							SWTShellBelvoVel.refreshConsole(txtConsole);
							txtConsole.append(message+"\n");
						}
					});
				} else {
					if (clientNumber.endsWith("\"") && Character.isDigit(clientNumber.charAt(0))) {
						clientNumber = clientNumber.substring(0, 1);
					}
					final String message = "Ban request for player # " + clientNumber;
					logger.info(message);
					display.asyncExec(new Runnable() {
						public void run() {
							SWTShellBelvoVel.refreshConsole(txtConsole);
							txtConsole.append(message+"\n");
						}
					});
				}
			}
		}
		display.asyncExec(new Runnable() {
			public void run() {
				btnStop.setEnabled(true);
			}
		});
		String kickNumber = "";
		if (clientNumber.equalsIgnoreCase("") || clientNumber.equalsIgnoreCase("NI")) {
			kickNumber = checkKickCVAR(display);
		}
		// At most one of the two values holds a number here: the kick cvar is read only when the
		// ban value is "" or "NI".
		if ((!kickNumber.equalsIgnoreCase("") && !kickNumber.equalsIgnoreCase("NI")) || (!clientNumber.equalsIgnoreCase("") && !clientNumber.equalsIgnoreCase("NI"))) {
			parseInfo(clientNumber, display, kickNumber);
		}
		return clientNumber;
	}	
	
	/**
	 * Applies the same length window and index-16 extraction to the kik cvar. Returns the number,
	 * "NI" for NIL, or "" when the reply doesn't match.
	 */
	public String checkKickCVAR(Display display) {
		String kickQueryResult = getTrimmedQuery(serverComm.sendCommand("kik"));
		String kickNumber = "";
		if (kickQueryResult == null) {
			final String message = "No response from " + serverComm.socketAddress;
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
		} else if (kickQueryResult.length() < 6) {
			final String message = "No kick request";
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
		} else if ((kickQueryResult.length() > 28) && (kickQueryResult.length() < 35)) {
			if (kickQueryResult.contains("kik") && kickQueryResult.contains("default:")) {
				kickNumber = kickQueryResult.substring(16, 18);
				if(kickNumber.equals("NI")) {
					final String message = "No kick request";
					logger.info(message);
					display.asyncExec(new Runnable() {
						public void run() {
							SWTShellBelvoVel.refreshConsole(txtConsole);
							txtConsole.append(message+"\n");
						}
					});
				} else {
					if (kickNumber.endsWith("\"") && Character.isDigit(kickNumber.charAt(0))) {
						kickNumber = kickNumber.substring(0, 1);
					}
					final String message = "Kick request for player # " + kickNumber;
					logger.info(message);
					display.asyncExec(new Runnable() {
						public void run() {
							SWTShellBelvoVel.refreshConsole(txtConsole);
							txtConsole.append(message+"\n");
						}
					});
				}
			}
		}
		return kickNumber;
	}
	
	/**
	 * Walks the status reply newline by newline. A segment runs from the end of the last parsed
	 * line to the current newline, and it is handed to Player only once it exceeds 40 chars, so
	 * shorter stretches stay in the next segment. The counter i counts every newline.
	 */
	public void parseInfo(String clientNumber, Display display, String kickNumber) {
		int nextStringPoint = 0;
		String queryResult = getTrimmedQuery(serverComm.sendCommand("status"));
		if (queryResult == null) {
			final String message = "Did not receive status response, cannot parse";
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
		} else if (queryResult.length() >= 5) {
			Player player;
			Pattern pattern = Pattern.compile("\\n");
			Matcher matcher = pattern.matcher(queryResult);
			int i = 0;
			logger.info("status response " + queryResult);
			boolean noBanOccured = true;
			// isToBan holds when no kick number came in, so the request came from the ban cvar.
			// isToKick holds when the ban value is "" or "NI". Player.ban always kicks, and it
			// also bans only when isToBan is true.
			boolean isToBan = kickNumber.equalsIgnoreCase("") || kickNumber.equalsIgnoreCase("NI");
			boolean isToKick = clientNumber.equalsIgnoreCase("") || clientNumber.equalsIgnoreCase("NI");
			while (matcher.find()) {
				i++;
				if (matcher.end() - nextStringPoint > 40) {
					player = new Player();
					player.parseString(queryResult.substring(nextStringPoint, matcher.end()-1));
					// Short-circuiting means Integer.parseInt only sees the value that actually
					// holds a number.
					if ((isToBan && (player.getClientNo() == Integer.parseInt(clientNumber))) || (isToKick && (player .getClientNo() == Integer.parseInt(kickNumber)))) {
						player.ban(serverComm, display, txtConsole, isToBan);
						noBanOccured = false;
						break;
					}
					nextStringPoint = matcher.end();
				}
			}
			logger.info(i + " players parsed");
			// Clearing both cvars drops a request for an absent client, so it isn't retried on
			// every poll.
			if (noBanOccured) {
				serverComm.sendCommand("set ban NIL");
				serverComm.sendCommand("set kik NIL");
				final String message = "No such player at ban check time : not banned, ban request cleared";
				logger.info(message);
				display.asyncExec(new Runnable() {
					public void run() {
						SWTShellBelvoVel.refreshConsole(txtConsole);
						txtConsole.append(message+"\n");
					}
				});
			}
		} else {
			// A trimmed status reply under 5 chars is treated as an empty server, and both request
			// cvars are cleared.
			serverComm.sendCommand("set ban NIL");
			serverComm.sendCommand("set kik NIL");
			final String message = "No players on server, not banned, ban cvar cleared";
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
		}
	}
	
	/**
	 * Drops everything up to and including the first "-----\n", and the final char. Without that
	 * marker indexOf gives -1, so the cut starts at index 5 and the reply loses its first five
	 * chars.
	 */
	public String getTrimmedQuery(String queryString) {
		if (queryString != null) {
			return queryString.substring(queryString.indexOf("-----\n") + 6, queryString.length() - 1);
		} else {
			return null;
		}
	}
	
	/**
	 * Sends sv_hostname; null means no reply. The exact text "print\nBad rconpassword." marks a
	 * wrong password, shown by tinting the password frame and focusing the field. Any other reply
	 * counts as success, and the host name is read from index 24 up to the next quote.
	 */
	public boolean verifyConnection(ServerComm commObj, final Display display, final Label lblPasswordFrame, final Text txtRconPassword) {
		String sv_hostname = "";
		String queryResult = getTrimmedQuery(commObj.sendCommand("sv_hostname"));
		if (queryResult == null) {
			final String message = "No response from " + commObj.socketAddress.toString().substring(1);
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
			return false;
		}
		if (queryResult.equalsIgnoreCase("print\nBad rconpassword.")) {
			final String message = "Bad rconpassword";
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					lblPasswordFrame.setBackground(SWTResourceManager.getColor(165, 42, 42));
					txtRconPassword.setFocus();
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
			return false;
		} else {
			sv_hostname = queryResult.substring(24);
			sv_hostname = sv_hostname.substring(0, sv_hostname.indexOf("\""));
			final String message = "Connection established to " + sv_hostname;
			logger.info(message);
			display.asyncExec(new Runnable() {
				public void run() {
					SWTShellBelvoVel.refreshConsole(txtConsole);
					txtConsole.append(message+"\n");
				}
			});
			return true;
		}
	}

}
