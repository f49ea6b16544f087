/*
 * Animates a growing sine curve on a SurfaceView from a worker thread. surfaceCreated starts the
 * thread. Its run loop draws the current path, shifts the path 3 px left and appends the next
 * point. surfaceDestroyed clears the flag and waits for the thread to end.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SinView extends SurfaceView implements SurfaceHolder.Callback,Runnable {
	private Canvas mCanvas;
	private SurfaceHolder mHolder;
    private Path mPath;
    private Paint mPaint;
    private Matrix mMatrix;
    /**
     * Volatile so the worker thread sees the flag that surfaceDestroyed clears.
     */
    private volatile boolean mIsDrawing;
    private Thread mThread;
	private int x=0;
	private int y=0;
	public SinView(Context context) {
		super(context);
		initView();
	}

	public SinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SinView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
		
		mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mMatrix = new Matrix();
        // Applied to the path each frame, moving every existing point 3 px left.
        mMatrix.setTranslate(-3, 0);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mIsDrawing = true;
		// The curve starts at the left edge on the 400 px baseline.
		mPath.moveTo(0, 400);
		// 开启子线程进行绘制
		mThread = new Thread(this);
		mThread.start();
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsDrawing = false;
		try {
			// Joining keeps any frame from being drawn after the surface is released; on interrupt
			// the thread's interrupt flag is restored.
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		while (mIsDrawing) {
			draw();
			mPath.transform(mMatrix);
			x += 3;
			// x is used as degrees: x = 90 gives y = 400 + 100 × sin 90° = 500, an amplitude of
			// 100 around y = 400.
			y = (int) (400 + 100 * Math.sin(x * Math.PI / 180));
			mPath.lineTo(x, y);
		}
	}

	private void draw() {
		try {
			// Reset so a failed lock leaves nothing for finally to post. A null canvas makes
			// drawColor throw, and the empty catch swallows it.
			mCanvas = null;
			mCanvas = mHolder.lockCanvas();
			mCanvas.drawColor(Color.WHITE);
			mCanvas.drawPath(mPath, mPaint);
		} catch (Exception e) {
		} finally {
			if (mCanvas != null)
				mHolder.unlockCanvasAndPost(mCanvas);
		}
	}
}
