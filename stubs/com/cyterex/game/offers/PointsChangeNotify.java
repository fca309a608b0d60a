/* Stand-in for the ad service's SDK: told when the points balance changes. */
package com.cyterex.game.offers;

public interface PointsChangeNotify {
	void onPointBalanceChange(int pointsBalance);
}
