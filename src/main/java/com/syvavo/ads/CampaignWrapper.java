package com.syvavo.ads;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a campaign config, the bundled campaign file named in config_ads.xml or the file the config
 * feed points to, into rules and schedules:
 *
 * <pre>
 * &lt;campaigns&gt;
 *   &lt;campaign name="..."&gt;
 *     &lt;rule event="LWP_INSTALL" thresholdType="AFTER|EVERY" thresholdValue="1" adType="richNotifText"
 *           zoneId="1" delayType="RELATIVE|ABSOLUTE" delayDay="0" delayHour="0"/&gt;
 *     &lt;schedule adType="promoPage" zoneId="2" type="daily|weekly" day="1..7" time="600" active="true"/&gt;
 *   &lt;/campaign&gt;
 * &lt;/campaigns&gt;
 * </pre>
 *
 * A missing number reads 0 and a missing text "".
 */
public class CampaignWrapper {

	/**
	 * parseConfig assigns new lists to these fields instead of changing the existing ones, so a
	 * list returned earlier keeps its old contents.
	 */
	private static List<Rule> rules = new ArrayList<Rule>();
	private static List<Schedule> schedules = new ArrayList<Schedule>();

	/**
	 * Parses the config; getRules and getSchedules then give what it holds. A malformed config is
	 * logged, and what was read before the fault is kept.
	 */
	public static synchronized void parseConfig(Context context, InputStream config) {
		// Everything is collected into fresh lists and swapped in after parsing. On a fault, the
		// part read so far still replaces the previous config, and an unreadable stream leaves
		// both lists empty.
		List<Rule> newRules = new ArrayList<Rule>();
		List<Schedule> newSchedules = new ArrayList<Schedule>();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// A null encoding lets the parser work out the encoding from the stream.
			parser.setInput(config, null);

			// Each rule and schedule goes to the most recent campaign start tag, including one
			// that has already ended. Any rule or schedule that comes before the first campaign is
			// skipped.
			String campaign = null;
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// Tag names match in any case, but attribute names must match exactly.
					if (tag.equalsIgnoreCase("campaign")) {
						campaign = text(parser, "name");
					} else if (tag.equalsIgnoreCase("rule") && campaign != null) {
						newRules.add(new Rule(campaign, number(parser, "delayHour"), number(parser, "delayDay"),
								text(parser, "delayType"), number(parser, "zoneId"), text(parser, "adType"),
								text(parser, "thresholdType"), number(parser, "thresholdValue"), text(parser, "event"), false));
					} else if (tag.equalsIgnoreCase("schedule") && campaign != null) {
						newSchedules.add(new Schedule(campaign, number(parser, "zoneId"), text(parser, "adType"),
								text(parser, "type"), number(parser, "day"), number(parser, "time"),
								Boolean.parseBoolean(text(parser, "active"))));
					}
				}
			}
		} catch (Exception e) {
			Log.e("Campaign Config", "Invalid campaign config");
			e.printStackTrace();
		}
		rules = newRules;
		schedules = newSchedules;
		Log.v("Campaign Config", rules.size() + " rules, " + schedules.size() + " schedules");
	}

	public static synchronized List<Rule> getRules() {
		return rules;
	}

	public static synchronized List<Schedule> getSchedules() {
		return schedules;
	}

	/**
	 * Each call reads the asset again and replaces both the rules and the schedules.
	 */
	public static synchronized List<Rule> loadRules(Context context) throws IOException {
		loadCampaignFile(context);
		return rules;
	}

	public static synchronized List<Schedule> loadSchedules(Context context) throws IOException {
		loadCampaignFile(context);
		return schedules;
	}

	private static void loadCampaignFile(Context context) throws IOException {
		InputStream in = context.getAssets().open(AdInitializer.campaignFile);
		try {
			parseConfig(context, in);
		} finally {
			// The stream is closed whether or not parsing succeeds.
			in.close();
		}
	}

	private static String text(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? "" : value.trim();
	}

	private static int number(XmlPullParser parser, String name) {
		String value = text(parser, name);
		// For example, " 600 " reads as 600 and "" reads as 0. "1.5" throws, which ends
		// parseConfig.
		return value.equalsIgnoreCase("") ? 0 : Integer.parseInt(value);
	}
}
