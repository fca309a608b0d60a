/*
 * Decodes a drawable resource into a Bitmap and turns an OutOfMemoryError into a null result,
 * which callers must check.
 */
package com.cyterex.crazychina.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFactoryUtil {

	// 解码资源图片，内存不足时返回null
	public static Bitmap getDecodeBitmap(Context context, int resId) {
		try {
			return BitmapFactory.decodeResource(context.getResources(), resId);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
