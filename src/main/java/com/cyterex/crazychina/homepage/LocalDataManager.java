/*
 * Reads and writes app settings in the private SharedPreferences file "LocalData" through one
 * shared instance. Every accessor fetches that file again from the context it is given and stores
 * it in the static preferences field, so getters and setters work without a prior init, and each
 * write is committed synchronously with commit(). init is the reset step: it overwrites the
 * numbered flags, the sound setting and both level values, so calling it later wipes saved
 * progress.
 */
package com.cyterex.crazychina.homepage;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalDataManager {
	static String TAG = "LocalDataManager";
	private static LocalDataManager instance = new LocalDataManager();
	static SharedPreferences preferences;

	public static void main(String[] args) {

	}

	public static LocalDataManager getInstance() {
		if (instance == null) {
			instance = new LocalDataManager();
		}
		return instance;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		// Writes keys "0" through "32" as false, one commit per key; key "33" gets no entry and
		// still reads false through getBoolean's default.
		for (int i = 0; i < 33; i++) {
			preferences.edit().putBoolean(i + "", false).commit();
		}
		preferences.edit().putBoolean("Sound_On", true).commit();
		preferences.edit().putInt("currentLevel", -1).commit();
		preferences.edit().putInt("lastLevel", -1).commit();
	}

	public int getInt(Context context, String key) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		// -1 is returned for a key never written, the same value init stores for currentLevel and
		// lastLevel.
		int flag = preferences.getInt(key, -1);
		return flag;
	}

	public void setInt(Context context, String key, int mInt) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		preferences.edit().putInt(key, mInt).commit();
	}

	public void setBoolean(Context context, String key, boolean state) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean(key, state).commit();
	}

	public boolean getBoolean(Context context, String key) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		boolean flag = preferences.getBoolean(key, false);
		return flag;
	}

	public boolean getFirst(Context context) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reads as a first launch until setFirst(false) is
		// stored.
		boolean flag = preferences.getBoolean("First", true);
		return flag;
	}

	public void setFirst(Context context, boolean state) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean("First", state).commit();
	}

	public int getIfNewUser(Context context) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		int flag = preferences.getInt("userType", -1);
		return flag;
	}

	public void setIfNewUser(Context context, int state) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		preferences.edit().putInt("userType", state).commit();
	}

	public void setPintuFirst(Context context, boolean state) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean("PintuFirst", state).commit();
	}

	public boolean getPintuFirst(Context context) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		boolean flag = preferences.getBoolean("PintuFirst", true);
		return flag;
	}

	public boolean getSoundState(Context context) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		// Defaults to true, matching the value init writes, so sound reads as on even before init
		// runs.
		boolean state = preferences.getBoolean("Sound_On", true);
		return state;
	}

	public void setSoundState(Context context, boolean state) {
		preferences = context.getSharedPreferences("LocalData",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean("Sound_On", state).commit();
	}
	
	

}
