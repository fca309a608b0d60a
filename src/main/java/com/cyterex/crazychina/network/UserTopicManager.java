/*
 * Keeps a player's quiz progress in the private "data" SharedPreferences. Answered and shared
 * topic ids are appended to '#'-joined strings under "topicList" and "shareTopicList", and
 * membership checks search that text for the id. Each checkpoint's progress is stored as an int
 * under a key built from its id. The count of answered ids becomes a percentage out of 405.
 * Callers reach one shared instance through getInstance.
 */
package com.cyterex.crazychina.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

public class UserTopicManager {
	static String TAG = "UserCoinsManager";

	private static UserTopicManager instance = new UserTopicManager();

	public static void main(String[] args) {

	}

	public static UserTopicManager getInstance() {
		if (instance == null)
			instance = new UserTopicManager();
		return instance;
	}


	public UserTopicManager() {

	}

	public boolean isTopicHadAnswer(Context context, String topicid) {
	    String topicList = getSharedPreferenceStr(context, "topicList");
	    // Appends always put "#" before each id, so adding "#" at the end bounds every id on both
	    // sides: "#3#12#" contains "#12#" but not "#1#".
	    return (topicList + "#").contains("#" + topicid + "#");
	}
	
	public int getAnswerSchedule(Context context, int cpid) {
	    SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	    String cpstr = "cpid"+String.valueOf(cpid);
	    // The key is "cpid" plus the number, e.g. "cpid7"; it defaults to 1 when nothing is stored
	    // yet.
	    int cpschedule = sp.getInt(cpstr, 1);
	    return cpschedule;
	}
	
	public void addAnswerSchedule(Context context, int cpid, int cpschedule) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String cpstr = "cpid"+String.valueOf(cpid);
        SharedPreferences.Editor et = sp.edit();
        // Replaces any earlier value for this checkpoint; commit writes synchronously before
        // returning.
        et.putInt(cpstr, cpschedule);
        et.commit();
	}

	public void addAnswerTopic(Context context, int cpid, String topicid) {
	    // The same id can be appended more than once, because nothing checks for it.
	    addSharedPreferenceStr(context, "topicList", topicid);
	}
	
	/**
	 * 取得用户击败中国人信息的百分比
	 * @param context
	 * @return String
	 */
	public String getUserDefeatInfo(Context context) {
		String[] topicList = getSharedPreference(context, "topicList");
		String defeatUserStr = "0.0%";
		if (topicList != null) {
		    int questNum = 405;
		    // 存储的字符串以"#"开头，第一个元素为空
	        double defeatPercent = (double)(topicList.length-1)/questNum*100;
	        BigDecimal defeatP1 = new BigDecimal(defeatPercent);  
	        // Ceiling at two decimals turns 0.4938 into 0.5, giving "0.5%"; duplicate ids can push
	        // the count past 405, hence the cap.
	        defeatPercent = defeatP1.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
	        if (defeatPercent > 100) {
	            defeatPercent = 100;
	        }
	        defeatUserStr = String.valueOf(defeatPercent)+"%";
		}
		return defeatUserStr;
	}
	
	public boolean isTopicHadShare(Context context, String topicid) {
	    String topicList = getSharedPreferenceStr(context, "shareTopicList");
	    return (topicList + "#").contains("#" + topicid + "#");
	}
	
    public void shareAnswerTopic(Context context, String topicid) {
        addSharedPreferenceStr(context, "shareTopicList", topicid);
    }
    
	public String[] getSharedPreference(Context context, String key) {
	    String regularEx = "#";
	    SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	    String str = sp.getString(key, "");
	    String[] values;
	    // A missing key reads as "", which yields null, so getUserDefeatInfo keeps "0.0%".
	    if (str.equals("")) {
	        values = null;
	    } else {
	        // split drops trailing empty pieces but keeps the leading "" from the first "#".
	        values = str.split(regularEx);
	    }
	    return values;
	}
	
	public String getSharedPreferenceStr(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String str = sp.getString(key, "");
        return str;
	}
	
	public void addSharedPreferenceStr(Context context, String key, String value) {
        String regularEx = "#";
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String old_str = getSharedPreferenceStr(context, key);
        SharedPreferences.Editor et = sp.edit();
        // Each call yields "old#value", so the stored text grows as "#a#b#c".
        et.putString(key,old_str+regularEx+value);
        et.commit();
	}

	public void setSharedPreference(Context context, String key, String[] values) {
        String regularEx = "#";
	    String str = "";
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A null or empty array leaves the stored value untouched. Otherwise ids are written with
        // a trailing "#" ("a#b#"), so splitting gives no leading empty element.
        if (values !=null && values.length > 0 ) {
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
