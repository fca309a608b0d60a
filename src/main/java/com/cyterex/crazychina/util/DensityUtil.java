/*
 * Converts dp to pixels by the screen density, rounding to the nearest pixel. For example, 10 dp
 * at density 1.5 gives 15.5, which becomes 15.
 */
package com.cyterex.crazychina.util;

import android.content.Context;

public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
