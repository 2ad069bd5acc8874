// Stand-in for the game's online level statistics server (a game's server, not rebuilt here): a
// small HTTP server on 127.0.0.1 that keeps the submitted results in memory and answers each
// request on /system/update.v102.php with the statistics of its level, in the format that
// GameView.DownloadThread reads. The game reaches it through the JVM's proxy settings
// (http.proxyHost=127.0.0.1, http.proxyPort=PORT). Run by hand: java stubs/stats/StatsServer.java PORT
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsServer {

	/** One submitted result of a level. */
	private record Result(String aid, int tries, int time) {
	}

	private final HttpServer server;
	private final Map<Integer, List<Result>> results = new HashMap<>();
	/** The query of every request received, in order. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

	/** Starts serving on 127.0.0.1 at the port (0: any free port). */
	public StatsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/system/update.v102.php", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		requests.add(query);
		String answer;
		try {
			answer = answer(query);
		} catch (NumberFormatException e) {
			answer = "0|";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Stores a result unless r=1, and answers
	 * 1|level|playCount|avg_time|avg_tries|min_time|max_tries|player_min_time| from the results of
	 * that level stored before this request; player_min_time is the aid's best time there, this
	 * result included.
	 */
	private synchronized String answer(Map<String, String> query) {
		int level = Integer.parseInt(query.get("l"));
		String aid = query.get("aid");
		List<Result> stored = results.computeIfAbsent(level, l -> new ArrayList<>());
		List<Result> before = new ArrayList<>(stored);
		if (!"1".equals(query.get("r")))
			stored.add(new Result(aid, Integer.parseInt(query.get("tr")), Integer.parseInt(query.get("t"))));

		float timeSum = 0, triesSum = 0;
		int minTime = 0, maxTries = 0, playerMinTime = 0;
		for (Result r : before) {
			timeSum += r.time();
			triesSum += r.tries();
			minTime = minTime == 0 ? r.time() : Math.min(minTime, r.time());
			maxTries = Math.max(maxTries, r.tries());
		}
		for (Result r : stored)
			if (r.aid().equals(aid))
				playerMinTime = playerMinTime == 0 ? r.time() : Math.min(playerMinTime, r.time());
		int plays = before.size();
		return "1|" + level + "|" + plays + "|" + (plays == 0 ? 0 : timeSum / plays) + "|"
				+ (plays == 0 ? 0 : triesSum / plays) + "|" + minTime + "|" + maxTries + "|" + playerMinTime + "|";
	}

	public static void main(String[] args) throws IOException {
		StatsServer server = new StatsServer(Integer.parseInt(args[0]));
		System.out.println("Stats stand-in on 127.0.0.1:" + server.port());
	}
}
