/*
 * Maps Rule objects to and from rows of the rules table, using the shared handle opened by
 * ensureOpen. The campaign column serves as the key: updates and deletes match it exactly in SQL,
 * while the lookup methods read every row and compare in Java, ignoring case. List results are raw
 * lists and are null, not empty, when nothing matches. Inserts are handed to
 * HappAdSqliteOpenHelper.
 */
package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.model.Rule;

import java.util.ArrayList;
import java.util.List;

public class HappAdRulesModel extends HappAdDBModel {

	protected HappAdRulesModel() {
		super(null);
	}

	protected static String[] columns = { "_id",
			"campaign", "delayHour",
			"delayDay", "delayType",
			"zoneId", "adType",
			"thresholdType", "thresholdValue",
			"event", "isExecuted" };

	/**
	 * Collects every rule whose campaign equals campaignId ignoring case, so Promo and PROMO both
	 * match; returns null if none do. Each row's campaign must be non-null because it is
	 * dereferenced before the comparison.
	 */
	public static List getRulesByCampaign(Context context, String campaignId) {
		ensureOpen(context);
		Rule rule = null;
		List rulesList = null;
		Cursor cursor = database.query("rules", columns,
				null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String id = cursor.getString(cursor
					.getColumnIndex("campaign"));
			if (id.equalsIgnoreCase(campaignId)) {
				rule = new Rule();
				rule.setCampaign(cursor.getString(cursor
						.getColumnIndex("campaign")));
				rule.setDelayHour((cursor.getInt(cursor
						.getColumnIndex("delayHour"))));
				rule.setDelayDay((cursor.getInt(cursor
						.getColumnIndex("delayDay"))));
				rule.setDelayType(cursor.getString(cursor
						.getColumnIndex("delayType")));
				rule.setZoneId(cursor.getInt(cursor
						.getColumnIndex("zoneId")));
				rule.setAdType(cursor.getString(cursor
						.getColumnIndex("adType")));
				rule.setThresholdType(cursor.getString(cursor
						.getColumnIndex("thresholdType")));
				rule.setThresholdValue(cursor.getLong(cursor
						.getColumnIndex("thresholdValue")));
				rule.setEventName(cursor.getString(cursor
						.getColumnIndex("event")));
				// Any stored value above 0 reads as executed; updateRule writes 1 or 0.
				rule.setExecuted(cursor.getInt(cursor
						.getColumnIndex("isExecuted")) > 0);
				if (rulesList == null) {
					rulesList = new ArrayList();
				}
				rulesList.add(rule);
			}
			cursor.moveToNext();
		}
		cursor.close();
		release();
		return rulesList;
	}
	
	/**
	 * Returns the campaign of every rule whose event matches eventName ignoring case, skipping
	 * null or empty campaigns. Two rules for one campaign add it twice; no match gives null.
	 */
	public static List getCampaignsByEvent(Context context, String eventName) {
		ensureOpen(context);
		List campaigns = null;
		Cursor cursor = database.query("rules", columns,
				null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String event = cursor.getString(cursor
					.getColumnIndex("event"));
			if (event.equalsIgnoreCase(eventName)) {
				String campaign = cursor.getString(cursor
						.getColumnIndex("campaign"));
				if (campaign != null && !campaign.equalsIgnoreCase("")) {
					if (campaigns == null) {
						campaigns = new ArrayList();
					}
					campaigns.add(campaign);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		release();
		return campaigns;
	}

	/**
	 * Returns the _id of the first row whose campaign matches ignoring case, or -1 when none does.
	 */
	public static int getRuleId(Context context, String campaignId) {
		int id = -1;
		ensureOpen(context);
		Cursor cursor = database.query("rules", columns,
				null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String camp = cursor.getString(cursor
					.getColumnIndex("campaign"));
			if (camp.equalsIgnoreCase(campaignId)) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		release();
		return id;
	}

	/**
	 * Synchronized on HappAdRulesModel's class object, so two saves cannot overlap.
	 */
	public static synchronized void saveRules(Context context, List allRules) {
		ensureOpen(context);
		HappAdSqliteOpenHelper.insertRules(database, allRules);
		release();
	}

	/**
	 * Rewrites every column of the rows whose campaign equals the rule's campaign exactly. update
	 * returns the number of rows changed, so the result is true even when zero rows matched.
	 */
	public static boolean updateRule(Context context, Rule rule) {
		ensureOpen(context);
		ContentValues values = new ContentValues();
		values.put("campaign", rule.getCampaign());
		values.put("zoneId", rule.getZoneId());
		values.put("adType", rule.getAdType());
		values.put("delayDay", rule.getDelayDay());
		values.put("delayHour", rule.getDelayHour());
		values.put("delayType", rule.getDelayType());
		values.put("event", rule.getEventName());
		values.put("isExecuted", rule.isExecuted() ? 1 : 0);
		values.put("thresholdType", rule.getThresholdType());
		values.put("thresholdValue", rule.getThresholdValue());

		String[] whereValues = { rule.getCampaign() };
		int noOfRowsUpdated = database.update("rules",
				values, "campaign=?", whereValues);
		Log.v("Updated Rule", "No: " + noOfRowsUpdated + rule.toString());
		release();
		return noOfRowsUpdated != -1;

	}

	/**
	 * Builds a Rule for every row in table order; an empty table yields null rather than an empty
	 * list.
	 */
	public static List getAllRules(Context context) {
		ensureOpen(context);
		Rule rule = null;
		List rulesList = null;
		Cursor cursor = database.query("rules", columns,
				null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			rule = new Rule();
			rule.setCampaign(cursor.getString(cursor
					.getColumnIndex("campaign")));
			rule.setDelayHour((cursor.getInt(cursor
					.getColumnIndex("delayHour"))));
			rule.setDelayDay((cursor.getInt(cursor
					.getColumnIndex("delayDay"))));
			rule.setDelayType(cursor.getString(cursor
					.getColumnIndex("delayType")));
			rule.setZoneId(cursor.getInt(cursor
					.getColumnIndex("zoneId")));
			rule.setAdType(cursor.getString(cursor
					.getColumnIndex("adType")));
			rule.setThresholdType(cursor.getString(cursor
					.getColumnIndex("thresholdType")));
			rule.setThresholdValue(cursor.getLong(cursor
					.getColumnIndex("thresholdValue")));
			rule.setEventName(cursor.getString(cursor
					.getColumnIndex("event")));
			rule.setExecuted(cursor.getInt(cursor
					.getColumnIndex("isExecuted")) > 0);
			if (rulesList == null) {
				rulesList = new ArrayList();
			}
			rulesList.add(rule);
			cursor.moveToNext();
		}
		cursor.close();
		release();
		return rulesList;
	}

	/**
	 * Does nothing for a null rule or a null or empty campaign; otherwise deletes all rows with
	 * that exact campaign and logs how many were removed.
	 */
	public static void deleteRule(Context context, Rule rule) {
		if (rule == null) {
			return;
		}

		String id = rule.getCampaign();

		if (id == null || id.equalsIgnoreCase("")) {
			return;
		}
		ensureOpen(context);
		String ruleId[] = { id };
		int count = database.delete("rules",
				"campaign=?", ruleId);
		release();
		Log.v("Removed Rule", count + "");
	}
	
	/**
	 * True when the helper's insert returned a row id other than -1.
	 */
	public static boolean insertRule(Context context, Rule rule) {
		ensureOpen(context);
		long rowId = HappAdSqliteOpenHelper.insertRule(database, rule);
		release();
		return rowId != -1;
	}
}
