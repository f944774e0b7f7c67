/*
 * Background task that fetches the current server timestamp and passes it to every registered
 * listener. It keeps UpdateTimeUtil.syncing raised from start to finish, so registerListener
 * starts no second fetch meanwhile.
 */
package com.quaretec.marvel.unlock;

import android.content.Context;
import android.os.AsyncTask;

import com.syvavo.ads.util.NetworkUtil;

import java.util.Date;

public class UpdateTimeUtil$UpdateTimeTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateTimeUtil.syncing = true;


        }

        @Override
        protected Void doInBackground(Object... params) {
            Context context = (Context) params[0];

            String response = NetworkUtil.postRequest("http://schedule-api.example/feed/get-current-timestamp", "");


            // A failed or empty response notifies no one; listeners stay registered until a later
            // fetch succeeds.
            if (response != null && !response.equalsIgnoreCase("")) {

                // Listeners run here on the background thread and receive the response untrimmed.
                UpdateTimeUtil.notifyListeners(context, response);

                try {
                    System.out.println(new Date(Long.parseLong(response.trim()) * 1000).toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            finishSync((Void) result);
        }


        protected void finishSync(Void result) {
            super.onPostExecute(result);
            // syncing drops only in this main-thread post-execute step, after the listeners have
            // run.
            UpdateTimeUtil.syncing = false;
        }


    }
