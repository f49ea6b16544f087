/*
 * Feeds an expandable help list in which group i shows arrayTitle[i] and has exactly one child
 * showing arrayText[i]. setCheckItem marks one group so its title is drawn black while the rest
 * are grey, and it redraws the list. Both row kinds reuse recycled views through view holders and
 * set the bold typeface from MyApplication once, when a row is inflated.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.service.MyApplication;

public class HelpAdapter extends BaseExpandableListAdapter{
	
	private LayoutInflater inflater;
	/**
	 * -1 matches no group, so no title is highlighted until setCheckItem is called.
	 */
	private int checkedItem=-1;
	private String[] arrayTitle;
	private String[] arrayText;
	
	/**
	 * arrayText needs at least as many entries as arrayTitle, since group i reads text i.
	 */
	public HelpAdapter(Context context,String[] arrayTitle,String[] arrayText) {
		this.arrayText = arrayText;
		this.arrayTitle = arrayTitle;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return arrayTitle.length;
	}

	@Override
	public String getGroup(int groupPosition) {
		return arrayTitle[groupPosition];
	}
	
	public void setCheckItem(int checkItem) {
		this.checkedItem=checkItem;
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// each group has a single child holding the text at the group's index
		return arrayText[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Always 0 here, as each group has a single child.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_helpparent, null);
			holder = new ParentViewHolder();
			holder.tv_parent = (TextView) convertView.findViewById(R.id.tv_item_helpparent);
			// The typeface is the same for every row, so it is set once when the view is inflated
			// rather than on each bind.
			holder.tv_parent.setTypeface(MyApplication.typeface_tradeBold);
			convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}
		
		int color;
		// The checked group's title is black and every other title grey; the color is set on each
		// bind so recycled views show the right one.
		if(groupPosition==checkedItem){
			color = Color.parseColor("#000000");
		}else{
			color = Color.parseColor("#666666");
		}
		holder.tv_parent.setTextColor(color);
		holder.tv_parent.setText(arrayTitle[groupPosition]);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_helpchild, null);
			holder = new ChildViewHolder();
			holder.tv_child = (TextView) convertView.findViewById(R.id.tv_item_helpchild);
			holder.tv_child.setTypeface(MyApplication.typeface_tradeBold);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		holder.tv_child.setText(arrayText[groupPosition]);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public class ParentViewHolder {
		public TextView tv_parent;
	}

	public class ChildViewHolder {
		public TextView tv_child;
	}

}
