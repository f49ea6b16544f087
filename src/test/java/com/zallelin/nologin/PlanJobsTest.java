package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.server.VendorServer;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** J17: Menu › Plan shows the plan's progress; its title-right SetPlanActivity sets the plan and asks for push reminders. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {
    private static final String MAC = "AA:BB:CC:DD:EE:17";
    private VendorServer server;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = VendorServer.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.port());
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(SharePrefenceUtils.SP_NAME, 0).edit().clear().putString("address", MAC).commit();
        HomeFragment.mDevice = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void day(int offset, int steps) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        SportData d = new SportData();
        d.setAddress(MAC);
        d.setDate(DateUtil.getformatDay(c.getTime()));
        d.setSteps(steps);
        new SportDetailDao(RuntimeEnvironment.getApplication()).insertSportData(d);
    }

    /** Menu › Plan, then its title-right button. */
    private static Activity openPlan() {
        Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle();
        ((SlidingMenu) main.findViewById(R.id.slidingmenu)).toggle();
        main.findViewById(R.id.button_menu_plan).performClick();
        idle();
        main.findViewById(R.id.myTitleView_sport_plan).findViewById(R.id.bt_titleview_right).performClick();
        return main;
    }

    @Test
    public void setPlanThenSeeProgressAndPush() {
        day(0, 30000);
        day(-1, 99999); // before the plan starts: not counted
        Activity main = openPlan();
        Intent toSet = shadowOf(main).getNextStartedActivity();
        assertEquals(SetPlanActivity.class.getName(), toSet.getComponent().getClassName());

        Activity set = Robolectric.buildActivity(SetPlanActivity.class, toSet).setup().get();
        set.findViewById(R.id.ll_choice_3).performClick(); // steps
        set.findViewById(R.id.button_setplan).performClick();
        idle();
        assertEquals("10000", text(set, R.id.button_goal2));
        set.findViewById(R.id.ll_goal2).performClick();
        set.findViewById(R.id.button_setplan).performClick();
        idle();
        // Workout days: keep Sun, Tue, Thu of the seven checked by default.
        set.findViewById(R.id.textView_plan_period).performClick();
        Dialog weeks = ShadowDialog.getLatestDialog();
        ListView list = (ListView) weeks.findViewById(R.id.listView1);
        shadowOf(list).populateItems();
        for (int i : new int[] {1, 3, 5, 6}) {
            list.getChildAt(i).findViewById(R.id.checkBox_week_item).performClick();
        }
        weeks.findViewById(R.id.button_datedialog_confim).performClick();
        assertEquals("Sun Tue Thu ", text(set, R.id.textView_plan_period));
        set.findViewById(R.id.textView_plan_period).performClick(); // opened again: the same days stay ticked
        weeks.findViewById(R.id.button_datedialog_confim).performClick();
        assertEquals("Sun Tue Thu ", text(set, R.id.textView_plan_period));
        set.findViewById(R.id.button_setplan).performClick();
        assertTrue(set.isFinishing());

        Map<String, String> push = server.requests("/app/plan/push").get(0);
        assertTrue(push.get("weeks"), push.get("weeks").startsWith("1,3,5"));
        assertEquals("08:00", push.get("startHour"));
        Calendar c = Calendar.getInstance();
        assertEquals(String.format("%tY-%<tm-%<td", c), push.get("startTime"));
        c.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(String.format("%tY-%<tm-%<td", c), push.get("endTime"));

        shadowOf(main).receiveResult(toSet, Activity.RESULT_OK, null);
        idle();
        assertEquals("30000/70000", text(main, R.id.textView_sport_plan_step));
        assertEquals("30000", text(main, R.id.textView_goal_time));
        assertEquals("40000", text(main, R.id.textView_goal_caloir));
        RoundCornerProgressBar bar = main.findViewById(R.id.myProgress_sport_plan_bottom);
        assertEquals(70000f, bar.getMax(), 0);
        assertEquals(30000f, bar.getProgress(), 0);
        boolean workout = "0 2 4 ".contains(String.valueOf(DateUtil.getNextDayOfWeek() - 1));
        assertEquals(main.getString(workout ? R.string.work_out_day : R.string.rest_day), text(main, R.id.textView_plan_remind));
    }

    @Test
    public void customTimeGoalInHoursAndAnEndBeforeTheStartIsRefused() {
        SportData d = new SportData();
        d.setAddress(MAC);
        d.setDate(DateUtil.getformatDay(new Date()));
        d.setTime(300); // minutes
        new SportDetailDao(RuntimeEnvironment.getApplication()).insertSportData(d);
        Activity main = openPlan();
        Intent toSet = shadowOf(main).getNextStartedActivity();
        Activity set = Robolectric.buildActivity(SetPlanActivity.class, toSet).setup().get();
        set.findViewById(R.id.ll_choice_top).performClick(); // activity time
        set.findViewById(R.id.button_setplan).performClick();
        set.findViewById(R.id.ll_goal_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        ((EditText) more.findViewById(R.id.editText_goal_more)).setText("2");
        more.findViewById(R.id.button_more_confim).performClick();
        set.findViewById(R.id.button_setplan).performClick();
        String end = text(set, R.id.textView_plan_end);
        set.findViewById(R.id.textView_plan_end).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(2000, 0, 1);
        date.findViewById(R.id.button_datedialog_confim).performClick();
        assertEquals(set.getString(R.string.Goal_Date_Warn), ShadowToast.getTextOfLatestToast());
        assertEquals(end, text(set, R.id.textView_plan_end));
        set.findViewById(R.id.button_setplan).performClick();

        shadowOf(main).receiveResult(toSet, Activity.RESULT_OK, null);
        idle();
        assertEquals("5.0/14", text(main, R.id.textView_sport_plan_step));
        assertEquals("9.0", text(main, R.id.textView_goal_caloir));
        assertEquals(main.getString(R.string.history_hour), text(main, R.id.textView_goal_time_2));
        assertEquals(840f, ((RoundCornerProgressBar) main.findViewById(R.id.myProgress_sport_plan_bottom)).getMax(), 0);
        Robolectric.buildActivity(SetPlanActivity.class, toSet).setup(); // opened again, the custom goal stays
        assertEquals(2, main.getSharedPreferences(SharePrefenceUtils.SP_NAME, 0).getInt("planmore", 0));
    }

    @Test
    public void distanceGoalSetInMilesIsShownInMilesAndInKm() {
        SportData d = new SportData();
        d.setAddress(MAC);
        d.setDate(DateUtil.getformatDay(new Date()));
        d.setDistance(3000); // metres
        new SportDetailDao(RuntimeEnvironment.getApplication()).insertSportData(d);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(SharePrefenceUtils.SP_NAME, 0);
        prefs.edit().putInt("DISTANCE_UNITMODE", 1).commit();
        Activity main = openPlan();
        Intent toSet = shadowOf(main).getNextStartedActivity();
        Activity set = Robolectric.buildActivity(SetPlanActivity.class, toSet).setup().get();
        set.findViewById(R.id.ll_choice_4).performClick(); // distance
        set.findViewById(R.id.button_setplan).performClick();
        idle();
        set.findViewById(R.id.ll_goal2).performClick(); // 5 miles a day
        set.findViewById(R.id.button_setplan).performClick();
        idle();
        set.findViewById(R.id.button_setplan).performClick();
        shadowOf(main).receiveResult(toSet, Activity.RESULT_OK, null);
        idle();
        // The day's 3 km is 1.9 miles, of a week's 35.
        assertEquals("1.9/35.0", text(main, R.id.textView_sport_plan_step));
        // In km the goal is 8.05 km a day.
        prefs.edit().putInt("DISTANCE_UNITMODE", 0).commit();
        main.findViewById(R.id.myTitleView_sport_plan).findViewById(R.id.bt_titleview_right).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
        assertEquals("3.0/56.3", text(main, R.id.textView_sport_plan_step));
        assertEquals("Km", text(main, R.id.textView_goal_time_2));
    }
}
