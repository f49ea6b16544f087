/*
 * Draws a one-day sleep chart from up to 96 SportData samples. It shows eight axis labels, a
 * horizontal baseline and one narrow column per sleep sample, or a centred hint message when there
 * is no sleep sample. onDraw must keep its order: drawAxesText and drawAxes derive axesBottom and
 * axesLine from the measured height, and drawColumn then uses axesLine for the bottom of each
 * column and the hint position. updateData swaps the shared list and schedules a redraw.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallelin.nologin.R;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.ArrayList;

public class MyColumnView extends View {

    private int colorDeepSleep;
    private int colorLightSleep;
    /**
     * The -1 starting values are always replaced in the constructor by the styled colour or its
     * fallback.
     */
    private int colorAxesText = -1;
    private int colorAxes = -1;

    private Paint mAxesPaint, mColumnPaint, mAxesTextPaint, mTipsPaint;
    private int axesWidth, axesBottom, height, deepColumnTop, lightColumnTop, axesLine, tips;

    private ArrayList<SportData> datas;

    public MyColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyColumnChatView);
        colorDeepSleep = array.getColor(0, Color.parseColor("#97A7E1"));
        colorLightSleep = array.getColor(1, Color.parseColor("#CAD3F0"));
        colorAxesText = array.getColor(2, Color.parseColor("#999999"));
        colorAxes = array.getColor(2, Color.parseColor("#999999"));
        array.recycle();

        mAxesPaint = new Paint();
        mAxesPaint.setColor(colorAxes);
        mAxesPaint.setAntiAlias(true);
        mAxesPaint.setStrokeWidth(ScreenUtils.dip2px(context, 1));

        mAxesTextPaint = new Paint();
        mAxesTextPaint.setColor(colorAxesText);
        mAxesTextPaint.setAntiAlias(true);
        mAxesTextPaint.setTextSize(ScreenUtils.dip2px(context, 12));

        mColumnPaint = new Paint();
        mColumnPaint.setAntiAlias(true);

        mTipsPaint = new Paint();
        mTipsPaint.setAntiAlias(true);
        mTipsPaint.setColor(Color.parseColor("#999999"));
        mTipsPaint.setTextAlign(Paint.Align.CENTER);
        mTipsPaint.setTextSize(ScreenUtils.dip2px(context, 14));

        // The axis spans the screen width less 32dp and starts at x = 0.
        axesWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 32);
        // Only a starting value; drawAxesText recomputes axesBottom from the measured height on
        // every draw.
        axesBottom = ScreenUtils.dip2px(context, 170);
        // Deep-sleep columns start 40dp from the top and light-sleep columns start 100dp from the
        // top, so deep columns are drawn 60dp taller.
        deepColumnTop = ScreenUtils.dip2px(context, 40);
        lightColumnTop = ScreenUtils.dip2px(context, 100);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxesText(canvas);
        drawAxes(canvas);
        drawColumn(canvas);
    }

    public void updateData(ArrayList<SportData> datas) {
        this.datas = datas;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec size whatever the mode, and keeps it in height for the axis calculations.
        height = MeasureSpec.getSize(heightMeasureSpec);  // 获取高度
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private void drawColumn(Canvas canvas) {
        // Splits the axis into 96 equal slots, one per sample index. With axesWidth 960, sample i
        // covers x from 10i to 10i + 10. Any index above 95 lands beyond axesWidth.
        float margin = axesWidth / 96f;
        boolean having = false;
        // Depends on axesLine, which drawAxes has just set, so the hint sits 15dp above the
        // baseline.
        tips = axesLine - ScreenUtils.dip2px(getContext(), 15);
        if (datas != null && datas.size() != 0) {
            for (int i = 0; i < datas.size(); i++) {
                // Only samples of type 0 are drawn. Deep sleep takes precedence over light sleep.
                // A type-0 sample with both values at zero draws nothing, but it still counts as
                // data and suppresses the hint.
                if (datas.get(i).getType() == 0) {
                    having = true;
                    if (datas.get(i).getDeepSleep() != 0) {
                        mColumnPaint.setColor(colorDeepSleep);
                        // Columns stop 1dp above the baseline so they do not cover the axis
                        // stroke.
                        canvas.drawRect(margin * i, deepColumnTop, margin * (i + 1), axesLine - ScreenUtils.dip2px(getContext(), 1), mColumnPaint);
                    } else if (datas.get(i).getLightSleep() != 0) {
                        mColumnPaint.setColor(colorLightSleep);
                        canvas.drawRect(margin * i, lightColumnTop, margin * (i + 1), axesLine - ScreenUtils.dip2px(getContext(), 1), mColumnPaint);
                    }
                }
            }
            // The fixed hint is drawn at the horizontal centre of the axis when the list is
            // non-empty but holds no type-0 sample; the else branch covers a null or empty list.
            if (!having) {
                canvas.drawText("\u4eca\u65e5\u8fd8\u672a\u4ea7\u751f\u7761\u7720\u6570\u636e\u54e6\uff01", axesWidth / 2, tips, mTipsPaint);
            }
        }else {
             canvas.drawText("\u4eca\u65e5\u8fd8\u672a\u4ea7\u751f\u7761\u7720\u6570\u636e\u54e6\uff01", axesWidth / 2,tips , mTipsPaint);
        }
    }

    private void drawAxesText(Canvas canvas) {
        // Labels sit 5dp above the bottom edge of the view.
        axesBottom = height - ScreenUtils.dip2px(getContext(), 5);
        // Eight labels, axesWidth / 8 apart. Indices 0–3 give 12, 15, 18, 21 and indices 4–7 give
        // 0, 3, 6, 9, so the scale starts at 12, steps by 3 and wraps. That puts twelve of the 96
        // column slots between neighbouring labels.
        float margin = axesWidth / 8f;
        for (int i = 0; i < 8; i++) {
            if (i < 4) {
                canvas.drawText((i + 4) * 3 + "", margin * i, axesBottom, mAxesTextPaint);
            } else {
                canvas.drawText((i - 4) * 3 + "", margin * i, axesBottom, mAxesTextPaint);
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        // The baseline sits 20dp above the bottom edge; drawColumn reads axesLine, so this must
        // run before it.
        axesLine = height - ScreenUtils.dip2px(getContext(), 20);
        canvas.drawLine(0, axesLine, axesWidth, axesLine, mAxesPaint);
    }
}
