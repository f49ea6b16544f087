/*
 * Draws a filled circle with two lines of text on a SurfaceView from a background thread.
 * surfaceChanged records the size and starts the thread if none is alive, and run repeats draw
 * while isDrawing is set. surfaceDestroyed clears the flag and waits for the thread to end before
 * dropping it.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ClickMeView extends SurfaceView implements Runnable,SurfaceHolder.Callback {

	Paint paint_circle, paint_text;

	float v_width, v_height;

	Canvas mCanvas;

	SurfaceHolder mHolder;

	float resolution_ratio = 0;

	RectF rectf_circle;

	/**
	 * Written on the UI thread and read by the draw thread, so it is volatile and the loop in run
	 * sees the stop request.
	 */
	volatile boolean isDrawing = false;

	Thread drawThread;


	public ClickMeView(Context context) 
	{
		super(context);
		initPaints();
		// init must follow initPaints, because it rewrites the text size on paint_text, which
		// initPaints set while resolution_ratio was still 0.
		init();
	}

	public ClickMeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
		init();
	}

	public ClickMeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
		init();
	}


	// 初始化画笔
	private void initPaints() {
		paint_circle = new Paint();
		paint_circle.setAntiAlias(true);
		paint_circle.setColor(Color.parseColor("#FA5528"));

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(Color.parseColor("#FFFFFF"));
		paint_text.setTextSize(19f * resolution_ratio);

	}



	// 初始化
	private void init() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Takes the smaller ratio against a 480 by 800 base: a 1080 by 1920 screen gives min(2.25,
		// 2.4) = 2.25, so text is 42.75 px.
		resolution_ratio =Math.min(dm.widthPixels / 480f, dm.heightPixels / 800f);
		paint_text.setTextSize(19f * resolution_ratio);

		mHolder = getHolder();



	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		
		isDrawing = true;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		v_height = height;
		v_width = width;
		rectf_circle = new RectF(0,0,v_width, v_height);
		if (drawThread == null || !drawThread.isAlive()) {
			drawThread = new Thread(this);
			drawThread.start();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		isDrawing = false;
		if (drawThread != null) {
			try {
				// Joining waits for the current frame to finish, so no canvas stays locked after
				// the surface is gone.
				drawThread.join();
			} catch (InterruptedException e) {
			}
			drawThread = null;
		}
	}
	@Override
	public void run() {
		while (isDrawing) 
		{
			draw();
		}
	}
	private void draw() {
		try {
			mCanvas = mHolder.lockCanvas();
			mCanvas.drawCircle(rectf_circle.centerX(), rectf_circle.centerY(), rectf_circle.width()/2, paint_circle);
			// Text sits at 23 percent of the circle's width, with baselines at 38 and 72 percent
			// of its height.
			mCanvas.drawText("点我", rectf_circle.width()*0.23f,
					rectf_circle.height() * 0.38f, paint_text);
			mCanvas.drawText("测量", rectf_circle.width()*0.23f,
					rectf_circle.height() * 0.72f, paint_text);
		} catch (Exception e) {
		} finally {
			if (mCanvas != null) {
				mHolder.unlockCanvasAndPost(mCanvas);
			}
		}

	}

}
