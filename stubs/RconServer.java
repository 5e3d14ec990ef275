/*
 * Stand-in for the game server that BelvoVel watches: not a game server, only its UDP RCON port,
 * so that BelvoVel can be run and tested here. It keeps real state: server variables (sv_hostname
 * from the command line, and whatever "set" makes), players numbered from 0 in the order given
 * ("clientkick N" removes player N), and the IPs that "sv addip" adds ("sv writeip" prints them).
 * Every request it takes is printed on its standard output; each line typed on its standard input
 * runs as a command of its own console, so "set ban 3" there asks BelvoVel to ban player 3.
 *
 * Run: java stubs/RconServer.java <port> <rcon password> <host name> <player>...
 * where a player is name@ip, and the name may hold a space. It listens on 127.0.0.1 only.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RconServer {

	private static final Map<String, String> values = new HashMap<String, String>();
	private static final Map<String, String> defaults = new HashMap<String, String>();
	private static final Map<Integer, String[]> players = new TreeMap<Integer, String[]>();
	private static final List<String> bannedIps = new ArrayList<String>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		String password = args[1];
		set("sv_hostname", args[2]);
		for (int i = 3; i < args.length; i++)
			players.put(i - 3, args[i].split("@"));

		DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		System.out.println("RCON stand-in listening on 127.0.0.1:" + port);

		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				String line;
				while ((line = in.readLine()) != null)
					if (!line.isBlank())
						System.out.print(run(line.trim()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		console.setDaemon(true);
		console.start();

		byte[] buffer = new byte[4000];
		while (true) {
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			socket.receive(request);
			// FF FF FF FF 02 "rcon <password> <command>" 0A 00
			String text = new String(request.getData(), 5, request.getLength() - 5, StandardCharsets.UTF_8).replaceAll("[\n\0]+$", "");
			String[] words = text.split(" ", 3);
			String answer;
			if (words.length < 3 || !words[0].equals("rcon") || !words[1].equals(password)) {
				System.out.println("bad rcon from " + request.getSocketAddress());
				answer = "Bad rconpassword.\n";
			} else {
				System.out.println("rcon from " + request.getSocketAddress() + ": " + words[2]);
				answer = run(words[2]);
			}
			byte[] reply = ("xxxxxprint\n" + answer).getBytes(StandardCharsets.UTF_8);
			for (int k = 0; k < 4; k++)
				reply[k] = (byte) 0xFF;
			reply[4] = 1;
			socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
		}
	}

	private static void set(String name, String value) {
		values.put(name, value);
		defaults.putIfAbsent(name, value);
	}

	/** Runs one console command and returns what the server prints for it. */
	private static synchronized String run(String command) {
		String[] words = command.split(" +", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "set":
			String[] nameValue = rest.split(" +", 2);
			set(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
			return "";
		case "status":
			StringBuilder status = new StringBuilder("map: q3dm17\n");
			status.append("num score ping name            lastmsg address               qport rate\n");
			status.append("--- ----- ---- --------------- ------- --------------------- ----- -----\n");
			for (Map.Entry<Integer, String[]> player : players.entrySet())
				status.append(String.format("%3d %5d %4d %-15s %7d %-21s %5d %5d\n", player.getKey(), 0, 50,
						player.getValue()[0], 0, player.getValue()[1] + ":27960", 1000 + player.getKey(), 25000));
			return status.append("\n").toString();
		case "clientkick":
			String[] kicked = players.remove(Integer.parseInt(rest.trim()));
			return kicked == null ? "Bad client slot: " + rest + "\n" : kicked[0] + " was kicked\n";
		case "say":
			return "broadcast: " + rest + "\n";
		case "sv":
			if (rest.startsWith("addip ")) {
				bannedIps.add(rest.substring(6).trim());
				return "";
			}
			if (rest.equals("writeip"))
				return "banned ips: " + String.join(" ", bannedIps) + "\n";
			return "Unknown command \"" + rest + "\"\n";
		default:
			String value = values.get(words[0]);
			if (value == null)
				return "Unknown command \"" + words[0] + "\"\n";
			return "\"" + words[0] + "\" is:\"" + value + "\" default:\"" + defaults.get(words[0]) + "\"\n";
		}
	}
}
