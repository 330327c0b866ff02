// Stand-in for the game server, which can't be had here: a small HTTP server on 127.0.0.1 that answers
// under /v2/ the requests the game sends, from the values in each request, and keeps what it is told in memory.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class GameServer {
	/** The game the stand-in recommends to players of any other game. */
	static final String RECOMMENDED_GID = "1";

	/** Player ids that started a game, as sent to api-start.php. */
	public final Set<String> players = ConcurrentHashMap.newKeySet();
	/** Scores sent to show-score.php, one {uuq, gid, score} each. */
	private final List<String[]> scores = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v2/", this::handle);
		server.start();
	}

	/** The address the game's GameSettings.serverUrl points at. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/v2/".length());
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		switch (path) {
		case "api-start.php":
			players.add(q.get("uuq"));
			answer(exchange, "text/xml", "<results status=\"ok\"><url>" + url() + "game.php?gid=" + RECOMMENDED_GID
					+ "</url><img_url>" + url() + "recommend.png</img_url></results>");
			break;
		case "recommend.png":
			answer(exchange, "image/png", recommendImage());
			break;
		case "game.php":
			answer(exchange, "text/html", page("Game " + q.get("gid"), "<p>The game recommended to you.</p>"));
			break;
		case "show-score.php":
			scores.add(new String[] { q.get("uuq"), q.get("gid"), q.get("score") });
			answer(exchange, "text/html", page("Your score", "<p>" + q.get("score") + "</p>"));
			break;
		case "view-highscores.php":
			answer(exchange, "text/html", page("Highscores", highscores(q.get("gid"), q.get("uuq"))));
			break;
		case "view-badges.php":
			answer(exchange, "text/html", page("Badges", badges(q.get("uuq"))));
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private String highscores(String gid, String uuq) {
		List<String[]> game = new ArrayList<>();
		synchronized (scores) {
			for (String[] s : scores)
				if (s[1].equals(gid)) game.add(s);
		}
		game.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
		StringBuilder list = new StringBuilder("<ol>");
		for (String[] s : game)
			list.append("<li>").append(s[0].equals(uuq) ? "You" : s[0]).append(": ").append(s[2]).append("</li>");
		return list.append("</ol>").toString();
	}

	private String badges(String uuq) {
		Map<String, Integer> best = new TreeMap<>();
		synchronized (scores) {
			for (String[] s : scores)
				if (s[0].equals(uuq)) best.merge(s[1], Integer.parseInt(s[2]), Math::max);
		}
		StringBuilder list = new StringBuilder("<ul>");
		best.forEach((gid, score) -> list.append("<li>Game ").append(gid).append(": best ").append(score).append("</li>"));
		return list.append("</ul>").toString();
	}

	private static String page(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	/** A plain square the size of the frame that the menu draws it into. */
	private static byte[] recommendImage() throws IOException {
		BufferedImage image = new BufferedImage(163, 163, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 163; x++)
			for (int y = 0; y < 163; y++)
				image.setRGB(x, y, 0x2E7D32);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw == null) return values;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	private static void answer(HttpExchange exchange, String type, String body) throws IOException {
		answer(exchange, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
