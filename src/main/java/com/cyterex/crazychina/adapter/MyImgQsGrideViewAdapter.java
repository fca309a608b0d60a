/*
 * Adapter for the character grids, with one cell per entry of name showing that string. The entry
 * "-1" is drawn as an empty cell with no background. getItem and getItemId both return the
 * position, so callers work with indices into name.
 */
package com.cyterex.crazychina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterex.crazychina.R;

/**
 * The choices: one cell a character; "-1" is a choice already taken and shows nothing.
 */
public class MyImgQsGrideViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference, so changes the caller makes to the array show the next time cells are
	 * drawn.
	 */
	private String name[];

	public MyImgQsGrideViewAdapter(Context c, String name[]) {
		this.inflater = LayoutInflater.from(c);
		this.name = name;
	}

	@Override
	public int getCount() {
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new item on every call and never reuses convertView, so text, background and
		// colour from another cell cannot carry over.
		View item = inflater.inflate(R.layout.imggame_answer_gridview_item, null);
		TextView tv = (TextView) item.findViewById(R.id.imggame_answer_gridview_item_text);
		// The constant is compared first, so a null entry does not throw at this check.
		if ("-1".equals(name[position])) {
			tv.setText("");
			tv.setBackgroundDrawable(null);
		} else {
			tv.setText(name[position]);
		}
		return item;
	}
}
