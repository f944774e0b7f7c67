/*
 * Stand-in for the com.talbedor.lib servers (the Synchro conf and Oauth token API, the BI Stats
 * API and the Billing check), which can't be had here. Requests name their values as "/key/value"
 * path pairs after "/method/<name>" (in any order); POST bodies are forms. Errors answer HTTP 400
 * or 403 with the JSON body {"code":int,"message":str}; code 418 is the unknown-token answer.
 * The token service cannot check the client's signature, so it issues a token to any request
 * that carries one with a timestamp on this server's clock (hour-floored, as the client sends it);
 * Stats and Billing accept only tokens it issued. The billing check answers every order unpaid.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TalbedorEndpoints {

	public static final String SERVICE = "/Services/Rest/server/service/";

	/** Seconds this server's clock runs ahead of the machine's (the "diff" of getconf). */
	public static volatile long clockOffset = 0;
	/** The circuit-breaker flags getconf answers. */
	public static final Map<String, Boolean> circuitBreaker = new ConcurrentHashMap<String, Boolean>();
	/** Every event and campaign the Stats API accepted, as JSON objects, with its userKey. */
	public static final List<JsonObject> events = new ArrayList<JsonObject>();
	public static final List<JsonObject> campaigns = new ArrayList<JsonObject>();
	/** The method ("Synchro/getconf", "Stats/addEvent", ...) of every request received, in order. */
	public static final List<String> calls = new ArrayList<String>();

	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private static final Random random = new Random();

	private TalbedorEndpoints() {
	}

	public static void install() {
		LocalServer.handle(SERVICE, TalbedorEndpoints::serve);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String[] seg = path.substring(SERVICE.length()).split("/");
		// seg: <service>, "method", <name>, then key/value pairs
		if (seg.length < 3 || !"method".equals(seg[1])) {
			error(ex, 400, 400, "unknown resource " + path);
			return;
		}
		String method = seg[0] + "/" + seg[2];
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 3; i + 1 < seg.length; i += 2) {
			p.put(seg[i], URLDecoder.decode(seg[i + 1], "UTF-8"));
		}
		if ("POST".equals(ex.getRequestMethod())) {
			p.putAll(form(LocalServer.body(ex)));
		}
		synchronized (calls) {
			calls.add(method);
		}

		switch (method) {
		case "Synchro/getconf":
			if (!p.containsKey("timestamp")) {
				error(ex, 400, 400, "missing timestamp");
				return;
			}
			JsonObject conf = new JsonObject();
			conf.add("circuitbreaker", new Gson().toJsonTree(circuitBreaker));
			conf.addProperty("diff", now() - Long.parseLong(p.get("timestamp")));
			LocalServer.reply(ex, 200, "application/json", conf.toString());
			return;
		case "Oauth/getToken":
			if (p.get("appSign") == null || p.get("appSign").isEmpty() || p.get("packageName") == null
					|| p.get("timestamp") == null || Math.abs(now() - Long.parseLong(p.get("timestamp"))) > 3600) {
				error(ex, 403, 401, "invalid signature");
				return;
			}
			String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			tokens.add(token);
			LocalServer.reply(ex, 200, "text/plain", token);
			return;
		default:
			break;
		}

		if (p.get("token") == null || !tokens.contains(p.get("token"))) {
			error(ex, 403, 418, "invalid token");
			return;
		}
		switch (method) {
		case "Stats/addEvent":
			store(ex, p, "eventInfos", events);
			return;
		case "Stats/addCampaignEvent":
			store(ex, p, "campaignInfos", campaigns);
			return;
		case "Stats/commitUser":
			if (p.get("userInfos") == null) {
				error(ex, 400, 400, "missing userInfos");
				return;
			}
			LocalServer.reply(ex, 200, "text/plain", "true");
			return;
		case "Billing/getnonce":
			LocalServer.reply(ex, 200, "text/plain", Long.toString(random.nextLong() & Long.MAX_VALUE));
			return;
		case "Billing/checktransaction":
			if (p.get("orders") == null) {
				error(ex, 400, 400, "missing orders");
				return;
			}
			JsonArray results = new JsonArray();
			for (JsonElement order : JsonParser.parseString(p.get("orders")).getAsJsonArray()) {
				JsonObject result = new JsonObject();
				JsonObject o = order.isJsonObject() ? order.getAsJsonObject() : new JsonObject();
				result.add("orderId", o.get("orderId"));
				result.add("productId", o.get("productId"));
				result.addProperty("paid", false);
				results.add(result);
			}
			LocalServer.reply(ex, 200, "application/json", results.toString());
			return;
		default:
			error(ex, 400, 400, "unknown method " + method);
		}
	}

	/** Keeps each object of the JSON array in the given field, tagged with the userKey. */
	private static void store(HttpExchange ex, Map<String, String> p, String field, List<JsonObject> into)
			throws IOException {
		if (p.get(field) == null || p.get("userKey") == null) {
			error(ex, 400, 400, "missing " + field + " or userKey");
			return;
		}
		synchronized (into) {
			for (JsonElement e : JsonParser.parseString(p.get(field)).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				o.addProperty("userKey", p.get("userKey"));
				into.add(o);
			}
		}
		LocalServer.reply(ex, 200, "text/plain", "true");
	}

	private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("code", code);
		body.addProperty("message", message);
		LocalServer.reply(ex, status, "application/json", body.toString());
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}
}
