/*
 * Stand-in for the servers of the ads SDK (com.syvavo.ads), which can't be had here: the config
 * feed, the ad feed, the marketing API and the ad images. A run gives it each package's campaign
 * config with config(packageName, xml) (the campaign XML that CampaignWrapper reads), the ads of a
 * zone with ad(packageName, zoneId, json) (one ad object: adName, adType{name, attr[{..}]},
 * adTarget{name, trackingType, attr[{..}]}, img[{imgSizeCat, imgUrl}]) and images with
 * image(name, bytes). Every request is a form POST, as NetworkUtil sends it.
 *   POST /feed/get-config/            userKey, packageName, ch, sdkVersion -> the URL of the
 *        package's config file, ending in ".xml" and new for every config given; "" if it has
 *        none; "invalid_request" without userKey or packageName
 *   POST /feed/config-files/<name>.xml -> that config XML
 *   POST /feed/ads/                   packageName, zoneid -> {"ads":[..]} of the zone's ads;
 *        "invalid_request" without them
 *   POST /marketing/request-token/    api_key, userKey, sign -> a new token for that user;
 *        "invalid_credentials" when one is missing
 *   POST /marketing/<endpoint>/       api_key, sign, token, user_key, ... (insert-user,
 *        insert-user-tag, remove-user-tag, insert-campaign, send-user-event, insert-pixel,
 *        insert-user-visibility) -> "OK" and the form is kept for received(endpoint);
 *        "invalid_token" when the token was not issued to that user
 *   GET  /ad-images/<name>            -> the image bytes given
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AdEndpoints {

	private static final Map<String, String> configFiles = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> currentConfig = new ConcurrentHashMap<String, String>();
	private static final Map<String, List<String>> ads = new ConcurrentHashMap<String, List<String>>();
	private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private static final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private static int version = 0;

	private AdEndpoints() {
	}

	/** Publishes a new campaign config for the package. */
	public static synchronized void config(String packageName, String xml) {
		String name = packageName + "-" + (++version) + ".xml";
		configFiles.put(name, xml);
		currentConfig.put(packageName, name);
	}

	/** Adds an ad (a JSON object) to the package's zone. */
	public static synchronized void ad(String packageName, int zoneId, String json) {
		String key = packageName + "/" + zoneId;
		if (!ads.containsKey(key)) {
			ads.put(key, new ArrayList<String>());
		}
		ads.get(key).add(json);
	}

	/** Serves the bytes at /ad-images/name. */
	public static void image(String name, byte[] bytes) {
		images.put(name, bytes);
	}

	/** The forms posted to a marketing endpoint, such as "insert-campaign", oldest first. */
	public static synchronized List<Map<String, String>> received(String endpoint) {
		List<Map<String, String>> forms = received.get(endpoint);
		return forms == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(forms);
	}

	/** Forgets everything given and received. */
	public static synchronized void clear() {
		configFiles.clear();
		currentConfig.clear();
		ads.clear();
		images.clear();
		tokens.clear();
		received.clear();
	}

	public static void install() {
		LocalServer.handle("/feed/get-config/", AdEndpoints::getConfig);
		LocalServer.handle("/feed/config-files/", AdEndpoints::configFile);
		LocalServer.handle("/feed/ads/", AdEndpoints::ads);
		LocalServer.handle("/marketing/", AdEndpoints::marketing);
		LocalServer.handle("/ad-images/", AdEndpoints::image);
	}

	private static void getConfig(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String pkg = form.get("packageName");
		if (pkg == null || form.get("userKey") == null || form.get("userKey").equals("")) {
			LocalServer.reply(ex, 200, "text/plain", "invalid_request");
			return;
		}
		String name = currentConfig.get(pkg);
		LocalServer.reply(ex, 200, "text/plain", name == null ? ""
				: "http://" + ex.getRequestHeaders().getFirst("Host") + "/feed/config-files/" + name);
	}

	private static void configFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String xml = configFiles.get(path.substring(path.lastIndexOf('/') + 1));
		LocalServer.reply(ex, xml == null ? 404 : 200, "text/xml", xml == null ? "" : xml);
	}

	private static synchronized void ads(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		if (form.get("packageName") == null || form.get("zoneid") == null) {
			LocalServer.reply(ex, 200, "text/plain", "invalid_request");
			return;
		}
		List<String> zoneAds = ads.get(form.get("packageName") + "/" + form.get("zoneid"));
		StringBuilder json = new StringBuilder("{\"ads\":[");
		if (zoneAds != null) {
			for (int i = 0; i < zoneAds.size(); i++) {
				json.append(i > 0 ? "," : "").append(zoneAds.get(i));
			}
		}
		LocalServer.reply(ex, 200, "application/json", json.append("]}").toString());
	}

	private static void marketing(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/marketing/".length());
		String endpoint = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		Map<String, String> form = form(ex);

		if (endpoint.equals("request-token")) {
			String userKey = form.get("userKey");
			if (empty(form.get("api_key")) || empty(userKey) || empty(form.get("sign"))) {
				LocalServer.reply(ex, 200, "text/plain", "invalid_credentials");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(userKey, token);
			LocalServer.reply(ex, 200, "text/plain", token);
			return;
		}

		String token = form.get("token");
		if (token == null || !token.equals(tokens.get(String.valueOf(form.get("user_key"))))) {
			LocalServer.reply(ex, 200, "text/plain", "invalid_token");
			return;
		}
		synchronized (AdEndpoints.class) {
			if (!received.containsKey(endpoint)) {
				received.put(endpoint, new ArrayList<Map<String, String>>());
			}
			received.get(endpoint).add(form);
		}
		LocalServer.reply(ex, 200, "text/plain", "OK");
	}

	private static void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] bytes = images.get(path.substring(path.lastIndexOf('/') + 1));
		if (bytes == null) {
			LocalServer.reply(ex, 404, "text/plain", "");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static boolean empty(String value) {
		return value == null || value.equals("");
	}

	/** The form body; the SDK URL-encodes only its JSON "body" field, as ISO-8859-1. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : LocalServer.body(ex).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = pair.substring(0, eq);
				String value = pair.substring(eq + 1);
				form.put(key, key.equals("body") ? URLDecoder.decode(value, "ISO-8859-1") : value);
			}
		}
		return form;
	}
}
