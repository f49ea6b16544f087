/*
 * Draws a waveform from the samples in a 2000-entry CycleList that callers fill through getList.
 * onSizeChanged derives the vertical midline and a spacing that spreads 2000 samples across the
 * width. onDraw rebuilds a single path from the list on every draw and strokes it.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zallelin.nologin.customview.BaseCustomView;
import com.zallelin.nologin.ppg.utils.CycleList;

public class B005Chart extends BaseCustomView {
	
	private static final float point_count = 2000;
	Paint paint_line;
	 float v_width, v_height, baseY, 
			point_space;

	 CycleList list = new CycleList(2000);
	private final float adcMax=256;
	public B005Chart(Context context) {
		super(context);
		initPaints();
	}

	public B005Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public B005Chart(Context context, AttributeSet attrs, int defStyleAttr) {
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

		// For a 1000 px wide view, each sample step is 0.5 px.
		point_space = v_width / point_count;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		list.getArray();
		Path path = new Path();
		float x = 0;
		 
		path.moveTo(x, baseY);
		for (int i = 0; i < list.size() - 1; i++) {
			
			
				// The list holds boxed Short values, and the cast throws for any other type.
				int value = (Short) list.get(i);
				// With adcMax 256 the limit is 300: a sample above 300 is replaced by 200 and one
				// below -300 by -200, so spikes are drawn at a fixed height.
				if (value > adcMax * 1.171875) {// 上溢出
					value = (int) (value - (value - adcMax * 0.78125));
				}  // 下溢出
				else if (value < -adcMax * 1.171875) {
					value = (int) (value + (-adcMax * 0.78125 - value));
				}
				
				// Positive samples rise above the midline at twice their value in pixels, so 100
				// is drawn 200 px up.
				path.lineTo(x, baseY-value * 2);
				
				
			
			
			x += point_space;
		}
		
		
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
