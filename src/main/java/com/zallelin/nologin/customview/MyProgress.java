/*
 * Draws a horizontal, capsule-shaped progress bar: a white outlined track with rounded ends, and
 * inside it a filled capsule whose length follows a progress fraction. The geometry uses a 5dp
 * radius, centres the bar 10dp from the top, starts it 10dp from the left and makes it 170dp long.
 * init builds the fixed rectangles once, update stores a new fraction and schedules a redraw, and
 * onDraw paints the outline first and then the fill. In the layout editor, measurement setup and
 * drawing are skipped.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.nologin.utils.ScreenUtils;

public class MyProgress extends View {


    public  MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(isInEditMode()){
            previewLayout(context);
        }else{
            // Here width and height are the x and y of the left cap's centre, not the view size.
            radius = ScreenUtils.dip2px(context, 5);
            width = ScreenUtils.dip2px(context, 10);
            height = ScreenUtils.dip2px(context, 10);
            outWidth = ScreenUtils.dip2px(context, 170);
            init();
        }
    }

    private void previewLayout(Context context){
        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        tv.setText(this.getClass().getSimpleName());
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.GRAY);
    }

    private int outColor = -1;
    private int insideColor = Color.parseColor("#33d7f0");

    /**
     * A fraction of outWidth, so 0.5 fills half the track.
     */
    private float progress = 0;

    private Paint outPaint, insidePaint;
    private RectF insideF, outF, outEndF;

    private int width, height, radius, outWidth;

    private void init() {
        outPaint = new Paint();
        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setAntiAlias(true);
        outPaint.setStrokeWidth(2);
        outPaint.setColor(Color.WHITE);

        insidePaint = new Paint();
        insidePaint.setAntiAlias(true);
        insidePaint.setColor(insideColor);
        insideF = new RectF();
        // The fill's left cap is inset by 1px from the outline's cap so it sits inside the 2px
        // stroke.
        insideF.set(width - radius + 1, height - radius + 1, width + radius, height + radius - 1);

        outF = new RectF();
        outEndF = new RectF();
        // outF bounds the left cap circle centred at (width, height). outEndF bounds the right
        // cap, centred outWidth further along.
        outF.set(width - radius, height - radius, width + radius, height + radius);
        outEndF.set(width + outWidth - radius, height - radius, width + outWidth + radius, height + radius);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        drawOut(canvas);
        drawInside(canvas);
    }

    public void update(float progressTemp) {
        this.progress = progressTemp;
        this.postInvalidate();
    }

    private void drawInside(Canvas canvas) {
        // Values below 0.1 are raised to 0.1 and written back to the field, so even zero progress
        // shows a stub of 17dp (0.1 × 170dp).
        if (progress < 0.1) {
            progress = (float) 0.1;
        }
        // A sweep of 180° starting at 90° draws the left half of the circle, from bottom through
        // left to top.
        canvas.drawArc(insideF, 90, 180, false, insidePaint);
        Rect rect = new Rect();
        // The bar body runs from the left cap's centre to width + progress * outWidth. For
        // example, with width 20px, outWidth 340px and progress 0.5, the right edge is at 190px.
        rect.set(width, height - radius + 1, (int) (width + progress * outWidth), height + radius - 1);
        canvas.drawRect(rect, insidePaint);
        RectF rectF = new RectF();
        rectF.set(width + progress * outWidth - radius, height - radius + 1, width + progress * outWidth + radius, height + radius - 1);
        // The right half-circle is centred at the current fill end, closing the capsule shape.
        canvas.drawArc(rectF, 270, 180, false, insidePaint);
    }

    private void drawOut(Canvas canvas) {
        canvas.drawArc(outF, 90, 180, false, outPaint);
        // Two straight strokes joining the caps at the top and bottom edges of the track.
        canvas.drawLine(width, height + radius, width + outWidth, height + radius, outPaint);
        canvas.drawLine(width, height - radius, width + outWidth, height - radius, outPaint);
        canvas.drawArc(outEndF, 270, 180, false, outPaint);
    }
}
