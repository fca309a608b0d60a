/*
 * Turns a topic JSON string into RegionInfo objects, and shuffles the characters of a string.
 * getAllTopicList parses the text, getClassObjArrayFromJson walks the RegionInfoList array, and
 * JSONUtils.fromJson maps each element to the class. Parse failures are printed and end in a null
 * list.
 */
package com.cyterex.crazychina.network;

import com.cyterex.crazychina.entity.RegionInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicManager {
    static String TAG = "NetworkManager";

    private static TopicManager instance = new TopicManager();

    public static void main(String[] args) {
    }

    public static TopicManager getInstance() {
        if (instance == null) {
            instance = new TopicManager();
        }
        return instance;
    }


    public static List<String> getStringList(String choose) {
        List<String> list = new LinkedList<String>();
        // Makes one entry per UTF-16 char, e.g. "ABC" gives [A, B, C]; an empty string gives an
        // empty list.
        for (int n = 0; n < choose.length(); n++) {
            list.add(choose.substring(n, n + 1));
        }
        return list;
    }


    public static String getRandomChoose(String choose) {
        List<String> list = getStringList(choose);
        // Each pass takes a random one of the first n entries, which are still unmoved, and moves
        // it to the end, so after all passes every entry has moved once in random order. The
        // result is List.toString text, e.g. "[C, A, B]", brackets and commas included.
        for (int n = choose.length(); n >= 1; n--) {
            int r = new Random().nextInt(n);
            String s = list.remove(r);
            list.add(s);
        }
        return list.toString();
    }


    public List<RegionInfo> getAllTopicList(String topicJson) {

        JSONObject jsonObj = null;
        try {
            // An empty string skips parsing, leaving jsonObj null so the method returns null.
            if (!topicJson.equals("")) {
                jsonObj = new JSONObject(topicJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<RegionInfo> rlist = getClassObjArrayFromJson(jsonObj, "RegionInfoList", RegionInfo.class);

        return rlist;
    }

    public <T> List<T> getClassObjArrayFromJson(JSONObject jsonObj, String key, Class<T> clazz) {

        List<T> list = new ArrayList<T>();

        try {
            if (jsonObj != null) {
                // A missing key or a value that isn't an array throws JSONException and the method
                // returns null; an empty array returns an empty list.
                String jsonStr = jsonObj.getString(key);
                JSONArray jsonArray = new JSONArray(jsonStr);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    T temp = getClassObjFromJson(jsonArray.getString(i), clazz);

                    list.add(temp);
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T> T getClassObjFromJson(String json, Class<T> clazz) {

        return JSONUtils.fromJson(json, clazz);
    }

}
