package com.cyterex.crazychina.util;

public class TransObject {

	// Numbers and numeric text give their int; anything else, null included, throws.
	public static int getInt(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		return Integer.parseInt(String.valueOf(obj));
	}
}
