package com.zallelin.nologin.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a faint full circle with an arc over it from the top, clockwise, for a fraction
 * from 0 to 1. startAnim sweeps the arc from the last target to the new one.
 */
public class CicleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();
    private int color = Color.parseColor("#605f5c");
    private float progress;
    private float target;

    public CicleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /** Colours the ring; the background circle is the same colour, faint. */
    public void changeCicleColor(int color) {
        this.color = color;
        invalidate();
    }

    public void startAnim(float end) {
        if (end == target) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(target, end);
        target = end;
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.setDuration(500).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        rectF.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        paint.setColor(color);
        paint.setAlpha(0x40);
        canvas.drawArc(rectF, 0, 360, false, paint);
        paint.setAlpha(0xff);
        canvas.drawArc(rectF, -90, progress * 360, false, paint);
    }
}
