/*
 * Records which cpid values have been passed as one '#'-joined string under "cpList" in the
 * private "data" SharedPreferences file, through a shared instance. addCPPass checks isCPHadPass
 * first so an id is appended only once, and isCPHadPass splits the stored string and compares each
 * piece exactly. Ids must not contain '#', or they split into separate pieces.
 */
package com.cyterex.crazychina.network;

import android.content.Context;
import android.content.SharedPreferences;

public class UserCPManager {
    static String TAG = "UserCPManager";

    private static UserCPManager instance = new UserCPManager();

    public static void main(String[] args) {

    }

    public static UserCPManager getInstance() {
        if (instance == null) {
            instance = new UserCPManager();
        }
        return instance;
    }

    public boolean isCPHadPass(Context context, String cpid) {
        String[] topicList = getSharedPreference(context, "cpList");
        if (topicList != null) {
            for (String item : topicList) {
                if (item.equals(cpid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addCPPass(Context context, String cpid) {
        if (!isCPHadPass(context, cpid)) {
            addSharedPreferenceStr(context, "cpList", cpid);
        }
    }


    public String[] getSharedPreference(Context context, String key) {
        String regularEx = "#";
        String[] str = null;
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String values = sp.getString(key, "");
        if (values.equals("")) {
            str = null;
        } else {
            // "#" is a regex with no special meaning; leading empty pieces are kept and trailing
            // ones dropped, e.g. "#5#7" gives ["", "5", "7"].
            str = values.split(regularEx);
        }
        return str;
    }

    public String getSharedPreferenceStr(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String values = sp.getString(key, "");

        return values;
    }

    public void addSharedPreferenceStr(Context context, String key, String values) {
        String regularEx = "#";
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String old_str = getSharedPreferenceStr(context, key);
        SharedPreferences.Editor et = sp.edit();
        // Always puts '#' before the new value, so appending 5 then 7 to an empty entry stores
        // "#5#7".
        et.putString(key, old_str + regularEx + values);
        et.commit();
    }

    public void setSharedPreference(Context context, String key, String[] values) {
        String regularEx = "#";
        String str = "";
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A null or empty array writes nothing and leaves the old value; otherwise each value is
        // followed by '#', e.g. {5, 7} stores "5#7#".
        if (values != null && values.length > 0) {
            for (String value : values) {
                str += value;
                str += regularEx;
            }
            SharedPreferences.Editor et = sp.edit();
            et.putString(key, str);
            et.commit();
        }
    }

}
