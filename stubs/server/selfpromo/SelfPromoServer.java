// Stand-in for the self-promotion server that OtherApps calls (the real one can't be had here).
// It serves /selfpromo/otherapps.php?id=<package>&user=<key> from the app ids listed in apps.txt
// beside it, leaving out the asking app: "on" 1 with img1..img6 and url1..url6 when six remain,
// else "on" 0; and the six images img1.png..img6.png.
// Run: java stubs/server/selfpromo/SelfPromoServer.java [port] [folder]
package selfpromo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SelfPromoServer {

	public static void main(String[] args) throws IOException {
		// The port comes from the first argument and defaults to 8080; a non-numeric argument
		// throws NumberFormatException before any server starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		// The default folder is relative to the working directory, so it resolves only when run
		// from the project root, where apps.txt and the images sit.
		File folder = new File(args.length > 1 ? args[1] : "stubs/server/selfpromo");
		start(port, folder);
		System.out.println("selfpromo server on port " + port);
	}

	public static HttpServer start(int port, File folder) throws IOException {
		// The server binds only the loopback address, so only the same machine can reach it; a
		// backlog of 0 leaves the queue length to the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The context matches every path under /selfpromo/. Closing in finally ends the exchange
		// even when handle throws, as it does when apps.txt or an image file is missing.
		server.createContext("/selfpromo/", exchange -> {
			try {
				handle(exchange, folder);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// Only the last path segment is tested, so a deeper path such as
		// /selfpromo/a/otherapps.php is served the same way.
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equals("otherapps.php")) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			// With no id in the query, param gives "", which no trimmed non-blank line equals, so
			// every listed app is kept.
			String asking = param(exchange.getRequestURI().getQuery(), "id");
			List<String> apps = new ArrayList<>();
			for (String line : Files.readAllLines(new File(folder, "apps.txt").toPath())) {
				if (!line.isBlank() && !line.trim().equals(asking)) {
					apps.add(line.trim());
				}
			}
			// Seven ids that include the asker leave six, so "on" is 1. Six ids that include the
			// asker leave five, so "on" is 0 and no img or url keys follow.
			StringBuilder json = new StringBuilder("{\"on\":" + (apps.size() >= 6 ? 1 : 0));
			// Only the first six remaining ids are used, in file order; each url value is the bare
			// id from apps.txt.
			for (int i = 1; apps.size() >= 6 && i <= 6; i++) {
				json.append(",\"img").append(i).append("\":\"http://").append(host)
						.append("/selfpromo/img").append(i).append(".png\"");
				json.append(",\"url").append(i).append("\":\"").append(apps.get(i - 1)).append('"');
			}
			send(exchange, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
		} else if (name.matches("img[1-6]\\.png")) {
			// Sent as plain bytes: a JVM host would turn an image/* body into an image object
			// rather than the stream that OtherApps reads.
			send(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(folder, name).toPath()));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Returns the raw text after "key=" in the first pair that starts with it, without
	 * URL-decoding, or "" when the query is null or the key is absent.
	 */
	private static String param(String query, String key) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// The length is fixed to the body size; an empty file makes it 0, which the JDK server
		// takes as a chunked body of any length.
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
