/*
 * Keeps the weekly unlock plan. It stores server time, downloads and parses the schedule, unlocks
 * every week's items up to the stored week counter, and sets an alarm for the next week. Server
 * time comes through UpdateTimeUtil to storeServerTime, which starts
 * UnlockScheduler$DownloadSchedule; that task then calls applySchedule or applyFirstWeekUnlock.
 * Parsed weeks live in the static weeklyItems list, which those methods share with
 * getPendingWeeks, while values that must outlive the process sit in unlock_schedule_prefs.
 */
package com.quaretec.marvel.unlock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockScheduler {


    /**
     * Preference keys for the last schedule file URL and its JSON, shared with the download task
     * so a repeated URL skips the download.
     */
    static String lastFileUrlKey = "last_schedule_file_url";
    static String lastJsonKey = "last_schedule_json";
    protected static int unlockWeek = 0;
    /**
     * Largest number of weeks getPendingWeeks returns at once.
     */
    private static int batchSize = 2;

    public static SharedPreferences getPrefs(Context context) {

        return context.getSharedPreferences("unlock_schedule_prefs", Context.MODE_PRIVATE);
    }


    public static void setSubscriptionStartTime(Context context, long subTime) {

        getPrefs(context).edit().putLong("subscription_start_time", subTime).commit();


    }


    public static long getSubscriptionStartTime(Context context) {


        return getPrefs(context).getLong("subscription_start_time", -1);


    }

    /**
     * Moves the week counter forward by one, then refetches server time, which downloads and
     * re-applies the schedule for the new week.
     */
    public static void advanceWeek(Context context) {

        int weeksPassed = getWeeksPassed(context);
        saveWeeksPassed(context, weeksPassed + 1);

        requestServerTime(context);

    }

    public static void requestServerTime(Context context) {

        UpdateTimeUtil.registerListener(context, new UnlockScheduler$1());

    }

    public static void storeServerTime(Context context, String timestamp) {

        // The timestamp is in seconds, so multiplying by 1000 gives milliseconds; for example,
        // "120" becomes 120000. Non-numeric text throws NumberFormatException.
        long serverTime = Long.parseLong(timestamp) * 1000;

        // elapsedRealtime counts from boot, so time_diff is server time minus uptime, not minus
        // wall-clock time.
        long localTime = SystemClock.elapsedRealtime();


        getPrefs(context).edit().putLong("server_time", serverTime)
                .putLong("local_time", localTime)
                .putLong("time_diff", (serverTime - localTime)).commit();

        // false selects the regular schedule apply rather than the first-week path.
        new UnlockScheduler$DownloadSchedule().execute(context, serverTime, false);

    }

    /**
     * Parses the JSON into weeklyItems, unlocks the weeks already reached, then sets the next-week
     * alarm. The counter defaults to 0, so the check skips the alarm only when a negative counter
     * is stored.
     */
    public static void applySchedule(Context context, String json, long serverTime) {


        parseSchedule(context, json);


        unlockItemsForWeeks(context);
        int weeksPassed = getWeeksPassed(context);
        if (weeksPassed >= 0)
            scheduleNextUnlockAlarm(context, serverTime);


    }

    /**
     * Unlocks items for list positions 0 through the stored week counter; for example, a counter
     * of 2 covers entries 0, 1 and 2. Entries are chosen by position in the list, not by their
     * week field.
     */
    private static void unlockItemsForWeeks(Context context) {


        long subTime = getSubscriptionStartTime(context);
        // Nothing is unlocked until a subscription start time is stored; the default is -1.
        if (subTime <= 0) {
            return;
        }

        long serverTime = getPrefs(context).getLong("server_time", 0);
        Calendar subCal = Calendar.getInstance();
        subCal.setTimeInMillis(subTime);


        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(serverTime);

        int weeksPassed = getWeeksPassed(context);
        if (weeklyItems != null && weeklyItems.size() > 0) {
            for (int i = 0; i < weeklyItems.size() && weeksPassed >= i; i++) {
                UnlockScheduler$WeeklyItems weekItem = (UnlockScheduler$WeeklyItems) weeklyItems.get(i);

                ArrayList items = weekItem.itemsForWeek;


                String unlockedItems = "";

                if (items != null && items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                        UnlockScheduler$Schedule schedule = (UnlockScheduler$Schedule) items.get(j);


                        // The key is characterName_itemTypeitemCount; for example, hero, suit, 3
                        // gives hero_suit3. UnlockTrial.saveFirstWeekUnlockables builds keys the
                        // same way.
                        String itemKey = String.format("%s_%s", schedule.characterName, schedule.itemType + schedule.itemCount);
                        // Collects each item type once by a substring test, joining the types with
                        // no separator.
                        if (!unlockedItems.contains(schedule.itemType)) {
                            unlockedItems = unlockedItems + schedule.itemType;
                        }

                        // Already unlocked items are skipped, so covering earlier weeks again
                        // repeats no unlock.
                        if (!UnlockController.isItemUnlocked(context, itemKey)) {

                            UnlockController.unlockItem(context, schedule.characterName, schedule.itemType, schedule.itemCount);
                        }

                    }

                    if (!unlockedItems.equalsIgnoreCase("")) {
                        // Called once per week inside the loop, so the last week processed makes
                        // the final call.
                        UnlockController.setLastUnlockedItemTypes(context, unlockedItems);

                    }


                }

            }

        }


    }

    private static void saveWeeksPassed(Context context, int weekNo) {
        getPrefs(context).edit().putInt("last_week_number", weekNo).commit();

        System.out.println("Set Weeks Passed: " + weekNo);

    }


    private static int getWeeksPassed(Context context) {


        return getPrefs(context).getInt("last_week_number", 0);
    }




    /**
     * Arms one alarm for the first pending week. Its items go into the weekly_unlockable extra as
     * a JSON array of toJson strings, together with the week's notification text.
     */
    protected static void scheduleNextUnlockAlarm(Context context, long serverTime) {


        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        Intent unLockIntent = new Intent("com.quaretec.marvel.UNLOCK_SCHEDULE");
        String itemtoUnlock = "";
        JSONArray unlockableItems = new JSONArray();

        List items = getPendingWeeks(context);

        if (items == null || items.size() <= 0) {
            return;
        }


        UnlockScheduler$WeeklyItems nextWeekItem = (UnlockScheduler$WeeklyItems) items.get(0);
        if (nextWeekItem == null) {
            return;
        }

        ArrayList weekItems = nextWeekItem.itemsForWeek;


        if (weekItems != null && weekItems.size() > 0) {

            for (Iterator iterator = weekItems.iterator(); iterator
                    .hasNext(); ) {
                UnlockScheduler$Schedule it = (UnlockScheduler$Schedule) iterator.next();
                String obj = it.toJson();

                unlockableItems.put(obj);
            }

            itemtoUnlock = unlockableItems.toString();


            unLockIntent.putExtra("weekly_unlockable", itemtoUnlock)
                    .putExtra("notification_text", nextWeekItem.notifText);

            // start of the next week, counted in whole weeks from the subscription start
            long weekStartTime = getSubscriptionStartTime(context) + ((getWeeksPassed(context) + 1) * 7L * 24 * 3600 * 1000);

            // Delay until that week starts, measured on server time. For example, start 0 and
            // counter 1 give a start of 14 days, so a server time of 10 days leaves 4 days.
            long timeNeeded = weekStartTime - serverTime;

            boolean showAds = true;

            // A week start already in the past fires at once, with should_show_notif set to false.
            if (timeNeeded < 0) {
                timeNeeded = 0;
                showAds = false;
            }

            unLockIntent.putExtra("should_show_notif", showAds);


            System.out.println("Scheduling next item to unlock >>>" + unlockableItems.toString() + " Time scheduled " + timeNeeded);


            // The delay is added to elapsedRealtime because the alarm uses the boot-relative
            // clock. Request code 1000 with FLAG_UPDATE_CURRENT makes each new call replace the
            // earlier alarm and its extras.
            alarm.set(AlarmManager.ELAPSED_REALTIME,
                    timeNeeded + SystemClock.elapsedRealtime(),
                    PendingIntent.getBroadcast(context, 1000, unLockIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

        }


    }


    /**
     * Parsed schedule held in memory. It is null until a parse succeeds and is lost with the
     * process, in which case getPendingWeeks reparses it from the cached JSON.
     */
    protected static ArrayList weeklyItems;


    /**
     * Rebuilds weeklyItems from a JSON array of week objects, each of which needs week, adId,
     * notifText and itemsToUnlock. An empty string leaves the list as it was. A JSON error partway
     * through stops parsing and keeps the weeks read so far.
     */
    private static void parseSchedule(Context context, String jsonString) {

        if (jsonString == null || jsonString.equalsIgnoreCase("")) {

            return;

        }

        try {
            JSONArray scheduledArray = new JSONArray(jsonString.trim());
            // The list is replaced only after the top-level array parses, so malformed text keeps
            // the old list.
            weeklyItems = new ArrayList();
            for (int i = 0; i < scheduledArray.length(); i++) {


                JSONObject scheduledObj = scheduledArray.getJSONObject(i);


                int weekNo = scheduledObj.getInt("week");
                int adId = scheduledObj.getInt("adId");
                String itemsNotifText = scheduledObj.getString("notifText");

                JSONArray unlockedItems = scheduledObj.getJSONArray("itemsToUnlock");
                // Stays null for a week whose itemsToUnlock array is empty.
                ArrayList itemsForTheWeek = null;


                UnlockScheduler$WeeklyItems weeklyItem = new UnlockScheduler$WeeklyItems();
                for (int j = 0; j < unlockedItems.length(); j++) {

                    if (itemsForTheWeek == null) {
                        itemsForTheWeek = new ArrayList();

                    }

                    UnlockScheduler$Schedule schedule = UnlockScheduler$Schedule.fromJson(unlockedItems.getJSONObject(j));


                    itemsForTheWeek.add(schedule);

                }

                weeklyItem.week = weekNo;
                weeklyItem.itemsForWeek = itemsForTheWeek;
                weeklyItem.adId = adId;
                weeklyItem.notifText = itemsNotifText;
                weeklyItems.add(weeklyItem);

            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {


            e.printStackTrace();
        }


    }


    /**
     * Returns up to batchSize weeks after the stored counter; for example, counter 1 with 5 weeks
     * returns entries 2 and 3. The result is empty when the counter is at or past the last index.
     */
    public static List getPendingWeeks(Context context) {

        List list = new ArrayList();

        int weekPassed = getWeeksPassed(context);

        if (weeklyItems == null) {
            parseSchedule(context, getPrefs(context).getString(lastJsonKey, ""));
        }


        if (weeklyItems != null &&
                weeklyItems.size() > 0 &&
                weekPassed < weeklyItems.size()) {
            weekPassed++;


            while (weekPassed < weeklyItems.size() &&
                    batchSize > list.size()) {
                list.add(weeklyItems.get(weekPassed));
                weekPassed++;
            }
        }

        return list;

    }


    /**
     * Downloads the schedule on the first-week path, where the server time of 0 is not read.
     */
    public static void reloadSchedule(final Context context) {

        new UnlockScheduler$DownloadSchedule().execute(context, (long) 0, true);
    }


    static void applyFirstWeekUnlock(Context context, String jsonString) {
        parseSchedule(context, jsonString);
        // Only the first week's entry is handed on, so the schedule must hold at least one parsed
        // week.
        UnlockScheduler$WeeklyItems items = (UnlockScheduler$WeeklyItems) weeklyItems.get(0);
        UnlockTrial.saveFirstWeekUnlockables(context, items);
    }


}
