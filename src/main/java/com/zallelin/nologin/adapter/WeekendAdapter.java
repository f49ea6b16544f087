/*
 * Shows one row with a checkbox for each entry of the weekarray2 string array and tracks which day
 * indices 0 to 6 are checked in a map. The checked set is seeded from the constructor's list, can
 * be replaced with setPostion, is updated as the user toggles boxes, and is read back with
 * getCheckItem.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekendAdapter extends BaseAdapter {



    private LayoutInflater inflater;

    /**
     * Maps each day index from 0 to 6 to its checked state; every one of those keys gets an entry.
     */
    private HashMap<Integer, Boolean> hashMap;

    private String[] weekarray;

    public WeekendAdapter(Context context, ArrayList<Integer> alday) {
        inflater = LayoutInflater.from(context);
        weekarray = context.getResources().getStringArray(
                R.array.weekarray2);

        hashMap = new HashMap<Integer, Boolean>();
        // Values in alday outside 0..6 are ignored. For example, [0, 3] checks rows 0 and 3 and
        // unchecks the other five.
        for (int i = 0; i < 7; i++) {
            if (alday.contains(i))
                hashMap.put(i, true);
            else
                hashMap.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return weekarray.length;
    }

    @Override
    public String getItem(int postion) {
        return weekarray[postion];
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    /**
     * Replaces the whole checked set with the given indices and redraws the rows.
     */
    public void setPostion(ArrayList<Integer> arrayList) {
        for (int i = 0; i < 7; i++) {
            if (arrayList.contains(i))

                hashMap.put(i, true);

            else
                hashMap.put(i, false);
        }
        notifyDataSetChanged();

    }

    /**
     * Returns the checked indices in ascending order.
     */
    public ArrayList<Integer> getCheckItem()
    {
        ArrayList<Integer> checkItems = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            if (hashMap.get(i))

                checkItems.add(i);
        }
        return checkItems;
    }
    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.weekenditem, null);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox_week_item);
            viewHolder.tv = (TextView) convertView
                    .findViewById(R.id.tv_week_item);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv.setText(weekarray[postion]);

        // The listener is replaced before setChecked, so on a recycled row the callback fired by
        // setChecked writes to this position. In the other order, a view reused from row 2 for row
        // 5 would copy row 5's state into row 2's entry.
        viewHolder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        hashMap.put(postion, isChecked);

                    }
                });
        viewHolder.checkBox.setChecked(hashMap.get(postion));

        return convertView;
    }

    class ViewHolder {
        public CheckBox checkBox;
        public TextView tv;
    }




}
