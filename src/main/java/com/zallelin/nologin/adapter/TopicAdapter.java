/*
 * Shows a list of TopicItem entries in which title entries and ordinary entries use different row
 * layouts. Each row displays the item's text and an image that is visible only while the item is
 * checked. The adapter keeps the caller's list itself, so renderData reads the current isChecked
 * flags on every redraw, and getAllCheckedItem reads the same flags back.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.javabeans.TopicItem;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
    List<TopicItem> list_item;
    Context mContext;

    public TopicAdapter(Context context, List<TopicItem> list_item) {
        this.mContext = context;
        this.list_item = list_item;
    }

    @Override
    public int getViewTypeCount() {
        // With two layouts, the ListView keeps a separate recycle pool for each and only passes in
        // a convertView built for the same item type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        TopicItem topicItem = (TopicItem) getItem(position);
        if (topicItem.isTitle) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public int getCount() {
        return list_item.size();
    }

    @Override
    public Object getItem(int position) {
        return list_item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {

            if (getItemViewType(position) == 0) {
                view = View.inflate(mContext, R.layout.lv_topic_item, null);
                // The ViewHolder constructor stores itself as the view's tag, and the getTag call
                // below depends on that.
                ViewHolder holder = new ViewHolder(view);
            } else if (getItemViewType(position) == 1) {
                view = View.inflate(mContext, R.layout.lv_topic_title, null);
                ViewHolder holder = new ViewHolder(view);
            }
            renderData((ViewHolder) view.getTag(), position);
            return view;
        }
        // A recycled view already carries the holder attached when it was first inflated.
        renderData((ViewHolder)convertView.getTag(), position);

        return convertView;

    }

    /**
     * Both layouts must contain lv_topic_item_tv and lv_topic_item_iv, because the holder looks up
     * the same ids in either one.
     */
    private void renderData(ViewHolder holder, int position) {

        TopicItem topicItem = list_item.get(position);
        holder.tv.setText(topicItem.text);
        if (topicItem.isChecked) {
            holder.iv.setVisibility(View.VISIBLE);
        } else {
            holder.iv.setVisibility(View.GONE);
        }

    }

    private static class ViewHolder {
        TextView tv;
        ImageView iv;

        public ViewHolder(View view) {
            tv = (TextView) view.findViewById(R.id.lv_topic_item_tv);
            iv = (ImageView) view.findViewById(R.id.lv_topic_item_iv);
            view.setTag(this);
        }
    }

    /**
     * Returns a new list of the checked items in list order, or an empty list if none is checked.
     */
    public List<TopicItem> getAllCheckedItem() {
        List<TopicItem> list = new ArrayList<TopicItem>();
        for (int i = 0; i < this.list_item.size(); i++) {
            if (list_item.get(i).isChecked == true) {
                list.add(list_item.get(i));
            }
        }
        return list;
    }
}
