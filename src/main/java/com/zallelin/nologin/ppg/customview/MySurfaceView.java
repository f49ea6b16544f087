/*
 * Waveform surface that one background thread redraws about every 50 ms. surfaceCreated builds the
 * paint, path and thread. surfaceChanged sets the size-derived spacing and baseline and starts the
 * thread, refresh stores incoming samples and can also start it, and surfaceDestroyed interrupts
 * it. Each frame lays a path from the left edge at baseY, stepping point_space to the right once
 * per entry in the cycle list, then outlines the whole surface.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallelin.nologin.ppg.utils.CycleList;

/**
 * Description : 波形图自定义控件
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    SurfaceHolder mSurfaceHolder;
    Canvas mCanvas;
    Paint paint_line;
    CycleList list = new CycleList(40 * 5);
    float point_space;
    Thread thread = null;
    float baseY;
    private final static float point_count = 40 * 5;

    RectF rectf;

    /**
     * Volatile so that an array set by refresh on the caller's thread is visible to the render
     * thread.
     */
    volatile short[] data;
    Path path;
    Matrix matrix;

    boolean isInitDraw = true;
    Rect rect;
    float v_height;
    float v_width;


    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySurfaceView(Context context) {
        super(context);
        init();
    }


    private void init() {
        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);
        this.setWillNotDraw(false);
    }

    public CycleList getList() {
        return list;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        paint_line = new Paint();
        paint_line.setAntiAlias(true);
        paint_line.setColor(Color.parseColor("#3385FF"));
        paint_line.setStrokeWidth(10);
        paint_line.setStyle(Paint.Style.STROKE);
        matrix = new Matrix();
        matrix.setTranslate(-9f * point_count, 0);
        path = new Path();
        // Created but not started. surfaceChanged or refresh starts it, whichever comes first; it
        // is the one render loop of this surface.
        this.thread = new Thread(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.v_width = width;
        this.v_height = height;
        // The 200 slots span the full width, so a 1000 pixel surface gives 5 pixels per slot.
        // Until this runs, point_space and baseY stay 0.
        this.point_space = v_width / point_count;
        this.baseY = v_height / 2;
        this.rectf = new RectF(0, 0, v_width, v_height);
        this.rect = new Rect(0, 0, width, height);
        // A thread can be started only once, and the NEW check keeps this method and refresh from
        // both starting it.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.thread.interrupt();
    }

    /**
     * thread is created in surfaceCreated, so this method must not run before the surface exists.
     */
    public void refresh(short[] data) {
        this.data = data;
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }


    @Override
    public void run() {
        // The loop ends when surfaceDestroyed interrupts it.
        while (true) {
            drawing();
            try {
                // An interrupt that arrives while drawing leaves the flag set, so this sleep
                // throws at once and the loop still ends.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }


    private void drawing() {


        try {
            path.reset();
            mCanvas = mSurfaceHolder.lockCanvas();
            // No canvas once the surface is gone.
            if (mCanvas == null) {
                return;
            }
            path.moveTo(0, baseY);
            // Path length follows how full the list is: 200 entries at 5 pixels reach the right
            // edge, and 100 entries stop at mid-width.
            for (int i = 0; i < list.size(); i++) {
                path.rLineTo(point_space, 0);
            }

            mCanvas.drawPath(path, paint_line);


            mCanvas.drawRect(rectf, paint_line);
        } finally {
            if (mCanvas != null)
                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
        }


    }


}
