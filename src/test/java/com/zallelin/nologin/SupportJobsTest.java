package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** J37 help, J38 hotline / privacy / shop links and About's versions, reached through the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    private static final String MAC = "AA:BB:CC:DD:EE:38";
    private Activity main;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().getSharedPreferences(SharePrefenceUtils.SP_NAME, 0).edit().clear()
                .putString("address", MAC).commit();
        HomeFragment.mDevice = null;
        Bracelet.bindService();
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle();
        shadowOf(main).clearNextStartedActivities(); // the permission request at start
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int button) {
        ((SlidingMenu) main.findViewById(R.id.slidingmenu)).toggle();
        main.findViewById(button).performClick();
        idle();
    }

    private Intent click(int id) {
        main.findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void helpListsQuestionsAndOpensOneAnswerAtATime() {
        menu(R.id.button_menu_ota);
        Intent help = click(R.id.bt_about_problem);
        Activity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ExpandableListView list = page.findViewById(R.id.el_problem);
        String[] questions = page.getResources().getStringArray(R.array.problrem_array);
        String[] answers = page.getResources().getStringArray(R.array.problrem_text_array);
        shadowOf(list).populateItems();
        assertEquals(questions.length, list.getChildCount());
        assertEquals(questions[1], ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_helpparent)).getText());
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(null, 2, 2); // question 2, below the first answer
        shadowOf(list).populateItems();
        assertTrue(list.isGroupExpanded(1));
        assertTrue(!list.isGroupExpanded(0));
        TextView answer = list.getChildAt(2).findViewById(R.id.tv_item_helpchild);
        assertEquals(answers[1], answer.getText());
    }

    @Test
    public void hotlinePrivacyAndShopLinks() {
        menu(R.id.button_menu_ota);
        assertNull(click(R.id.bt_about_phone));
        Dialog phone = ShadowDialog.getLatestDialog();
        phone.findViewById(R.id.button_more_cancel).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.bt_about_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_more_confim).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0100-55501234", dial.getDataString());

        Intent privacy = click(R.id.bt_user_privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://h5.vendor.example/medical/privacy_policy_en", privacy.getDataString());

        menu(R.id.button_menu_home);
        main.findViewById(R.id.rb_heart).performClick();
        idle();
        Intent shop = click(R.id.button_to_jdb018);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://item.jd.com/2342891.html", shop.getDataString());
    }

    @Test
    public void aboutShowsAppAndFirmwareVersions() {
        Bracelet bracelet = new Bracelet("B018", MAC);
        bracelet.reply(0x27, Bracelet.frame(0x27, 0x01, 0x02, 0x0a, 0x03));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        main.findViewById(R.id.bt_titleview_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(HomeFragment.mDevice.isConnected());

        menu(R.id.button_menu_ota);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1.0", ((TextView) main.findViewById(R.id.button_app_version)).getText().toString());
        assertEquals("V12a3", ((TextView) main.findViewById(R.id.button_version)).getText().toString());
    }
}
