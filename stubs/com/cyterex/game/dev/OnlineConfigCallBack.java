/* Stand-in for the ad service's SDK: the online config's answer. */
package com.cyterex.game.dev;

public interface OnlineConfigCallBack {
	void onGetOnlineConfigSuccessful(String key, String value);

	void onGetOnlineConfigFailed(String key);
}
