/*
 * Draws answer cells exactly as the choice grid does, then turns the text red in any cell whose
 * position is in tipPositionList.
 */
package com.cyterex.crazychina.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The answer cells; a character placed by the tip tool shows in its own colour.
 */
public class MyImgAsGrideViewAdapter extends MyImgQsGrideViewAdapter {

	/**
	 * Stored by reference, so positions the caller adds later are coloured on the next getView.
	 */
	private ArrayList<Integer> tipPositionList;

	public MyImgAsGrideViewAdapter(Context c, String name[], ArrayList<Integer> tipPositionList) {
		super(c, name);
		this.tipPositionList = tipPositionList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = super.getView(position, convertView, parent);
		// The parent inflates a fresh item on every call, so a cell not in the list keeps the
		// layout's default colour.
		if (tipPositionList.contains(position)) {
			((TextView) ((ViewGroup) item).getChildAt(0)).setTextColor(Color.RED);
		}
		return item;
	}
}
