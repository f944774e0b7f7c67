/*
 * Stand-in for the weather service that com.valneno reads, which can't be had here. It answers
 * from the places a run gives it with place(...):
 *   GET /weather/forecast/?q=<city name or "lat,lon">&key=..&format=xml
 *     <data><request><query data=q/></request>
 *       <current_condition> observation_time, temp_C, temp_F, weatherCode, weather, humidity,
 *         wind_condition </current_condition>
 *       <forecast_conditions> date, temp_C, temp_F (low), temp_max_C, temp_max_F (high),
 *         weatherCode, weather </forecast_conditions>...</data>
 *     (every value is the "data" attribute of its element; F is computed from C). A name matches
 *     ignoring case; coordinates match the nearest place within one degree. Otherwise
 *     <data><error><msg data=".."/></error></data>.
 *   GET /weather/search/?query=<text>&key=..&format=xml
 *     <search_api><result><areaName data=../><latitude data=../><longitude data=../></result>...
 *     for every place whose name contains the text (ignoring case); an empty text matches none.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WeatherEndpoints {

	/** One day's weather: for the current conditions tempC is the temperature, for a day its low. */
	public static final class Conditions {
		final int tempC, tempMaxC, code, humidity;
		final String condition, wind;

		public Conditions(int tempC, int tempMaxC, int code, String condition, int humidity, String wind) {
			this.tempC = tempC;
			this.tempMaxC = tempMaxC;
			this.code = code;
			this.condition = condition;
			this.humidity = humidity;
			this.wind = wind;
		}
	}

	private static final class Place {
		String name;
		double lat, lon;
		Conditions now;
		Conditions[] days;
	}

	private static final Map<String, Place> places = new ConcurrentHashMap<String, Place>();

	private WeatherEndpoints() {
	}

	/** Adds or replaces a place and its weather: the current conditions, then the next days. */
	public static void place(String name, double lat, double lon, Conditions now, Conditions... days) {
		Place p = new Place();
		p.name = name;
		p.lat = lat;
		p.lon = lon;
		p.now = now;
		p.days = days;
		places.put(name.toLowerCase(Locale.ROOT), p);
	}

	public static void install() {
		LocalServer.handle("/weather/forecast/", WeatherEndpoints::forecast);
		LocalServer.handle("/weather/search/", WeatherEndpoints::search);
	}

	private static String param(HttpExchange ex, String name) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return "";
	}

	private static Place find(String q) {
		Place p = places.get(q.trim().toLowerCase(Locale.ROOT));
		if (p != null || !q.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
			return p;
		}
		String[] ll = q.split(",");
		double lat = Double.parseDouble(ll[0].trim()), lon = Double.parseDouble(ll[1].trim());
		double best = 1.0;
		for (Place each : places.values()) {
			double d = Math.max(Math.abs(each.lat - lat), Math.abs(each.lon - lon));
			if (d <= best) {
				best = d;
				p = each;
			}
		}
		return p;
	}

	private static String data(String tag, Object value) {
		return "<" + tag + " data=\"" + String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;") + "\"/>";
	}

	private static String temps(String suffix, int c) {
		return data("temp" + suffix + "C", c) + data("temp" + suffix + "F", Math.round(c * 9 / 5.0 + 32));
	}

	private static void forecast(HttpExchange ex) throws IOException {
		String q = param(ex, "q");
		Place p = find(q);
		StringBuilder xml = new StringBuilder("<data><request>").append(data("query", q)).append("</request>");
		if (p == null) {
			xml.append("<error>").append(data("msg", "Unable to find any matching weather location")).append("</error>");
		} else {
			xml.append("<current_condition>")
					.append(data("observation_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date())))
					.append(temps("_", p.now.tempC)).append(data("weatherCode", p.now.code))
					.append(data("weather", p.now.condition)).append(data("humidity", p.now.humidity))
					.append(data("wind_condition", p.now.wind)).append("</current_condition>");
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			for (int i = 0; i < p.days.length; i++) {
				Conditions c = p.days[i];
				xml.append("<forecast_conditions>")
						.append(data("date", day.format(new Date(System.currentTimeMillis() + (i + 1) * 86400000L))))
						.append(temps("_", c.tempC)).append(temps("_max_", c.tempMaxC))
						.append(data("weatherCode", c.code)).append(data("weather", c.condition))
						.append("</forecast_conditions>");
			}
		}
		LocalServer.reply(ex, 200, "text/xml", xml.append("</data>").toString());
	}

	private static void search(HttpExchange ex) throws IOException {
		String q = param(ex, "query").trim().toLowerCase(Locale.ROOT);
		StringBuilder xml = new StringBuilder("<search_api>");
		for (Place p : places.values()) {
			if (!q.isEmpty() && p.name.toLowerCase(Locale.ROOT).contains(q)) {
				xml.append("<result>").append(data("areaName", p.name)).append(data("latitude", p.lat))
						.append(data("longitude", p.lon)).append("</result>");
			}
		}
		LocalServer.reply(ex, 200, "text/xml", xml.append("</search_api>").toString());
	}
}
