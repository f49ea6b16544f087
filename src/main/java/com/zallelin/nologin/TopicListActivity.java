/*
 * Lets the user tick feedback topics in a list grouped under three title rows, starting from the
 * choice kept in Common.topicList. onCreate builds the rows and marks those whose id matches a
 * saved item, item clicks flip the checked flag, and finish writes the checked items back to
 * Common.topicList and returns RESULT_OK.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.nologin.adapter.TopicAdapter;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.javabeans.TopicItem;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView lv;
    TopicAdapter adapter = null;
    List<TopicItem> list;
    MyTitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        lv = (ListView) findViewById(R.id.topicList_lv);
        lv.setOnItemClickListener(this);
        titleView = (MyTitleView) findViewById(R.id.myTitleView_jrlp);
        titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
            @Override
            public void leftOnclick() {
                finish();
            }
        });
        list = new ArrayList<TopicItem>();
        // Title rows carry the title flag and id 0.
        TopicItem topicItem1 = new TopicItem(getResources().getString(R.string.feedback_title1), false, 0, true, 0,0);
        list.add(topicItem1);
        String topicCtTemp[] = getResources().getStringArray(R.array.feedback_topics1);
        // Topic ids must differ across groups for the restore below: the first group uses 1 to n
        // and the second 101 upward, which stays apart only while the first array has fewer than
        // 100 entries. The third group adds only its first entry, with id 300.
        for (int i = 1; i <= topicCtTemp.length; i++) {
            list.add(new TopicItem(topicCtTemp[i - 1], false, i, false, R.array.feedback_topics1, i - 1));
        }
        TopicItem topicItem = new TopicItem(getResources().getString(R.string.feedback_title2), false, 0, true, 0,0);
        list.add(topicItem);

        String topicTypeTemp[] = getResources().getStringArray(R.array.feedback_topics2);
        for (int i = 1; i <= topicTypeTemp.length; i++) {

            list.add(new TopicItem(topicTypeTemp[i - 1], false, 100 + i, false, R.array.feedback_topics2, i - 1));
        }
        TopicItem topicItem3 = new TopicItem(getResources().getString(R.string.feedback_title3), false, 0, true, 0,0);
        list.add(topicItem3);

        String topicDevTemp[] = getResources().getStringArray(R.array.feedback_topics3);

        list.add(new TopicItem(topicDevTemp[0], false, 300, false, R.array.feedback_topics3,0));
        adapter = new TopicAdapter(this, list);
        // Restores ticks by comparing ids.
        if (Common.topicList != null) {
            for (int i = 0; i < Common.topicList.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).id == Common.topicList.get(i).id) {

                        list.get(j).isChecked = true;
                    }
                }
            }
        }
        lv.setAdapter(adapter);

    }

    @Override
    public void finish() {
        // Runs on every exit, including the back title button, so the ticks are always saved and
        // the caller always gets RESULT_OK.
        Common.topicList = adapter.getAllCheckedItem();
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows the adapter reports as view type 1 do not toggle.
        if (adapter.getItemViewType(position) == 1) {
            return;
        }
        list.get(position).isChecked = !list.get(position).isChecked;
        adapter.notifyDataSetChanged();

    }

}
