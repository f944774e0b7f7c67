/*
 * One week's entry of the parsed schedule: its week number, ad id, notification text and the list
 * of Schedule items unlocked that week.
 */
package com.quaretec.marvel.unlock;

import java.util.ArrayList;

public class UnlockScheduler$WeeklyItems {

        public int week;
        public int adId;
        public String notifText;
        public ArrayList itemsForWeek;

        @Override
        public String toString() {
            return "WeeklyItems [week=" + week + ", adId=" + adId
                    + ", itemsForTheWeek=" + itemsForWeek
                    + "]";
        }


    }
