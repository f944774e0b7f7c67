/*
 * Stand-in for the unlock schedule feed that com.quaretec.marvel's UnlockScheduler and
 * UpdateTimeUtil read, which can't be had here. A run gives it each package's schedule with
 * schedule(packageName, json) (the JSON array of weeks: week, adId, notifText, itemsToUnlock of
 * id, itemType, charName, itemCount) and, if it likes, the server's clock with time(seconds).
 *   POST /feed/get-schedule-file/?packageName=<pkg>  -> the URL of that package's schedule file,
 *        ending in ".json" and new for every schedule given; "invalid_request" if it has none
 *   POST /feed/schedule-files/<pkg>-<n>.json         -> the schedule JSON, URL-encoded
 *   POST /feed/get-current-timestamp                 -> the server's time in epoch seconds
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScheduleEndpoints {

	/** The server's clock in epoch seconds; null follows the machine's clock. */
	public static volatile Long time = null;

	private static final Map<String, String> files = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> current = new ConcurrentHashMap<String, String>();
	private static int version = 0;

	private ScheduleEndpoints() {
	}

	/** Publishes a new schedule file for the package. */
	public static synchronized void schedule(String packageName, String json) {
		String name = packageName + "-" + (++version) + ".json";
		files.put(name, json);
		current.put(packageName, name);
	}

	public static void install() {
		LocalServer.handle("/feed/get-schedule-file/", ScheduleEndpoints::scheduleFile);
		LocalServer.handle("/feed/schedule-files/", ScheduleEndpoints::file);
		LocalServer.handle("/feed/get-current-timestamp", ScheduleEndpoints::timestamp);
	}

	private static void scheduleFile(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String pkg = query != null && query.startsWith("packageName=")
				? URLDecoder.decode(query.substring("packageName=".length()), "UTF-8") : "";
		String name = current.get(pkg);
		LocalServer.reply(ex, 200, "text/plain", name == null ? "invalid_request"
				: "http://" + ex.getRequestHeaders().getFirst("Host") + "/feed/schedule-files/" + name);
	}

	private static void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String json = files.get(path.substring(path.lastIndexOf('/') + 1));
		if (json == null) {
			LocalServer.reply(ex, 404, "text/plain", "");
			return;
		}
		LocalServer.reply(ex, 200, "text/plain", URLEncoder.encode(json, "UTF-8"));
	}

	private static void timestamp(HttpExchange ex) throws IOException {
		Long t = time;
		LocalServer.reply(ex, 200, "text/plain", Long.toString(t != null ? t : System.currentTimeMillis() / 1000));
	}
}
