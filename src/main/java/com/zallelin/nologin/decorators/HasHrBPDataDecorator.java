/*
 * Marks calendar days that have stored heart-rate and blood-pressure records. The calendar view
 * calls shouldDecorate for each day. It fetches that year's records, grouped by day, through
 * DBHelper and returns true if any record's year, month and day match. decorate then gives each
 * matching day the data-day icon as its background.
 */
package com.zallelin.nologin.decorators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ppg.javabeans.HrAndBp;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;
import java.util.List;


public class HasHrBPDataDecorator  implements DayViewDecorator {


    private final Calendar calendar = Calendar.getInstance();
    private static final int color = Color.parseColor("#228BC34A");
    private final Drawable highlightDrawable;

    Context mContext;
    List<HrAndBp> list=null;

    int previous_month=0;

    public HasHrBPDataDecorator(Context context){
        this.mContext = context;
        highlightDrawable=new ColorDrawable(color);
        final Calendar calendar = Calendar.getInstance();
    }




    @Override
    public boolean shouldDecorate(CalendarDay day) {


        // The year's list is fetched again on every call, so each visible day triggers its own
        // database lookup.
        list= DBHelper.getDbHelper(mContext).getHrAndBpGroupByYearDay(day.getYear());
        previous_month=day.getMonth();
        if(list!=null){
            for(HrAndBp data:list){
                Calendar   calendar=data.getTime();
                // The comparison only works if CalendarDay months use the same zero-based
                // numbering as Calendar.MONTH.
                if(calendar.get(Calendar.YEAR)==day.getYear()&&calendar.get(Calendar.MONTH)==day.getMonth()&&calendar.get(Calendar.DAY_OF_MONTH)==day.getDay()){
                    return true;
                }
            }
        }
        return  false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_data_day));
    }
}
