/*
 * Feeds a wheel widget its items from a list of strings, one item per index, using the
 * item_birth_year row layout.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zallelin.nologin.R;
import com.zallelin.nologin.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class WheelAdapter extends AbstractWheelTextAdapter {
    ArrayList<String> list;
	public WheelAdapter(Context context,ArrayList<String> list,int currentIndex,int itemsVisible,int labelIndex) {
		super(context, R.layout.item_birth_year,0,currentIndex,itemsVisible,labelIndex);
		this.list=list;
		this.currentIndex=currentIndex;
		
		setItemTextResource(R.id.tempValue);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {

		return super.getItem(index, cachedView, parent);
	}

	@Override
	public int getItemsCount() {
		// The count is read from the list on every call.
		return list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		// Concatenating with an empty string turns each entry into its text form, so a null entry
		// shows as "null".
		return ""+list.get(index);
	}

}
