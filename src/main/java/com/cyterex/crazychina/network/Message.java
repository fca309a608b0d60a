/*
 * Wraps a JSONObject used as the body of a request or reply. A request is built with putJSONObject
 * and putCommonMsgInfo and then sent as getJSONString. A parsed reply is read field by field with
 * getJSONObject.
 */
package com.cyterex.crazychina.network;

import android.content.Context;

import com.cyterex.crazychina.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON message to or from the game server. Text that is not JSON gives an empty message.
 */
public class Message {
	private JSONObject json;

	public Message() {
		json = new JSONObject();
	}

	public Message(String data) {
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			// Falls back to an empty object, so reading a bad reply gives null values instead of
			// throwing.
			json = new JSONObject();
		}
	}

	public void putJSONObject(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// A failed put is only printed, and the message goes on without that key.
			e.printStackTrace();
		}
	}

	// 每个请求都带上设备信息
	public void putCommonMsgInfo(Context context) {
		Global global = Global.getInstance();
		putJSONObject("interfaceApi", global.getInterfaceApi());
		putJSONObject("dev", global.getDEV());
		putJSONObject("resolution", global.getRESOLUTION());
		putJSONObject("mac", global.getMAC());
		putJSONObject("udid", global.getUDID());
		putJSONObject("version", global.getVERSION());
		putJSONObject("androidApiVersion", global.getANDROID_API_VERSION());
	}

	public String getJSONString() {
		return json.toString();
	}

	public Object getJSONObject(String key) {
		// opt returns null for a missing key rather than throwing, so callers must expect null.
		return json.opt(key);
	}
}
