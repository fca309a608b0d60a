/*
 * Stand-in for the ad service's SDK: keeps a points balance that starts at 0. Only a test's own
 * call (awardPoints) adds points, and it notifies the registered PointsChangeNotify.
 */
package com.cyterex.game.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PointsManager {
	private static PointsManager instance;
	private final List<PointsChangeNotify> notifies = new ArrayList<PointsChangeNotify>();
	private int balance = 0;

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PointsManager();
		}
		return instance;
	}

	public void registerNotify(PointsChangeNotify notify) {
		notifies.add(notify);
	}

	public void unRegisterNotify(PointsChangeNotify notify) {
		notifies.remove(notify);
	}

	public int queryPoints() {
		return balance;
	}

	public boolean spendPoints(int points) {
		if (points > balance) {
			return false;
		}
		balance -= points;
		return true;
	}

	public void awardPoints(int points) {
		balance += points;
		for (PointsChangeNotify notify : new ArrayList<PointsChangeNotify>(notifies)) {
			notify.onPointBalanceChange(balance);
		}
	}
}
