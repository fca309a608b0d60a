/*
 * Map image that reports its own clicks. It registers itself as its click listener and sends a
 * broadcast with action GlobalValue.ImageViewForBroadcast, carrying the public id field.
 */
package com.cyterex.crazychina.homepage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A map or pop image: a click broadcasts GlobalValue.ImageViewForBroadcast with its id.
 */
public class MyImageView extends ImageView implements View.OnClickListener {
	/**
	 * Set by the owner. If it is never set, the broadcast carries 0.
	 */
	public int id;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(GlobalValue.ImageViewForBroadcast);
		intent.putExtra("id", id);
		getContext().sendBroadcast(intent);
	}
}
