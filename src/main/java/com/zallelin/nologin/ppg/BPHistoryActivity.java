package com.zallelin.nologin.ppg;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.decorators.HasHrBPDataDecorator;
import com.zallelin.nologin.ppg.adapter.BpRecordAdpater;
import com.zallelin.nologin.ppg.spans.TodayDecorator;
import com.zallelin.nologin.ppg.utils.DBHelper;

/**
 * Heart-rate and blood-pressure history: a calendar marking the days that have HrAndBp records,
 * and the records of the selected day (today at first).
 */
public class BPHistoryActivity extends BaseActivity implements OnDateSelectedListener {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_history);
        findViewById(R.id.bp_history_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.bp_history_lv);
        listView.setEmptyView(findViewById(R.id.bp_history_tv_empty));
        MaterialCalendarView calendarView = (MaterialCalendarView) findViewById(R.id.bp_history_calendar);
        calendarView.addDecorators(new TodayDecorator(getApplicationContext()),
                new HasHrBPDataDecorator(getApplicationContext()));
        calendarView.setOnDateChangedListener(this);
        calendarView.setSelectedDate(CalendarDay.today());
        showDay(CalendarDay.today());
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        showDay(date);
    }

    private void showDay(CalendarDay day) {
        listView.setAdapter(new BpRecordAdpater(this, R.layout.lv_bp_item,
                DBHelper.getDbHelper(this).getHrAndBpOnSpecificDay(day.getCalendar())));
    }
}
