/* Stand-in for WeChat's SDK: WeChat is not here. */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject {
	public String imageUrl;
	public Bitmap bitmap;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
