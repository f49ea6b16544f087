package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * ECG trace: the caller fills the points x[i], y[i] (px) and calls postInvalidate; the view draws
 * the line through them in order.
 */
public class EcgGraphicView extends View {

    /** Twelve seconds at 250 samples per second, the length EcgActivityWatch fills. */
    private static final int SIZE = 250 * 12;

    public float[] x = new float[SIZE];
    public int[] y = new int[SIZE];

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public EcgGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#EC433C"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The activity drops the arrays when it is destroyed.
        if (x == null || y == null) {
            return;
        }
        path.reset();
        path.moveTo(x[0], y[0]);
        for (int i = 1; i < x.length; i++) {
            path.lineTo(x[i], y[i]);
        }
        canvas.drawPath(path, paint);
    }
}
