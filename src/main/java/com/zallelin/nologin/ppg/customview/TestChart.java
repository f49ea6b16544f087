/*
 * Draws one horizontal black line at the vertical centre and lets callers move it. newPoint
 * extends the path one step to the right, and shiftLeft moves the whole path one step to the left;
 * each call is followed by a redraw. onSizeChanged sets the step size and rebuilds the line.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zallelin.nologin.customview.BaseCustomView;

public class TestChart extends BaseCustomView {
    Path path = new Path();
    float v_width;
    float v_height;
    RectF rectf;
    Paint paint_path;
    /**
     * Number of steps across the width; for example, a 500 px wide view gives point_space = 100.
     */
    float point_count = 5;
    float point_space;

    public TestChart(Context context) {
        super(context);
        initPaints();
    }

    public TestChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TestChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void shiftLeft() {
        Matrix matrix = new Matrix();
        matrix.setTranslate(-point_space, 0);
        // Every point moves, including the path's current end, so a following newPoint continues
        // from the shifted end.
        path.transform(matrix);
        invalidate();
    }

    public void newPoint() {
        // The step is relative to the last point, so the line stays horizontal. Before the first
        // onSizeChanged, point_space is 0 and the segment has no length.
        path.rLineTo(point_space, 0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_width = w;
        v_height = h;
        point_space = v_width / point_count;
        rectf = new RectF(0, 0, v_width, v_height);
        // The path is reset, so every size change draws five fresh segments.
        path.reset();
        path.moveTo(0, rectf.centerY());
        for (int i = 0; i < 5; i++) {
            path.rLineTo(point_space, 0);
        }
    }

    private void initPaints() {
        paint_path = new Paint();
        paint_path.setAntiAlias(true);
        paint_path.setStrokeWidth(3 * resolution_ratio);
        paint_path.setColor(Color.parseColor("#A0A0A0"));
        paint_path.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This colour replaces the grey set in initPaints on every draw, so the line always
        // appears black.
        paint_path.setColor(Color.parseColor("#000000"));
        canvas.drawPath(path, paint_path);
    }
}
