/*
 * Stand-in for WeChat's SDK: WeChat is not here. sendReq logs what it was asked to share and no
 * answer comes back by itself; handleIntent reads WeChat's answer from the int extra ERR_CODE, so a
 * run plays WeChat's part by starting the app's WXEntryActivity with that extra.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
	public static final String ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SendMessageToWX.Req r = (SendMessageToWX.Req) req;
				WXImageObject image = r.message.mediaObject;
				Log.i("WXAPI", "sendReq scene=" + r.scene + " transaction=" + r.transaction
						+ (image.imageUrl != null ? " url=" + image.imageUrl
								: " picture=" + image.bitmap.getWidth() + "x" + image.bitmap.getHeight())
						+ " thumb=" + r.message.thumbData.length);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
