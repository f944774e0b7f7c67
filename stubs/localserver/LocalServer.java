/*
 * Stand-in for the servers that the app and its SDKs talk to (the ad feed and marketing API, the
 * BI stats and token API, the billing check, the unlock schedule feed, the weather service), none
 * of which can be had here: one small HTTP server on this machine (127.0.0.1). Each area adds its
 * endpoints with handle(path, handler). start() sets the app's one host setting, the system
 * property "app.server", to this server's base URL, so that every request's scheme and host are
 * replaced by it while the code's own hosts stay its defaults.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalServer {

	public static final String HOST_SETTING = "app.server";

	private static final Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
	private static HttpServer server;

	private LocalServer() {
	}

	/** Adds a handler for every request whose path starts with the given prefix. */
	public static synchronized void handle(String pathPrefix, HttpHandler handler) {
		handlers.put(pathPrefix, handler);
		if (server != null) {
			server.createContext(pathPrefix, handler);
		}
	}

	/** Starts the server on 127.0.0.1 (port 0 takes a free one) and points the host setting at it. */
	public static synchronized String start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			for (Map.Entry<String, HttpHandler> e : handlers.entrySet()) {
				server.createContext(e.getKey(), e.getValue());
			}
			server.start();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty(HOST_SETTING, base);
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.clearProperty(HOST_SETTING);
	}

	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
