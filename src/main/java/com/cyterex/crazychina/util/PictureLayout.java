package com.cyterex.crazychina.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The puzzle board: one horizontal row for each images[i], holding images[i][0..] in order.
 */
public class PictureLayout extends LinearLayout {

	public PictureLayout(Context context, ImageView[][] images) {
		super(context);
		for (int i = 0; i < images.length; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < images[i].length; j++) {
				row.addView(images[i][j]);
			}
			addView(row);
		}
	}
}
