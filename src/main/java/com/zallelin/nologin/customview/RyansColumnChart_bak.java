/*
 * Draws a horizontally scrollable bar chart of heart-rate values, one thin bar per index across
 * three view widths, with hour labels below and fixed rate labels on the left. Size changes build
 * the bar geometry in chart coordinates. Horizontal drags go through the gesture listener, which
 * moves the visible window and clamps it to the whole area before requesting a redraw. Each draw
 * shifts every bar by the window's left edge, sets its height from the matching value and its
 * colour from the matching type. Values and types are supplied by the setters and read only when
 * drawing.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.zallelin.nologin.R;

import java.util.List;

public class RyansColumnChart_bak extends BaseCustomView {
	Paint paint_text;
	Paint paint_column;
	Paint paint_spacing;
	Context mContext = null;
	float v_width;
	float v_height;
	float columnBottom;
	float columnWidth;
	float columnSpacing;

	RectF[] rect_columns;
	RectF[] rect_spacing;
	RectF rectf_currentViewPort;// visible part of the chart
	RectF rectf_viewPort;// whole scrollable area
	int columnsCountPerPage;

	/**
	 * Both start false and become true on the first clamp that finds the window inside the whole
	 * area, so the first scroll event moves nothing.
	 */
	boolean canLeft = false;
	boolean canRight = false;

	public RyansColumnChart_bak(Context context) {
		super(context);
		mContext = context;
		initPaints();
	}

	public RyansColumnChart_bak(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPaints();
	}

	public RyansColumnChart_bak(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initPaints();
	}
	/**
	 * Outside the left edge the window snaps to the first view width; past the right edge it snaps
	 * to the last, e.g. width 400 gives left 800 and right 1200.
	 */
	private void constraitViewPort() {
		if (rectf_currentViewPort.left < rectf_viewPort.left) {
			rectf_currentViewPort.left = Math.max(rectf_currentViewPort.left, rectf_viewPort.left);
			rectf_currentViewPort.right = v_width;
			canLeft = false;
		} else if (rectf_currentViewPort.right > rectf_viewPort.right) {
			rectf_currentViewPort.right = Math.min(rectf_currentViewPort.right, rectf_viewPort.right);
			rectf_currentViewPort.left = rectf_viewPort.right - v_width;
			canRight = false;
		} else {
			canLeft = true;
			canRight = true;
		}
	}

	private GestureDetector.OnGestureListener GestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// After a left-edge clamp, canLeft is false but canRight keeps its earlier value, so
			// the window can still move through the second branch.
			if (canLeft) {
				rectf_currentViewPort.left += distanceX;
				rectf_currentViewPort.right += distanceX;
			} else if (canRight) {
				rectf_currentViewPort.left += distanceX;
				rectf_currentViewPort.right += distanceX;
			}
			Log.e("abc",
					"Left : " + rectf_currentViewPort.left + " Right:" + rectf_currentViewPort.right);
			Log.e("abc",
					"GlobalLeft : " + rectf_viewPort.left + " GlobalRight:" + rectf_viewPort.right);

			constraitViewPort();
			ViewCompat.postInvalidateOnAnimation(RyansColumnChart_bak.this);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	};

	private MyGestureDetector mGestureDetector = null;

	Scroller mScroller = null;

	private void initPaints() {
		mScroller = new Scroller(mContext);
		mGestureDetector = new MyGestureDetector(mContext, GestureListener);

		paint_text = new Paint();
		paint_text.setColor(getResources().getColor(R.color.white));
		paint_text.setAntiAlias(true);
		paint_text.setTextSize(15 * resolution_ratio);

		paint_column = new Paint();
		paint_column.setAntiAlias(true);
		paint_column.setStyle(Paint.Style.FILL);

		paint_spacing = new Paint();
		paint_spacing.setAntiAlias(true);
		paint_spacing.setStyle(Paint.Style.FILL);
		paint_spacing.setColor(getResources().getColor(R.color.transparent));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		v_width = w;
		v_height = h;
		// the scrollable area is three view widths wide
		rectf_viewPort = new RectF(0, 0, 3 * v_width, v_height);
		rectf_currentViewPort = new RectF(0, 0, v_width, v_height);
		columnBottom = 0.8f * v_height;

		// generate columns
		columnsCountPerPage = 1440 / 3;
		// Bar and gap share each pitch equally; at width 960 each is 1 pixel wide, giving 480 bars
		// per view width and 1440 bars over 2880 pixels.
		columnWidth = v_width / (2 * columnsCountPerPage);
		columnSpacing = columnWidth;
		rect_columns = new RectF[columnsCountPerPage * 3];
		rect_spacing = new RectF[columnsCountPerPage * 3];

		for (int i = 0; i < columnsCountPerPage * 3; i++) {
			// Top and bottom both start at columnBottom, so each rectangle has zero height until
			// drawing sets its top.
			rect_columns[i] = new RectF(i * (columnWidth + columnSpacing), columnBottom,
					i * (columnWidth + columnSpacing) + columnWidth - 0.1f,
					columnBottom);
			// Covers the gap to the right of bar i; the 0.1 pixel trim keeps neighbouring
			// rectangles from touching.
			rect_spacing[i] = new RectF(i * (columnWidth + columnSpacing) + columnWidth,
					columnBottom, i * (columnWidth + columnSpacing) + columnWidth + columnSpacing
					- 0.1f, columnBottom);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = mGestureDetector.onTouchEvent(event);
		// Claiming the up event keeps a finished gesture from falling through to the base view's
		// handling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			b = true;
		}

		return b || super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Stops a scrolling parent from taking over horizontal drags meant for this chart.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);

	}
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Bars go first so the axis labels paint on top of them.
		drawColumnsAndSpacings(canvas);
		drawVerticalText(canvas);
	}

	int[] heartRateTypes;

	/**
	 * Type codes 0 to 5 pick a colour; any other code, or no types at all, leaves the paint with
	 * its previous colour.
	 */
	private void setColor(int i) {
		if (heartRateTypes == null) {
			return;
		}

		if (heartRateTypes[i] == 0) {
			paint_column.setColor(getResources().getColor(R.color.color_0));
		} else if (heartRateTypes[i] == 1) {
			paint_column.setColor(getResources().getColor(R.color.color_1));
		} else if (heartRateTypes[i] == 2) {
			paint_column.setColor(getResources().getColor(R.color.color_2));
		} else if (heartRateTypes[i] == 3) {
			paint_column.setColor(getResources().getColor(R.color.color_3));
		} else if (heartRateTypes[i] == 4) {
			paint_column.setColor(getResources().getColor(R.color.color_4));
		} else if (heartRateTypes[i] == 5) {
			paint_column.setColor(getResources().getColor(R.color.color_5));
		}

	}

	/**
	 * Scales 220 to the full bar height; with columnBottom 400 a rate of 110 gives a 200 pixel
	 * tall bar.
	 */
	private float calculateTop(float heartRate) {
		if (heartRate > 0) {
			setColor(0);
		}
		float a = (heartRate / 220f) * columnBottom;
		return a;
	}

	private void drawColumnsAndSpacings(final Canvas canvas) {
		if (heartRateValues == null) {
			return;
		}
		for (int i = 0; i < rect_columns.length; i++) {

			if (rectf_currentViewPort.left < rect_columns[i].right
					|| rect_columns[i].left < rectf_currentViewPort.right) {

				// Needs a value at every bar index, since the list is read once for each of the
				// 1440 bars.
				RectF rect = new RectF(rect_columns[i].left - rectf_currentViewPort.left,
						rect_columns[i].top,
						rect_columns[i].right - rectf_currentViewPort.left,
						rect_columns[i].bottom);
				rect.top = rect.bottom - calculateTop(heartRateValues.get(i));
				// After calculateTop, which sets column 0's colour for any positive value.
				setColor(i);
				if (i == 680) {
					setColor(i);
				}
				canvas.drawRect(rect, paint_column);

				// hour label every 60 columns
				if (i % 60 == 0) {
					// Indexes 0, 60, and so on up to 1380 give labels 0 to 23 at each bar's left
					// edge.
					canvas.drawText("" + i / 60,
							rect.left,
							0.90f * v_height, paint_text);
				}
			}
		}

	}

	private void drawVerticalText(final Canvas canvas) {
		// Each y matches the height calculateTop gives that rate, e.g. 50 reaches 0.8 minus 0.18,
		// about 0.62 of the view height.
		canvas.drawText("50", 15f, 0.61f * v_height, paint_text);
		canvas.drawText("100", 15f, 0.44f * v_height, paint_text);
		canvas.drawText("150", 15f, 0.27f * v_height, paint_text);
		canvas.drawText("200", 15f, 0.10f * v_height, paint_text);

	}

	List<Float> heartRateValues = null;

	public void setHeartRateValues(List<Float> heartRateValues) {
		this.heartRateValues = heartRateValues;
	}

	public void setHeartRateTypes(int[] heartRateTypes) {
		this.heartRateTypes = heartRateTypes;
	}
}
