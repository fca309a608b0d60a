package com.cyterex.crazychina.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterex.crazychina.R;

import java.util.ArrayList;

/**
 * The answer cells; a character placed by the tip tool shows in its own colour.
 */
public class MyImgAsGrideViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String name[];
	private ArrayList<Integer> tipPositionList;

	public MyImgAsGrideViewAdapter(Context c, String name[], ArrayList<Integer> tipPositionList) {
		this.inflater = LayoutInflater.from(c);
		this.name = name;
		this.tipPositionList = tipPositionList;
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
		View item = inflater.inflate(R.layout.imggame_answer_gridview_item, null);
		TextView tv = (TextView) item.findViewById(R.id.imggame_answer_gridview_item_text);
		tv.setText(name[position]);
		if (tipPositionList.contains(position)) {
			tv.setTextColor(Color.RED);
		}
		return item;
	}
}
