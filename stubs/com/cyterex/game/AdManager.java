/*
 * Stand-in for the ad service's SDK: there is no ad server here. The online config answers
 * failed unless a test's own call has set a value for the key.
 */
package com.cyterex.game;

import android.content.Context;

import com.cyterex.game.dev.OnlineConfigCallBack;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
	private static AdManager instance;
	private static final Map<String, String> onlineConfig = new HashMap<String, String>();

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/** For a test's own call: the value the online config answers for key (null clears it). */
	public static void setOnlineConfig(String key, String value) {
		if (value == null) {
			onlineConfig.remove(key);
		} else {
			onlineConfig.put(key, value);
		}
	}

	public void init(String appId, String appSecret, boolean isTestModel) {
	}

	public void asyncGetOnlineConfig(String key, OnlineConfigCallBack callBack) {
		if (onlineConfig.containsKey(key)) {
			callBack.onGetOnlineConfigSuccessful(key, onlineConfig.get(key));
		} else {
			callBack.onGetOnlineConfigFailed(key);
		}
	}
}
