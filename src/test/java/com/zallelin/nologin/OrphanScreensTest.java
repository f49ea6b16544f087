package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.dfu.NotificationActivity;
import com.zallelin.nologin.feedback.FeedbackActivity;
import com.zallelin.nologin.feedback.FeedbackSuccessActivity;
import com.zallelin.nologin.ppg.TestActivity;
import com.zallelin.nologin.server.VendorServer;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Screens that nothing in the app opens, started by their manifest intents as the system would. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {
    private static final String MAC = "AA:BB:CC:DD:EE:36";
    private SharePrefenceUtils prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().getSharedPreferences(SharePrefenceUtils.SP_NAME, 0).edit().clear().commit();
        prefs = new SharePrefenceUtils(RuntimeEnvironment.getApplication(), SharePrefenceUtils.SP_NAME);
        HomeFragment.mDevice = null;
        Common.topicList = null;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void introPagesThenRegisterOrEnter() {
        LoadingActivity intro = open(LoadingActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewpager_loaging);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() != null);
        pager.setCurrentItem(1);
        idle();
        assertEquals(R.id.radio1, ((RadioGroup) intro.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
        intro.findViewById(R.id.bt_loading_toRegister).performClick();
        Intent register = shadowOf(intro).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertFalse(Robolectric.buildActivity(RegisterActivity.class, register).setup().get().isFinishing());

        // "Enter" goes to the main screen and marks the intro seen; a first run becomes login type 3.
        intro = open(LoadingActivity.class);
        intro.findViewById(R.id.button_loading).performClick();
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getSpBoolean("isFirstNew"));
        assertEquals(3, prefs.getSpInteger("login_type"));
        // A signed-in user (type 1) sees no login/register buttons and keeps the type.
        prefs.setSpInteger("login_type", 1);
        intro = open(LoadingActivity.class);
        assertEquals(View.GONE, intro.findViewById(R.id.bt_loading_toRegister).getVisibility());
        intro.findViewById(R.id.button_loading).performClick();
        assertEquals(1, prefs.getSpInteger("login_type"));
    }

    @Test
    public void privacyPolicyShowsThePolicy() {
        TextView text = open(PrivacyPolicyActivity.class).findViewById(R.id.tv_privacy_policy);
        assertTrue(text.getText().toString().contains("https://h5.vendor.example/medical/privacy_policy_en"));
    }

    @Test
    public void photoScreenEndsCameraModeOnTheBracelet() {
        Bracelet bracelet = new Bracelet("B018", MAC);
        HomeFragment.mDevice = new BraceletDevice(RuntimeEnvironment.getApplication(), MAC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(HomeFragment.mDevice.isConnected());
        Robolectric.buildActivity(PhotoActivity.class).setup().pause().stop().destroy();
        idle();
        List<byte[]> sent = bracelet.writtenWith(0x90);
        assertEquals(1, sent.size());
        assertEquals((byte) 0x90, sent.get(0)[15]);
    }

    private Activity submitAdvice(String email, String advice) throws InterruptedException {
        Activity page = open(AdviceActivity.class);
        ((EditText) page.findViewById(R.id.et_advice_email)).setText(email);
        ((EditText) page.findViewById(R.id.et_advice_text)).setText(advice);
        ShadowToast.reset();
        page.findViewById(R.id.bt_advice).performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20); // the app posts from its own thread
            idle();
        }
        return page;
    }

    @Test
    public void adviceIsSentAndABadAddressRefused() throws InterruptedException {
        VendorServer server = VendorServer.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.port());
        try {
            prefs.setSpInteger("device_type", 5);
            Activity page = submitAdvice("me@example.com", "More watch faces");
            assertTrue(page.isFinishing());
            Map<String, String> sent = server.requests("/app/advice/submit").get(0);
            assertEquals("More watch faces", sent.get("advice"));
            assertEquals("b018", sent.get("deviceType"));
            assertEquals(page.getString(R.string.feedback_successful), ShadowToast.getTextOfLatestToast());

            page = submitAdvice("me.example.com", "More watch faces");
            assertFalse(page.isFinishing());
            assertEquals(page.getString(R.string.email_format_wrong), ShadowToast.getTextOfLatestToast());

            page = submitAdvice("", "More watch faces");
            assertEquals(page.getString(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());
            assertEquals(2, server.requests("/app/advice/submit").size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void feedbackSuccessTapClosesItAndTheFeedbackPage() {
        Activity feedback = open(FeedbackActivity.class);
        Activity success = open(FeedbackSuccessActivity.class);
        success.findViewById(R.id.feedbackSuccess_rl).performClick();
        assertTrue(success.isFinishing());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void dfuNotificationTargetClosesAtOnce() {
        assertTrue(open(NotificationActivity.class).isFinishing());
    }

    @Test
    public void topicsAreChosenAndKeptForTheNextVisit() {
        TopicListActivity topics = open(TopicListActivity.class);
        ListView list = topics.findViewById(R.id.topicList_lv);
        shadowOf(list).populateItems();
        TextView header = list.getChildAt(0).findViewById(R.id.lv_topic_item_tv);
        assertEquals(topics.getString(R.string.feedback_title1), header.getText());
        String[] first = topics.getResources().getStringArray(R.array.feedback_topics1);
        assertEquals(first[1], ((TextView) list.getChildAt(2).findViewById(R.id.lv_topic_item_tv)).getText());
        shadowOf(list).performItemClick(0); // a header is not a topic
        shadowOf(list).performItemClick(2);
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.lv_topic_item_iv).getVisibility());
        topics.findViewById(R.id.bt_titleview_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        assertEquals(1, Common.topicList.size());
        assertEquals(2, Common.topicList.get(0).id);

        topics = open(TopicListActivity.class);
        list = topics.findViewById(R.id.topicList_lv);
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.lv_topic_item_iv).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.lv_topic_item_iv).getVisibility());
    }

    private static int lineEndPixel(View chart) {
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap.getPixel(chart.getWidth() * 9 / 10, chart.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void testChartButtonsShiftAndExtendTheLine() {
        TestActivity page = open(TestActivity.class);
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 500, 800);
        View chart = page.findViewById(R.id.test_chart);
        assertTrue(lineEndPixel(chart) != 0);
        page.findViewById(R.id.test_btn_shiftLeft).performClick();
        assertEquals(0, lineEndPixel(chart));
        page.findViewById(R.id.test_btn_newPoint).performClick();
        assertTrue(lineEndPixel(chart) != 0);
    }
}
