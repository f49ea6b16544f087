/*
 * Edits one Clock passed in as the serializable extra "clock". It preloads the type radio buttons,
 * the 24-hour time picker and the checked weekdays. The title's right button saves the changes to
 * WeekDao, sets RESULT_OK and finishes, which ClockActivity reacts to by reloading the clock and
 * sending it to the device.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zallelin.nologin.adapter.WeekendAdapter;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;

public class ClockSettingActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener {

    private BroadcastReceiver         receiver;
    private MyTitleView               titleView;
    /**
     * Weekday indexes 0 to 6 found in the clock's day string; these are pre-checked in
     * WeekendAdapter.
     */
    private ArrayList<Integer>        postions;
    private WeekDao                   dao;
    private Clock                     clock;
    private ListView                  listView;
    private WeekendAdapter            weekAdapter;
    private TimePicker                datePicker;
    private int                       clockId;
    RadioGroup                        rg_clock_setting;
    /**
     * Type picked by radio button: 0, 2 or 3, with 0 later saved as 1.
     */
    int                               clock_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clocksetting);
        dao = new WeekDao(this);
        clock = (Clock) this.getIntent().getSerializableExtra("clock");
        initView();
    }

    private void initView() {
        rg_clock_setting = (RadioGroup) this.findViewById(R.id.rg_clock_setting);
        // The listener is attached before the check calls below, so checking the stored type also
        // sets clock_type.
        rg_clock_setting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb_alarm_clock:
                    clock_type = 0;
                    break;
                case R.id.rb_alarm_med:
                    clock_type = 2;
                    break;
                case R.id.rb_alarm_water:
                    clock_type = 3;
                    break;
                }

            }
        });
        // time must be two numbers joined by a colon, since both parts go through Integer.valueOf.
        String days = clock.getDay();
        String time = clock.getTime();
        int typell = clock.getType();
        // Stored types 0 and 1 both select the first button, which sets clock_type to 0.
        switch (typell) {
        case 0:
            rg_clock_setting.check(R.id.rb_alarm_clock);
            break;
        case 1:
            rg_clock_setting.check(R.id.rb_alarm_clock);
            break;
        case 2:
            rg_clock_setting.check(R.id.rb_alarm_med);
            break;
        case 3:
            rg_clock_setting.check(R.id.rb_alarm_water);
            break;
        }
        String[] tims = time.split(":");
        postions = new ArrayList<>();
        // Each digit found in the day string marks that weekday; for example, "135" gives
        // positions [1, 3, 5].
        for (int i = 0; i < 7; i++) {
            if (days.contains(String.valueOf(i))) {
                postions.add(i);
            }
        }
        titleView = (MyTitleView) findViewById(R.id.myTitleView_clocksetting);
        titleView.setRightListener(this);
        datePicker = (TimePicker) findViewById(R.id.timePicker_clocksetting);

        datePicker.setCurrentHour(Integer.valueOf(tims[0]));
        datePicker.setCurrentMinute(Integer.valueOf(tims[1]));
        datePicker.setIs24HourView(true);
        weekAdapter = new WeekendAdapter(this, postions);
        listView = (ListView) findViewById(R.id.listView_clocksetting);
        listView.setAdapter(weekAdapter);
    }

    @Override
    public void rightOnclick() {
        // The first radio button is always saved as type 1, so a clock saved here never stores
        // type 0.
        if (clock_type == 0) {
            clock_type = 1;
        }
        ArrayList<Integer> weeks = weekAdapter.getCheckItem();
        String time = Tools.getPickerTime(datePicker.getCurrentHour(), datePicker.getCurrentMinute());
        String days = "";
        // Concatenates the checked indexes in the order the adapter returns them; for example, [0,
        // 4] gives "04".
        for (int i = 0; i < weeks.size(); i++) {
            days = days + weeks.get(i);
        }
        // With no weekday checked, a toast is shown and the screen stays open without saving.
        if (TextUtils.isEmpty(days)) {
            Toast.makeText(this, getResources().getString(R.string.new_string9), Toast.LENGTH_SHORT).show();
        } else {
            clock.setDay(days);
            clock.setTime(time);
            clock.setType(clock_type);
            // A saved clock is always switched on, which is what makes ClockActivity re-read the
            // slots.
            clock.setFlag(1);
            dao.updateClock(clock);
            setResult(RESULT_OK);
            this.finish();
        }
    }

}
