/*
 * One unlockable item from a week's list, parsed from JSON by fromJson and written back out by
 * toJson for the unlock alarm's extras.
 */
package com.quaretec.marvel.unlock;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockScheduler$Schedule {
        public int itemId;
        public String itemType;
        public String characterName;
        public int itemCount;

        @Override
        public String toString() {
            return "Schedule [id=" + itemId + ", itemType=" + itemType
                    + ", characterName=" + characterName + ", itemNumber="
                    + itemCount + "]";
        }


        /**
         * Reads id (a string parsed to int), itemType and charName, and sets itemCount to 0 when
         * it is missing. A JSONException stops reading at the failing key and leaves later fields
         * at their defaults, and the partly filled object is still returned.
         */
        static UnlockScheduler$Schedule fromJson(JSONObject obj) {


            UnlockScheduler$Schedule s = new UnlockScheduler$Schedule();

            System.out.println(obj.toString());
            try {
                s.itemId = Integer.parseInt(obj.getString("id"));
                s.itemType = obj.getString("itemType");
                s.characterName = obj.getString("charName");
                s.itemCount = obj.has("itemCount") ? obj.getInt("itemCount") : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return s;
        }


        /**
         * Writes itemType, charName and itemCount, but not itemId.
         */
        public String toJson() {

            return "{"
                    + "\"itemType\":" + itemType
                    + ", \"charName\":" + characterName
                    + ",\"itemCount\":" + itemCount
                    + "}";


        }

    }
