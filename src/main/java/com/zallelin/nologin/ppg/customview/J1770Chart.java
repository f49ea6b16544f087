/*
 * Draws a scrolling waveform on a path that is kept between draws. onSizeChanged sets the midline
 * and a spacing of one two-hundredth of the width, and it traces the samples already in the
 * CycleList. It also prepares a leftward shift of nine steps. redrawPath applies that shift,
 * appends new samples at the right edge and requests a redraw.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zallelin.nologin.customview.BaseCustomView;
import com.zallelin.nologin.ppg.utils.CycleList;

public class J1770Chart extends BaseCustomView {

	private static final float point_count = 200;

	Paint paint_line;

	float v_width, v_height, baseY, point_space;

	float pre_x, pre_y;

	CycleList list = new CycleList(200);

	Path path = new Path();
	
	Matrix matrix=new Matrix();

	/**
	 * Samples received before the running total reaches 1000 are discarded.
	 */
	int filteredCount = 1000;

	int count = 0;
	int rewindCount = 0;

	public J1770Chart(Context context) {
		super(context);
		initPaints();
	}

	public J1770Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public J1770Chart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	public CycleList getList() {
		return this.list;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		v_width = w;
		v_height = h;
		baseY = v_height / 2;

		point_space = v_width / point_count;

		float x = 0;

		path.moveTo(x, baseY);

		for (int i = 0; i < list.size(); i++) {
			short value = (Short) list.get(i);
			float y = baseY + value / 3;

			path.lineTo(x, y);

			x += point_space;
		}
		
		// On a 1000 px wide view the step is 5 px and the shift is 45 px, which is room for a
		// batch of nine samples.
		float dx=-point_space*9;
		
		matrix.setTranslate(dx, 0);
		
	}

	public void redrawPath(short[] array) {
		count += array.length;
		if (count < filteredCount) {
			return;
		}
		path.transform(matrix);
		
		for (int i = 1; i <= array.length; i++) {

			short value = array[i - 1];
			// Samples beyond plus or minus 150 are drawn at the midline.
			if(Math.abs(value)>150){
				value=0;
			}

			// Integer division: a sample of 100 is drawn 33 px below the midline.
			float y = baseY + value / 3;

			// With nine samples, the points land from width minus 8 steps up to the right edge
			// itself.
			float x=v_width-point_space*(9-i);
			
			path.lineTo(x, y);

			// After every 1000 appended points the path is emptied and restarted at the current
			// point, so it does not grow without bound.
			if (rewindCount == 1000) {
				path.rewind();
				path.moveTo(x, y);
				rewindCount = 0;
			}

			rewindCount++;

		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint_line);
	}

	// 初始化画笔
	private void initPaints() {
		paint_line = new Paint();
		paint_line.setAntiAlias(true);
		paint_line.setColor(Color.parseColor("#3385FF"));
		paint_line.setStrokeWidth(1f * resolution_ratio);
		paint_line.setStyle(Paint.Style.STROKE);
	}

}
