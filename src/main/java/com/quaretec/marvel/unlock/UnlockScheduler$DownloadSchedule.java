/*
 * Background task that fetches the unlock schedule JSON and applies it, either as the first-week
 * trial set or as the weekly unlock plan. It first asks the schedule service for a file URL for
 * this package name. If that URL matches the last one stored in UnlockScheduler's preferences and
 * a cached JSON exists, it reuses that JSON. Otherwise it downloads the file, caches the URL and
 * the decoded JSON, and applies the result.
 */
package com.quaretec.marvel.unlock;

import android.content.Context;
import android.os.AsyncTask;

import com.syvavo.ads.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class UnlockScheduler$DownloadSchedule extends AsyncTask {

        @Override
        protected Void doInBackground(Object... params) {
            // Expects params as (Context, Long server time in milliseconds, Boolean or null
            // first-week flag); a null third entry means a regular schedule apply.
            Context context = (Context) params[0];
            long serverTime = (Long) params[1];

            boolean firstWeekUnlock = false;

            if (params[2] != null)
                firstWeekUnlock = (Boolean) params[2];

            String appScheduleUrl = String.format("http://schedule-api.example/feed/get-schedule-file/?packageName=%s", context.getPackageName());
            String response = NetworkUtil.postRequest(appScheduleUrl, "");

            if (response == null || response.equalsIgnoreCase("") || response.equalsIgnoreCase("invalid_request")) {

                return null;
            }

            String fileUrl = response;

            // Only a whitespace-free URL ending in .json, in any letter case, is accepted; for
            // example, a URL ending in .txt stops the task here.
            if (fileUrl.matches("([^\\s]+(\\.(?i)(json))$)") == false) {
                return null;
            }

            // Same URL as last time: the stored JSON is applied without downloading. If that cache
            // is empty, control falls through to a fresh download.
            if (fileUrl.equalsIgnoreCase(UnlockScheduler.getPrefs(context).getString(UnlockScheduler.lastFileUrlKey, ""))) {
                String schedule = UnlockScheduler.getPrefs(context).getString(UnlockScheduler.lastJsonKey, "");
                try {

                    schedule = URLDecoder.decode(schedule, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!schedule.equalsIgnoreCase("")) {

                    if (firstWeekUnlock) {
                        UnlockScheduler.applyFirstWeekUnlock(context, schedule);

                    } else
                        UnlockScheduler.applySchedule(context, schedule, serverTime);


                    return null;


                }

            }

            // Downloads the schedule file itself; a null or empty body leaves both cache keys
            // untouched and applies nothing.
            response = NetworkUtil.postRequest(fileUrl, "");


            if (response != null && !response.equalsIgnoreCase("")) {


                // Caching the URL and the decoded JSON lets the next run with the same URL skip
                // the download.
                UnlockScheduler.getPrefs(context).edit().putString(UnlockScheduler.lastFileUrlKey, fileUrl).commit();

                try {
                    response = URLDecoder.decode(response, "UTF-8");

                    UnlockScheduler.getPrefs(context).edit().putString(UnlockScheduler.lastJsonKey, response).commit();

                    if (firstWeekUnlock) {
                        UnlockScheduler.applyFirstWeekUnlock(context, response);

                    } else
                        UnlockScheduler.applySchedule(context, response, serverTime);


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            }
            return null;
        }


    }
