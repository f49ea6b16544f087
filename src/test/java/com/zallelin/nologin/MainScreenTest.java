package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zallelin.nologin.dfu.OtaActivity;
import com.zallelin.nologin.fragment.HeartFragment;
import com.zallelin.nologin.gpstrack.GpsTrackFragment;
import com.zallelin.nologin.gpstrack.stepcount.StepService;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An installed app is signed; the GPS page reads the signature.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        // The GPS page binds the step counter, as the system would.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StepService.class),
                new ComponentName(app, StepService.class), Robolectric.setupService(StepService.class).onBind(null));
    }

    private static Fragment page(MainFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_framelayout);
    }

    @Test
    public void launcherRoutesToMainScreenWithHome() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(main) instanceof HomeFragment);
        assertTrue(page(main).isVisible());
    }

    @Test
    public void sideMenuOpensEachPage() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Object[][] pages = {
                {R.id.button_menu_plan, SportPlanActivity.class, R.id.textView_sport_plan_step},
                {R.id.button_menu_track, HistoryActivity.class, R.id.rg_historydata},
                {R.id.button_menu_usersetting, UserinfoActivity.class, R.id.button_usersetting_device_info},
                {R.id.button_menu_ota, OtaActivity.class, R.id.button_app_version},
                {R.id.button_menu_GPS, GpsTrackFragment.class, R.id.gpsTrack_switchView_tv_left},
                {R.id.button_menu_home, HomeFragment.class, R.id.myTitleView_home},
        };
        for (Object[] p : pages) {
            // The title's left button opens the menu, as a user opens it.
            page(main).getView().findViewById(R.id.bt_titleview_left).performClick();
            main.findViewById((Integer) p[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = page(main);
            assertEquals(p[1], shown.getClass());
            assertNotNull(shown.getView().findViewById((Integer) p[2]));
        }
        // The heart page has its button only for the B018 type (5), and opens as its own screen.
        assertEquals(View.GONE, main.findViewById(R.id.button_menu_heart).getVisibility());
        new SharePrefenceUtils(main, SharePrefenceUtils.SP_NAME).setSpInteger("device_type", 5);
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_menu_heart).getVisibility());
        page(main).getView().findViewById(R.id.bt_titleview_left).performClick();
        main.findViewById(R.id.button_menu_heart).performClick();
        assertEquals(HeartFragment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
