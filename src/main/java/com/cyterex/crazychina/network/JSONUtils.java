/*
 * Parses JSON text into an instance of clazz, using a new Gson for each call.
 */
package com.cyterex.crazychina.network;

import com.google.gson.Gson;

public class JSONUtils {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
