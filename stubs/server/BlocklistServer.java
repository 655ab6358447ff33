/*
 * Stand-in for the blocklist service that SendBlockedInfo reports to, which can't be had here: a
 * small HTTP server on the JDK's com.sun.net.httpserver. GET /api/add.php with device, phone,
 * your_name, caller_name, caller_type and comments keeps and prints the report and answers "ok\n";
 * a missing or empty phone gets an error line instead.
 * Run: java stubs/server/BlocklistServer.java PORT (then -Dblocklist.url=http://127.0.0.1:PORT).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlocklistServer {

	private final HttpServer server;
	private final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

	public BlocklistServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/add.php", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> report = parse(exchange.getRequestURI().getRawQuery());
				String phone = report.get("phone");
				int status = 200;
				String answer = "ok\n";
				if (phone == null || phone.isEmpty()) {
					status = 400;
					answer = "error: phone is missing\n";
				} else {
					reports.add(report);
					System.out.println("blocklist report: " + report);
				}
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (query == null) {
			return values;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The accepted reports, oldest first, each as its query's names and values. */
	public List<Map<String, String>> getReports() {
		return reports;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BlocklistServer server = new BlocklistServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("blocklist service stand-in at http://127.0.0.1:" + server.getPort() + "/api/add.php");
	}
}
