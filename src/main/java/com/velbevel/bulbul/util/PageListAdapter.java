/*
 * Adapts a list of JSONObject pages for a Gallery. The count, items and ids come from the list,
 * and each id is its position. Each view is a new, empty 50×50 ImageView that takes no data from
 * its JSON object.
 */
package com.velbevel.bulbul.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageListAdapter extends BaseAdapter{

	private ArrayList<JSONObject> pageObjects;
	private Activity context;
	
	public PageListAdapter(Activity activity, ArrayList<JSONObject> pageObjects) {
		this.context = activity;
		this.pageObjects = pageObjects;
	}
	
	@Override
	public int getCount() {
		return pageObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return pageObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(context);
		// Gallery.LayoutParams takes pixels, so the size doesn't scale with screen density.
		Gallery.LayoutParams params = new Gallery.LayoutParams(50, 50);
		image.setLayoutParams(params);
		return image;
	}

}
