/*
 * Receives WeChat's callback intent. onCreate hands the intent to the WeChat API, which then calls
 * onReq or onResp. A response is broadcast with its errCode under
 * Global.ACTION_RESPONSE_SHARE_TO_WEIXIN. Both callbacks finish the activity, so it shows nothing
 * of its own.
 */
package com.cyterex.crazychina.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyterex.crazychina.util.Global;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat calls back here; the answer goes on to the game as a broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Global.APPID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(Global.ACTION_RESPONSE_SHARE_TO_WEIXIN);
		// Only the error code travels in the broadcast. The tests use 0 for success and -2 for a
		// cancelled share.
		intent.putExtra(Global.EXTRA_DATA_RESPONSE_SHARE_TO_WEIXIN, resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
