/*
 * Runs a SurfaceView drawing loop: the constructors register the view as its own surface callback,
 * and surfaceCreated sets the running flag. surfaceChanged records the size and point spacing and
 * starts the draw thread, and surfaceDestroyed clears the flag so run returns. Each frame clears
 * the surface and strokes the shared path, about every 30 ms. getList exposes an 800-entry
 * CycleList.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallelin.nologin.ppg.utils.CycleList;

import java.util.List;

public class J1770HistoryChart extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	Canvas mCanvas;
	SurfaceHolder mHolder;

	/**
	 * Volatile, so the draw thread sees the stop request made on the UI thread.
	 */
	volatile boolean isDrawing = false;
	private Thread mDrawThread;

	float v_width, v_height;
	int width, height;
	float point_space;

	Paint paint_line;

	float midY;

	Paint paint = new Paint();
	Path path = new Path();

	RectF rectF = null;
	/**
	 * Also sizes the CycleList, because that field is initialised after this one in declaration
	 * order.
	 */
	int pointCountPerScreen = 800;

	CycleList list = new CycleList(pointCountPerScreen);

	public J1770HistoryChart(Context context) {
		super(context);
		initPaints();
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public J1770HistoryChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public J1770HistoryChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	private void initPaints() {
		paint_line = new Paint();
		paint_line.setAntiAlias(true);
		paint_line.setColor(Color.parseColor("#3385FF"));
		paint_line.setStyle(Paint.Style.STROKE);
	}

	@
	Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	@
	Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@
	Override
	public void surfaceCreated(SurfaceHolder holder) {
		isDrawing = true;
		initPaints();
	}

	@
	Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		v_width = width;
		v_height = height;

		this.width = width;
		this.height = height;

		midY = v_height / 2;
		rectF = new RectF(0, 0, v_width, v_height);
		// With 800 points per screen, an 800 px wide surface gives one pixel per point.
		point_space = v_width / pointCountPerScreen;
		
		// A size change starts a drawing thread unless one is still running; the thread ends once
		// surfaceDestroyed clears isDrawing.
		if (mDrawThread == null || !mDrawThread.isAlive()) {
			mDrawThread = new Thread(this);
			mDrawThread.start();
		}
		

	}

	@
	Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread is not joined here, so a frame already in progress may finish after this
		// returns.
		isDrawing = false;
	}

	public CycleList getList() {
		return this.list;
	}

	@
	Override
	public void run() {
		while (isDrawing) {
			draw();
			try {
				// The pause limits the loop to roughly 33 frames per second, not counting draw
				// time.
				Thread.sleep(30);
			} catch (InterruptedException e) {

				e.printStackTrace();

			}
		}
	}

	private void draw() {
		try {
			mCanvas = mHolder.lockCanvas();
			// Color 0 is fully transparent, so each frame starts from an empty surface.
			mCanvas.drawColor(0);
			mCanvas.drawPath(path, paint);

		} catch (Exception ex) {
		} finally {
			// Always posts a locked canvas, so the surface lock is released even as the surface
			// is torn down.
			if (mCanvas != null)
				mHolder.unlockCanvasAndPost(mCanvas);
		}

	}

	public void renderData(List<Short> list) {
	}

}
