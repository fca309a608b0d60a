/* Stand-in for the ad service's SDK: there is no offers wall here; it only logs. */
package com.cyterex.game.offers;

import android.content.Context;
import android.util.Log;

public class OffersManager {
	private static OffersManager instance;

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			instance = new OffersManager();
		}
		return instance;
	}

	public void onAppLaunch() {
	}

	public void showOffersWall() {
		Log.i("OffersManager", "showOffersWall");
	}
}
