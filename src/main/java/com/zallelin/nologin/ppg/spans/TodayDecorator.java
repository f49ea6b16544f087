package com.zallelin.nologin.ppg.spans;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.zallelin.nologin.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks today in the calendar with a bold, coloured day number. Today is the day the decorator
 * was made.
 */
public class TodayDecorator implements DayViewDecorator {

    private final CalendarDay today = CalendarDay.today();
    private final Context mContext;

    public TodayDecorator(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return today.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.heart_history_hard_color)));
    }
}
