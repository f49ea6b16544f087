/*
 * Draws a round heart-rate readout: a white outlined circle, the reading split into a leading part
 * and a two-digit part, a "bpm" label with a rule under it, a caption, and an orange arc that
 * grows clockwise from the bottom as progress rises. Callers set values through setHrValue and
 * setProgress, and only onDraw reads them. Every position comes from rectf_ring, which
 * onSizeChanged builds.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.BaseCustomView;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.service.MyApplication;

public class MeasurementProgressView extends BaseCustomView {

	Paint paint_number1, paint_number2, paint_text, paint_arc;
	/**
	 * Inset in raw pixels on each side, not scaled by resolution_ratio.
	 */
	private float RING_PADDING = 15f;
	float v_height, v_width;
	private int hrValue = 0;
	private int progress = 0;
	RectF rectf_ring;


	public MeasurementProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	public MeasurementProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public MeasurementProgressView(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * Sizes are multiples of resolution_ratio from BaseCustomView. paint_number1 is a stroke
	 * paint, so the ring and the leading "0" drawn with it come out outlined, while paint_number2
	 * keeps the default fill.
	 */
	private void initPaints() {
		paint_number1 = new Paint();
		paint_number1.setAntiAlias(true);
		paint_number1.setColor(getResources().getColor(R.color.white));
		paint_number1.setTextSize(58 * resolution_ratio);
		paint_number1.setStyle(Paint.Style.STROKE);
		paint_number1.setTypeface(Common.typeface_number);

		paint_number2 = new Paint();
		paint_number2.setAntiAlias(true);
		paint_number2.setColor(getResources().getColor(R.color.white));
		paint_number2.setTextSize(58 * resolution_ratio);
		paint_number2.setTypeface(Common.typeface_number);

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(getResources().getColor(R.color.white));
		paint_text.setTextSize(22 * resolution_ratio);

		paint_arc = new Paint();
		paint_arc.setColor(Color.parseColor("#FA5528"));
		paint_arc.setStyle(Paint.Style.STROKE);
		paint_arc.setStrokeCap(Paint.Cap.ROUND);
		paint_arc.setAntiAlias(true);
		paint_arc.setStrokeWidth(8 * resolution_ratio);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		v_height = (float)h;
		v_width = (float)w;
		// rectf_ring is set only here, so onDraw depends on the view having been sized first.
		// Example: a 300 by 300 view gives a ring box from 15 to 285.
		rectf_ring=new RectF(RING_PADDING,RING_PADDING,v_width-RING_PADDING,v_height-RING_PADDING);
	}

	/**
	 * There is no invalidate here or in setProgress; a new value appears on the next draw the
	 * caller triggers.
	 */
	public void setHrValue(int hr){
		hrValue=hr;
	}
	public void setProgress(int progress){
		this.progress=progress;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Reset each frame because both branches below leave this paint in the dim colour.
		paint_number1.setColor(getResources().getColor(R.color.white));
		canvas.drawCircle(rectf_ring.centerX(),rectf_ring.centerY(),rectf_ring.width()/2,paint_number1);
		// Splits the reading into hundreds and remainder: 123 gives k 1 and i 23, and 72 gives k 0
		// and i 72.
		int i = hrValue % 100;
		int k = hrValue / 100;
		if (hrValue >= 100) {
			paint_number1.setColor(Color.parseColor("#76574F"));
			canvas.drawText("" + k, rectf_ring.width() * 0.27f, rectf_ring.height() * 0.4f, paint_number2);
			canvas.drawText(Util.concateZero(i), rectf_ring.width() * 0.45f, rectf_ring.height() * 0.4f, paint_number2);
		} else {
			paint_number1.setColor(Color.parseColor("#76574F"));
			// Below 100 the leading slot shows a dim outlined "0", and the whole value goes to the
			// right slot.
			canvas.drawText("0", rectf_ring.width() * 0.27f, rectf_ring.height() * 0.4f, paint_number1);
			canvas.drawText(Util.concateZero(hrValue), rectf_ring.width() * 0.45f, rectf_ring.height() * 0.4f, paint_number2);
		}
		canvas.drawText("bpm", rectf_ring.width() * 0.435f, rectf_ring.height() * 0.56f, paint_text);
		canvas.drawLine(rectf_ring.width() * 0.15f, rectf_ring.height() * 0.62f, rectf_ring.width() * 0.9f, rectf_ring.height() * 0.62f, paint_text);
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			canvas.drawText(this.getResources().getString(R.string.gesture_str6), rectf_ring.width() * 0.325f, rectf_ring.height() * (0.83f), paint_text);
		} else {
			canvas.drawText(this.getResources().getString(R.string.gesture_str6), rectf_ring.width() * 0.285f, rectf_ring.height() * (0.83f), paint_text);
		}
		// Android angles run clockwise from three o'clock, so 90 starts the arc at the bottom. A
		// progress of 25 sweeps 90 degrees, and 100 closes the ring.
		canvas.drawArc(rectf_ring, 90, 360 * (float)progress  / 100, false, paint_arc);
	}
}
