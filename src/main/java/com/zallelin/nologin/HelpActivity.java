/*
 * Shows help titles and texts from two string arrays in an expandable list that keeps one group
 * open at a time and tells the adapter which group that is.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.zallelin.nologin.adapter.HelpAdapter;

public class HelpActivity extends BaseActivity{
	/**
	 * Group last expanded; it lets the collapse listener tell whether the collapsing group is the
	 * marked one.
	 */
	private int lastGroupPostion = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        initView();
    }

    private void initView() {
        ExpandableListView elView = (ExpandableListView) findViewById(R.id.el_problem);
        String[] titles = getResources().getStringArray(R.array.problrem_array);
        String[] texts = getResources().getStringArray(R.array.problrem_text_array);
        final HelpAdapter adapter = new HelpAdapter(this, titles, texts);
        elView.setAdapter(adapter);

        elView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                adapter.setCheckItem(groupPosition);
                // Set before the loop collapses the other groups, so their collapse callbacks see
                // a different position and leave the new mark alone.
                lastGroupPostion = groupPosition;
                for (int i = 0; i < adapter.getGroupCount(); i ++){
                    if (groupPosition != i)
                        elView.collapseGroup(i);
                }
            }
        });

        elView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Only collapsing the current group clears the mark; -1 means none.
                if (groupPosition == lastGroupPostion)
                    adapter.setCheckItem(-1);
            }
        });
    }
    
}
