package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler picker. The tick under the centre mark is the value; dragging moves the scale
 * one tick (one step) per item spacing and reports each new whole-step value. Every 10th tick is
 * long and labelled, every 5th middle-sized.
 */
public class DecimalScaleRulerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private int itemSpacing, maxLineHeight, middleLineHeight, minLineHeight, textMarginTop, textSize;
    private float min, max, per;
    /** Position while dragging, in value units; value is the last reported whole step. */
    private float position, value;
    private String drawValueText;
    private OnValueChangeListener listener;
    private float lastX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DecimalScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sizes in px: tick spacing, long/middle/short tick heights, label gap and label size. */
    public void setParam(int itemSpacing, int maxLineHeight, int middleLineHeight, int minLineHeight,
            int textMarginTop, int textSize) {
        this.itemSpacing = itemSpacing;
        this.maxLineHeight = maxLineHeight;
        this.middleLineHeight = middleLineHeight;
        this.minLineHeight = minLineHeight;
        this.textMarginTop = textMarginTop;
        this.textSize = textSize;
        requestLayout();
        invalidate();
    }

    /** Starting value, range and step of the scale. */
    public void initViewParam(float value, int min, int max, int per) {
        this.min = min;
        this.max = max;
        this.per = per;
        this.value = Math.max(min, Math.min(max, value));
        position = this.value;
        invalidate();
    }

    /** Text shown for the value instead of the number itself, e.g. "5.6" for 56 tenths. */
    public void setDrawValueText(String drawValueText) {
        this.drawValueText = drawValueText;
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = maxLineHeight + 2 * textMarginTop + 3 * textSize;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging left moves the scale left, so larger values come under the mark.
            position -= (event.getX() - lastX) / itemSpacing * per;
            position = Math.max(min, Math.min(max, position));
            lastX = event.getX();
            float step = min + Math.round((position - min) / per) * per;
            if (step != value) {
                value = step;
                if (listener != null) {
                    listener.onValueChange(value);
                }
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            position = value;
            invalidate();
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        paint.setTextSize(textSize);
        paint.setStrokeWidth(2);
        int count = (int) ((max - min) / per);
        for (int i = 0; i <= count; i++) {
            float x = center + (min + i * per - position) / per * itemSpacing;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            paint.setColor(Color.GRAY);
            int height = i % 10 == 0 ? maxLineHeight : i % 5 == 0 ? middleLineHeight : minLineHeight;
            canvas.drawLine(x, 0, x, height, paint);
            if (i % 10 == 0) {
                canvas.drawText(format(min + i * per), x, maxLineHeight + textMarginTop + textSize, paint);
            }
        }
        paint.setColor(Color.parseColor("#fa5528"));
        paint.setStrokeWidth(4);
        canvas.drawLine(center, 0, center, maxLineHeight + textMarginTop / 2f, paint);
        paint.setTextSize(textSize * 1.5f);
        canvas.drawText(drawValueText != null ? drawValueText : format(value), center,
                maxLineHeight + 2 * textMarginTop + 3 * textSize, paint);
    }

    private String format(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }
}
