package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zallelin.nologin.customview.DecimalScaleRulerView;
import com.zallelin.nologin.customview.WheelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void wheelDialogReportsTheItemDraggedUnderTheMark() {
        Activity activity = Robolectric.buildActivity(HeartRangeActivity.class).setup().get();
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 40; i <= 60; i++) values.add(String.valueOf(i));
        WheelDialog wheelDialog = new WheelDialog(activity, values, "bpm", 5);
        final Object[] chosen = new Object[1];
        wheelDialog.setOnWheelListener(new WheelDialog.WheelConfimListener() {
            @Override
            public void setUserData(String item, int position) {
                chosen[0] = position;
            }

            @Override
            public void cancel() {
            }
        });
        wheelDialog.show("Max");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(R.id.wheelView1);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 600, 700);
        // Seven rows of 100 px: dragging up by three rows brings item 5 + 3 under the mark.
        drag(wheel, 300, 500, 300, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.button_wheel_confim).performClick();
        assertEquals(8, chosen[0]);
    }

    @Test
    public void rulerStepsByTheDraggedTicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DecimalScaleRulerView ruler = new DecimalScaleRulerView(activity, null);
        activity.setContentView(ruler);
        ruler.setParam(20, 60, 40, 20, 10, 20);
        ruler.initViewParam(170, 100, 255, 1);
        final float[] value = new float[1];
        ruler.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float v) {
                value[0] = v;
            }
        });
        drag(ruler, 500, 10, 300, 10);   // ten ticks to the left: larger values come under the mark
        assertEquals(180f, value[0], 0f);
        drag(ruler, 0, 10, 5000, 10);    // far to the right stops at the scale's start
        assertEquals(100f, value[0], 0f);
    }
}
