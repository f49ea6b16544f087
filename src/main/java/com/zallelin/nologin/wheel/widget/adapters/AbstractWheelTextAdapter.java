package com.zallelin.nologin.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the wheel adapters: makes one item view per index from a layout, with the item text in
 * a TextView of it. The item at currentIndex starts large and orange, the others small and grey;
 * getTestViews gives the text views made so far so screens can restyle the current one.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;
    protected int currentIndex;
    protected int maxTextSize;
    protected int minTextSize;
    private final ArrayList<View> testViews = new ArrayList<View>();

    /**
     * itemTextResource 0 means the item layout itself is the TextView; text sizes are in sp.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
            int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
                : convertView.findViewById(itemTextResourceId));
        textView.setText(getItemText(index));
        textView.setGravity(Gravity.CENTER);
        if (index == currentIndex) {
            textView.setTextSize(maxTextSize);
            textView.setTextColor(Color.parseColor("#fa5528"));
        } else {
            textView.setTextSize(minTextSize);
            textView.setTextColor(Color.parseColor("#a6a6a6"));
        }
        if (!testViews.contains(textView)) {
            testViews.add(textView);
        }
        return convertView;
    }

    public ArrayList<View> getTestViews() {
        return testViews;
    }
}
