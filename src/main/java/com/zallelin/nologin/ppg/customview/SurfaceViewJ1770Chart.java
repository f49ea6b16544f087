/*
 * Draws a scrolling waveform on a transparent SurfaceView from a background thread. Producers add
 * Short samples to the list returned by getOuter_list. On each frame the thread moves up to nine
 * of them into the list returned by getList, rebuilds one Path across the width from that list,
 * and posts it. surfaceChanged sets the scale and starts the thread, and surfaceDestroyed stops
 * it.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallelin.nologin.ppg.utils.CycleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SurfaceViewJ1770Chart extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
    private SurfaceHolder mHolder;
    private Canvas mCanvas;//用于绘制的画布
    /**
     * Written from the surface callbacks and read by the drawing thread, hence volatile; the loop
     * in run ends on its next pass after this turns false.
     */
    private volatile boolean mIsDrawing;//控制绘画线程的标志位
    private Thread mThread;
    Paint paint = new Paint();
    Path path = new Path();
    RectF rectF = null;
    float v_width;
    float v_height;
    int width;
    int height;
    float midY;
    float point_space;
    /**
     * Sets the horizontal scale, because point_space is the view width divided by this count; the
     * same count is also passed to the CycleList constructor.
     */
    int pointCountPerScreen = 800;//每屏幕的点数
    /**
     * Holds incoming samples. run drains it nine entries at a time while holding its monitor,
     * which is the same lock that the synchronized wrapper's own add and get use.
     */
    volatile List<Short> outer_list = Collections.synchronizedList(new ArrayList<Short>(200));
    CycleList list = new CycleList(pointCountPerScreen);



    public SurfaceViewJ1770Chart(Context context) {
        super(context);
        initView();
    }

    public SurfaceViewJ1770Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SurfaceViewJ1770Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mHolder = getHolder();
        // Places the surface above the window and makes its format translucent, so cleared pixels
        // let the views behind show through.
        setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);// 设置背景透明
        mHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);// 屏幕常亮
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsDrawing = true;
        initPaints();
    }


    private void initPaints() {
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(Color.parseColor("#3385FF"));
        paint.setStrokeWidth(7);
        paint.setStyle(Paint.Style.STROKE);
    }

    public List<Short> getOuter_list() {
        return outer_list;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        v_width = width;
        v_height = height;
        this.width = width;
        this.height = height;
        midY = v_height / 2;
        rectF = new RectF(0, 0, v_width, v_height);
        // Example: a 1600 px wide surface gives 1600 / 800 = 2 px between samples, and a 600 px
        // tall one puts midY at 300.
        point_space = v_width / pointCountPerScreen;
        // A drawing thread is started when none is running. It stops only when
        // surfaceDestroyed clears mIsDrawing.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(this);
            mThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsDrawing = false;//使线程关闭
    }

    public CycleList getList() {
        return list;
    }

    @Override
    /**----------核心代码------------*/
    public void run() {
        while (mIsDrawing) {
            path.reset();
            // The whole frame, including the sleep, runs while holding list's monitor, so another
            // thread that locks it waits until a frame ends.
            synchronized (list) {
                Short start = (Short) list.get(0);
                // Samples are scaled by integer division by 4 around the vertical centre. Screen y
                // grows downward, so a sample of 400 plots at midY + 100, below the centre, and -7
                // becomes -1.
                float y = (start / 4) + midY;
                path.moveTo(0, y);
                synchronized (outer_list) {
                    // 90 / 10 is 9, so at most nine samples move per frame; null entries are
                    // skipped but still count toward the nine.
                    for (int i = 0; i < 90 / 10; i++) {
                        if (i >= outer_list.size()) {
                            break;
                        }
                        Short sh = outer_list.get(i);
                        if (sh == null) {
                            continue;
                        }
                        list.add(sh);
                    }
                    // Removes the same first nine entries that were just read, nulls included.
                    // Adds from other threads block on this monitor, so no sample can slip in
                    // between the copy and the removal.
                    for (int i = 0; i < 90 / 10; i++) {
                        if (outer_list.isEmpty()) {
                            break;
                        }
                        outer_list.remove(0);
                    }
                }
                // Point i sits at x = point_space * i, so with 800 points on a 1600 px surface the
                // last one lands at x = 1598.
                for (int i = 1; i < list.size(); i++) {
                    Short z = (Short) list.get(i);
                    y = (z / 4) + midY;
                    float x = point_space * i;
                    path.lineTo(x, y);
                }
                draw();
                try {
                    // Pauses about 30 ms between frames; with nine samples per frame this limits
                    // intake to roughly 300 samples per second at most.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void draw() {
        try {
            // Any exception while locking or drawing is logged, and the thread carries on to the
            // next frame.
            mCanvas = mHolder.lockCanvas();// 在SurfaceView上加锁,锁定整个画布
            // CLEAR mode wipes the buffer to full transparency, so only the current path shows
            // over the views behind.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.drawPath(path, paint);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A locked canvas is always unlocked and posted.
            if (mCanvas != null)
                mHolder.unlockCanvasAndPost(mCanvas);//解锁当前画布并显示
        }
    }

}
