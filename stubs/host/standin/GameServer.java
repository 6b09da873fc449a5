// Stand-in for the game's server (../shared/PROTOCOL.md): a small HTTP server that keeps the
// accounts, games, moves, chats and ratings in memory and answers the paths the app calls. The app
// reaches it unchanged through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort, so it
// sees the app's absolute URLs and answers by path.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class GameServer {
	static class Account {
		String name, pass, channel;
		int rating = 1500, wins, draws, losses;
	}

	static class Play {
		String info; // word,row,col,playedTiles,drawnTiles,isVertical,score
		Map<String, String> flags = new LinkedHashMap<String, String>();
	}

	static class ServerGame {
		int id;
		String white, black = "", whiteRack, blackRack;
		boolean ranked, over;
		int whiteScore, blackScore, whitePostRank, blackPostRank;
		Date start, lastMove, updated;
		List<Play> plays = new ArrayList<Play>();
		List<String[]> chats = new ArrayList<String[]>();
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final List<ServerGame> games = new ArrayList<ServerGame>();
	private ServerSocket server;
	private int nextGameId = 1;

	/**
	 * Listens on 127.0.0.1 at the given port (0 picks a free one) and returns the port. Plain
	 * sockets: the app sends one GET per connection, with the absolute URL in its request line.
	 */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> handle(socket), "GameServerRequest").start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "GameServer");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Points this JVM's http:// requests at the server.
	 */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = new GameServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Game server stand-in on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	/**
	 * One GET per connection; the request line holds the absolute URL the app asked for.
	 */
	private void handle(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] requestLine = in.readLine().split(" ");
			while (in.readLine().length() > 0) {
				// headers are not needed
			}
			String target = requestLine[1].replaceFirst("^http://[^/]*", "");
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> params = new HashMap<String, String>();
			if (q >= 0) {
				for (String pair : target.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
			}
			String reply;
			synchronized (this) {
				reply = answer(path.substring(path.lastIndexOf('/') + 1), params);
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(((reply.length() == 0 ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
					+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// a broken request gets no answer
		}
	}

	private String answer(String method, Map<String, String> p) {
		Account user = accounts.get(p.getOrDefault("user", ""));
		boolean signedIn = user != null && user.pass.equals(p.get("pass"));
		switch (method) {
		case "verify.php":
			return user == null ? "<UnknownUsername />" : signedIn ? "<Success />" : "<PasswordError />";
		case "createaccount.php":
			if (user != null) {
				return "<UsernameAlreadyTaken />";
			}
			user = new Account();
			user.name = p.get("user");
			user.pass = p.get("pass");
			accounts.put(user.name, user);
			return "<Success />";
		case "searchforuser.php":
			return user == null ? "<UserNotFound />" : "<UserExists />";
		case "setnewpassword.php":
			if (!signedIn) {
				return "<PasswordError />";
			}
			if (p.getOrDefault("newpass", "").length() == 0) {
				return "<PasswordUpdateError />";
			}
			user.pass = p.get("newpass");
			return "<Success />";
		case "registerandroidpushchannel.php":
			if (!signedIn) {
				return "<ErrorMessage>Your username or password is not correct.</ErrorMessage>";
			}
			user.channel = p.get("channel");
			return "<Success />";
		case "getusergames.php":
			return signedIn ? userGames(user, p) : "<ErrorMessage>Your username or password is not correct.  Please log in again.</ErrorMessage>";
		case "createrandomopponentgame.php":
			return randomOpponentGame(user, p);
		case "creategame.php":
			return createGame(p);
		case "submitmove.php":
			return signedIn ? submitMove(user, p) : "<ErrorMessage>Your username or password is not correct.</ErrorMessage>";
		case "submitmessage.php":
			if (!signedIn) {
				return "<ErrorMessage>Your username or password is not correct.</ErrorMessage>";
			}
			ServerGame chatGame = findGame(p.get("gameID"), user.name);
			if (chatGame == null) {
				return "<ErrorMessage>That game was not found.</ErrorMessage>";
			}
			chatGame.chats.add(new String[] { user.name, p.getOrDefault("message", "") });
			chatGame.updated = new Date();
			return "<Success />";
		case "leaderboard.php":
			StringBuilder board = new StringBuilder("<Leaderboard>");
			List<Account> ranked = new ArrayList<Account>(accounts.values());
			ranked.sort(Comparator.comparingInt((Account a) -> a.rating).reversed());
			for (Account a : ranked) {
				board.append("<user n='").append(a.name).append("' r='").append(a.rating).append("' w='").append(a.wins)
						.append("' l='").append(a.losses).append("' d='").append(a.draws).append("' />");
			}
			return board.append("</Leaderboard>").toString();
		case "headtohead.php":
			return headToHead(p.getOrDefault("username", ""), p.getOrDefault("opponent", ""));
		default:
			return "";
		}
	}

	private ServerGame findGame(String id, String player) {
		for (ServerGame g : games) {
			if (String.valueOf(g.id).equals(id) && (g.white.equals(player) || g.black.equals(player))) {
				return g;
			}
		}
		return null;
	}

	private ServerGame newGame(String white, String black, String whiteRack, String blackRack, boolean ranked) {
		ServerGame g = new ServerGame();
		g.id = nextGameId++;
		g.white = white;
		g.black = black;
		g.whiteRack = whiteRack;
		g.blackRack = blackRack;
		g.ranked = ranked;
		g.start = g.lastMove = g.updated = new Date();
		games.add(g);
		return g;
	}

	private String randomOpponentGame(Account user, Map<String, String> p) {
		if (user == null) {
			return "<ErrorMessage>That username was not found.</ErrorMessage>";
		}
		// A ranked game waits for an opponent once its creator has made the first move.
		for (ServerGame g : games) {
			if (g.ranked && !g.over && g.black.length() == 0 && g.plays.size() == 1 && !g.white.equals(user.name)) {
				g.black = user.name;
				g.updated = new Date();
				StringBuilder xml = new StringBuilder("<ExistingGame id='" + g.id + "' opponentrank='" + accounts.get(g.white).rating
						+ "' playerwhite='" + g.white + "' playerblack='" + g.black + "' whitestartrack='" + g.whiteRack
						+ "' blackstartrack='" + g.blackRack + "' whitescore='" + g.whiteScore + "' blackscore='" + g.blackScore
						+ "' startdate='" + date(g.start) + "' lastmovedate='" + date(g.lastMove) + "'><Moves>");
				appendPlaysAndChats(xml, g);
				return xml.append("</Moves></ExistingGame>").toString();
			}
		}
		ServerGame g = newGame(user.name, "", p.get("whiteStartRack"), p.get("blackStartRack"), true);
		return "<CreatedGame>" + g.id + "</CreatedGame>";
	}

	private String createGame(Map<String, String> p) {
		Account player = accounts.get(p.getOrDefault("player", ""));
		Account opponent = accounts.get(p.getOrDefault("opponent", ""));
		if (player == null || opponent == null) {
			return "<ErrorMessage>That username was not found.</ErrorMessage>";
		}
		boolean playerIsWhite = Boolean.parseBoolean(p.get("playerIsWhite"));
		ServerGame g = newGame(playerIsWhite ? player.name : opponent.name, playerIsWhite ? opponent.name : player.name,
				p.get("whiteStartRack"), p.get("blackStartRack"), Boolean.parseBoolean(p.get("isRanked")));
		return "<Success whiteStartRack='" + g.whiteRack + "' blackStartRack='" + g.blackRack + "'>" + g.id + "</Success>";
	}

	private String submitMove(Account user, Map<String, String> p) {
		ServerGame g = findGame(p.get("gameID"), user.name);
		if (g == null) {
			return "<ErrorMessage>That game was not found.</ErrorMessage>";
		}
		boolean whiteToMove = g.plays.size() % 2 == 0;
		if (g.over || !user.name.equals(whiteToMove ? g.white : g.black)) {
			return "<ErrorMessage>It is not your turn in this game.</ErrorMessage>";
		}
		String[] info = p.getOrDefault("m", "").split(",", -1);
		if (info.length != 7) {
			return "<ErrorMessage>That move could not be read.</ErrorMessage>";
		}
		Play play = new Play();
		play.info = p.get("m");
		if (p.containsKey("swappedtiles")) {
			play.flags.put("swappedtiles", p.get("swappedtiles"));
		}
		for (String flag : new String[] { "isSkip", "offerDraw", "drawDenied", "drawAccepted", "resign", "isEndGame" }) {
			if (p.containsKey(flag)) {
				play.flags.put(flag, "1");
			}
		}
		g.plays.add(play);
		int score = Integer.parseInt(info[6]);
		if (whiteToMove) {
			g.whiteScore += score;
		} else {
			g.blackScore += score;
		}
		g.lastMove = g.updated = new Date();
		if (play.flags.containsKey("isEndGame")) {
			// The letters left on the other rack go from that player to the one who went out.
			int left = rackValue(g, !whiteToMove);
			g.whiteScore += whiteToMove ? left : -left;
			g.blackScore += whiteToMove ? -left : left;
			endGame(g, g.whiteScore == g.blackScore ? null : g.whiteScore > g.blackScore ? g.white : g.black);
		} else if (play.flags.containsKey("resign")) {
			endGame(g, whiteToMove ? g.black : g.white);
		}
		return "<Success />";
	}

	/**
	 * Replays a player's rack: the start rack, less the tiles played and swapped, plus those drawn.
	 */
	private int rackValue(ServerGame g, boolean white) {
		StringBuilder rack = new StringBuilder(white ? g.whiteRack : g.blackRack);
		for (int i = white ? 0 : 1; i < g.plays.size(); i += 2) {
			String[] info = g.plays.get(i).info.split(",", -1);
			String gone = info[3] + g.plays.get(i).flags.getOrDefault("swappedtiles", "");
			for (char c : gone.toCharArray()) {
				int at = rack.indexOf(Character.isLowerCase(c) ? "_" : String.valueOf(c));
				if (at >= 0) {
					rack.deleteCharAt(at);
				}
			}
			rack.append(info[4]);
		}
		int value = 0;
		for (char c : rack.toString().toCharArray()) {
			value += "AEILNORSTU".indexOf(c) >= 0 ? 1 : "DGP".indexOf(c) >= 0 ? 2 : "BCM".indexOf(c) >= 0 ? 3
					: "FHVWY".indexOf(c) >= 0 ? 4 : c == 'K' ? 5 : "JX".indexOf(c) >= 0 ? 8 : "QZ".indexOf(c) >= 0 ? 10 : 0;
		}
		return value;
	}

	/**
	 * Ends the game; a ranked one moves both ratings by the Elo rule and counts in both records.
	 */
	private void endGame(ServerGame g, String winner) {
		g.over = true;
		Account white = accounts.get(g.white);
		Account black = accounts.get(g.black);
		if (g.ranked && black != null) {
			double whiteResult = winner == null ? 0.5 : winner.equals(g.white) ? 1 : 0;
			double expected = 1 / (1 + Math.pow(10, (black.rating - white.rating) / 400.0));
			int change = (int)Math.round(32 * (whiteResult - expected));
			white.rating += change;
			black.rating -= change;
			if (winner == null) {
				white.draws++;
				black.draws++;
			} else {
				(winner.equals(g.white) ? white : black).wins++;
				(winner.equals(g.white) ? black : white).losses++;
			}
		}
		g.whitePostRank = white.rating;
		g.blackPostRank = black == null ? 0 : black.rating;
	}

	private String userGames(Account user, Map<String, String> p) {
		Date since = new Date(0);
		if (!p.containsKey("all")) {
			try {
				SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
				day.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The day is the phone's local date: a day more covers every time zone.
				since = new Date(day.parse(p.get("year") + "-" + p.get("month") + "-" + p.get("day")).getTime() - 24L * 3600 * 1000);
			} catch (Exception e) {
				return "<ErrorMessage>The date of your last sync could not be read.</ErrorMessage>";
			}
		}
		StringBuilder xml = new StringBuilder("<Games><user r='" + user.rating + "' w='" + user.wins + "' d='" + user.draws + "' l='"
				+ user.losses + "'/>");
		for (ServerGame g : games) {
			boolean isWhite = g.white.equals(user.name);
			if ((!isWhite && !g.black.equals(user.name)) || g.updated.before(since)) {
				continue;
			}
			Account opponent = accounts.get(isWhite ? g.black : g.white);
			int postRank = g.over ? (isWhite ? g.whitePostRank : g.blackPostRank) : user.rating;
			xml.append("<Game id='").append(g.id).append("' playerwhite='").append(g.white).append("' playerblack='").append(g.black)
					.append("' whitestartrack='").append(g.whiteRack).append("' blackstartrack='").append(g.blackRack)
					.append("' whitescore='").append(g.whiteScore).append("' blackscore='").append(g.blackScore)
					.append("' opponentrank='").append(opponent == null ? 0 : opponent.rating).append("' playerpostrank='").append(postRank)
					.append("' gameover='").append(g.over ? 1 : 0).append("' rejected='0' isranked='").append(g.ranked ? 1 : 0)
					.append("' startdate='").append(date(g.start)).append("' lastmovedate='").append(date(g.lastMove)).append("'>");
			appendPlaysAndChats(xml, g);
			xml.append("</Game>");
		}
		return xml.append("</Games>").toString();
	}

	private void appendPlaysAndChats(StringBuilder xml, ServerGame g) {
		for (Play play : g.plays) {
			xml.append("<e m='").append(play.info).append("'");
			for (Map.Entry<String, String> flag : play.flags.entrySet()) {
				xml.append(' ').append(flag.getKey()).append("='").append(flag.getValue()).append("'");
			}
			xml.append("/>");
		}
		for (String[] chat : g.chats) {
			xml.append("<c n='").append(chat[0]).append("'>").append(escape(chat[1])).append("</c>");
		}
	}

	private String headToHead(String username, String opponentName) {
		Account opponent = accounts.get(opponentName);
		if (opponent == null) {
			return "<ErrorMessage>That username was not found.</ErrorMessage>";
		}
		StringBuilder xml = new StringBuilder("<HeadToHead opprank='" + opponent.rating + "' wins='" + opponent.wins + "' draws='"
				+ opponent.draws + "' losses='" + opponent.losses + "'>");
		for (int i = games.size() - 1; i >= 0; i--) {
			ServerGame g = games.get(i);
			boolean between = (g.white.equals(username) && g.black.equals(opponentName)) || (g.white.equals(opponentName) && g.black.equals(username));
			if (!g.over || !between) {
				continue;
			}
			Play last = g.plays.get(g.plays.size() - 1);
			String winner = last.flags.containsKey("resign") ? ((g.plays.size() - 1) % 2 == 0 ? g.black : g.white)
					: g.whiteScore == g.blackScore ? "DRAWGAME" : g.whiteScore > g.blackScore ? g.white : g.black;
			xml.append("<Game playerwhite='").append(g.white).append("' playerblack='").append(g.black).append("' lastmovedate='")
					.append(date(g.lastMove)).append("' whitescore='").append(g.whiteScore).append("' blackscore='").append(g.blackScore)
					.append("' winner='").append(winner).append("'></Game>");
		}
		return xml.append("</HeadToHead>").toString();
	}

	private static String date(Date d) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(d);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}
}
