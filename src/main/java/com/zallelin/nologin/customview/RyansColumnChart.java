/*
 * Draws a horizontally scrollable heart-rate column chart: 1440 columns laid out across six view
 * widths, seen through a view-wide viewport that scroll gestures slide along. onSizeChanged builds
 * the geometry, and setHeartRateValues and setHeartRateTypes supply per-column data indexed by
 * column number. onDraw shifts each column by the viewport's left edge plus a left margin, sets
 * its height from the value and its colour from the type, and adds an index label every 60 columns
 * plus fixed y-axis labels. Touches pass through a gesture detector, and the parent is told not to
 * intercept them.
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

public class RyansColumnChart extends BaseCustomView {

	Paint paint_text; // 竖立着的文本
	Paint paint_column; // 画柱
	Paint paint_spacing; // 画空格
	/**
	 * A margin of 10% of the width is added to every column's x, leaving room for the y-axis
	 * labels.
	 */
	float trancatedLeft = 0.0f; // 截去的左边
	Context mContext = null;
	RectF rectf_initViewPort; // 初始视图区范围
	RectF rectf_currentViewPort; // 当前视图区范围
	RectF rectf_viewPort; // 全局视图范围，也就是画布的范围
	float v_height;
	float v_width;
	float columnBottom;
	int columnsCountPerPage;
	float columnWidth; //每个柱子的宽度
	float columnSpacing;
	RectF[] rect_columns;
	RectF[] rect_spacing;
	List<Float> heartRateValues = null;
	/**
	 * Indexed like heartRateValues. It needs an entry for every column that is drawn.
	 */
	int[] heartRateTypes;
	/**
	 * Both start false, so the first scroll event moves nothing. That first event only runs
	 * constraitViewPort, whose else branch sets both flags to true.
	 */
	boolean canLeft = false;
	boolean canRight = false;

	public RyansColumnChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initPaints();
	}

	public RyansColumnChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initPaints();
	}

	public RyansColumnChart(Context context) {
		super(context);
		this.mContext = context;
		initPaints();
	}

	// 对视图截取的约束，一般在x轴有移动时候调用就行

	private void constraitViewPort() {
		// Clamps the viewport inside the global range while keeping it one view wide. With a width
		// of 480, the global right edge is 480*6+48=2928. A right edge of 3000 becomes 2928, with
		// the left edge at 2448.
		if (rectf_currentViewPort.left < rectf_viewPort.left) {
			rectf_currentViewPort.left = Math.max(rectf_currentViewPort.left,
					rectf_viewPort.left);
			rectf_currentViewPort.right = v_width;
			// Only the flag for the clamped side is cleared. onScroll moves the viewport if either
			// flag is true, so dragging back still works.
			canLeft = false;
		} else if (rectf_currentViewPort.right > rectf_viewPort.right) {
			rectf_currentViewPort.right = Math.min(rectf_currentViewPort.right,
					rectf_viewPort.right);
			rectf_currentViewPort.left = rectf_viewPort.right - v_width;
			canRight = false;
		} else {
			canLeft = true;
			canRight = true;
		}
	}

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
		trancatedLeft = v_width * 0.1f;
		rectf_currentViewPort = new RectF(0, 0, v_width, v_height);
		rectf_initViewPort = new RectF();
		rectf_initViewPort.set(rectf_currentViewPort);
		rectf_viewPort = new RectF(0, 0, rectf_currentViewPort.width() * 6
				+ trancatedLeft, v_height);
		columnBottom = v_height * 0.8f;
		// The column width is the view width divided by 480, so 240 columns plus equal gaps fill
		// one view width. Six pages give 1440 columns, and a 480 px view gives 1 px columns.
		columnsCountPerPage = 240;
		columnWidth = rectf_currentViewPort.width() / (columnsCountPerPage * 2);
		columnSpacing = columnWidth;
		rect_columns = new RectF[columnsCountPerPage * 6];
		rect_spacing = new RectF[columnsCountPerPage * 6];
		for (int i = 0; i < columnsCountPerPage * 6; i++) {
			float left = i * 2 * columnWidth;
			// Trimming 0.1 px leaves a hairline gap. The spacing rectangle starts right after that
			// gap.
			float right = left + columnWidth-0.1f;
			// Top equals bottom here. The real height is set per draw from the value.
			rect_columns[i] = new RectF(left, columnBottom, right,
					columnBottom + 0);
			rect_spacing[i] = new RectF(right+0.1f, columnBottom, right+0.1f
					+ columnSpacing-0.1f, columnBottom + 0);
		}
	}

	Scroller mScroller = null;

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventconsumed = mGestureDetector.onTouchEvent(event);
		// ACTION_UP is always reported as consumed, whatever the detector returned.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			eventconsumed = true;
		}
		return eventconsumed || super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Called on every dispatched event, so the parent cannot take over horizontal drags.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	private MyGestureDetector mGestureDetector = null;

	private GestureDetector.OnGestureListener GestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Both branches shift the viewport by distanceX, which is positive when the finger
			// moves left. This slides the content left.
			if (canLeft) {
				rectf_currentViewPort.left += distanceX;
				rectf_currentViewPort.right += distanceX;
			} else if (canRight) {
				rectf_currentViewPort.left += distanceX;
				rectf_currentViewPort.right += distanceX;
			}
			Log.e("abc", "Left : " + rectf_currentViewPort.left + " Right:"+rectf_currentViewPort.right);
			Log.e("abc", "GlobalLeft : " + rectf_viewPort.left + " GlobalRight:"+rectf_viewPort.right);
			constraitViewPort();
			ViewCompat.postInvalidateOnAnimation(RyansColumnChart.this);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep delivering scroll callbacks for
			// the gesture.
			return true;
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawColumnsAndSpacings(canvas);
		drawVerticalText(canvas);
	}

	private void setColor(int index) {
		if(heartRateTypes == null){
			return ;
		}
		int type = heartRateTypes[index];
		if (type == 0) { 
			paint_column.setColor(getResources().getColor(R.color.transparent));
		} else if (type == 1) {  //黑色
			paint_column.setColor(getResources().getColor(R.color.black));
		} else if (type == 2) {
			paint_column.setColor(getResources().getColor(R.color.color_2));
		} else if (type == 3) {
			paint_column.setColor(getResources().getColor(R.color.color_3));
		} else if (type == 4) {
			paint_column.setColor(getResources().getColor(R.color.color_4));
		} else if (type == 5) {
			paint_column.setColor(getResources().getColor(R.color.color_5));
		} 
	}
	
	/**
	 * 220 maps to the full height up to columnBottom. With columnBottom 320, a value of 110 gives
	 * 160 px, and values above 220 reach past the view top.
	 */
	private float calculateTop(float value){
		if(value > 0){
			setColor(0);
		}
		return (value / 220) * columnBottom; //注意这里220是最大值
	}

	private void drawColumnsAndSpacings(Canvas canvas) {
		if(heartRateValues == null){
			return ;
		}
		for (int i = 0; i < rect_columns.length; i++) {
			if (!(rectf_currentViewPort.left < rect_columns[i].right || rect_columns[i].left < rectf_currentViewPort.right))
				continue;
			// Converts chart x to screen x by subtracting the viewport's left edge and adding the
			// left margin.
			RectF rectf_column = new RectF(rect_columns[i].left -rectf_currentViewPort.left+trancatedLeft, rect_columns[i].top,
					rect_columns[i].right-rectf_currentViewPort.left+trancatedLeft, rect_columns[i].bottom);
			setColor(i);
			rectf_column.top = rectf_column.bottom
					- calculateTop(heartRateValues.get(i));
			// This type-based colour replaces whatever setColor chose. A type outside 0..5 keeps
			// the previous column's colour.
			if(heartRateTypes[i] == 0){
				paint_column.setColor((getResources().getColor(R.color.color_0)));
			}else if(heartRateTypes[i] == 1){
				paint_column.setColor((getResources().getColor(R.color.color_1)));
			}else if(heartRateTypes[i] == 2){
				paint_column.setColor((getResources().getColor(R.color.color_2)));
			}else if(heartRateTypes[i] == 3){
				paint_column.setColor((getResources().getColor(R.color.color_3)));
			}else if(heartRateTypes[i] == 4){
				paint_column.setColor((getResources().getColor(R.color.color_4)));
			}else if(heartRateTypes[i] == 5){
				paint_column.setColor((getResources().getColor(R.color.color_5)));
			}
			canvas.drawRect(rectf_column, paint_column);
			// Labels go under columns 0, 60, 120 and so on, showing the index divided by 60, which
			// gives 0 through 23 across the 1440 columns.
			if(i % 60 == 0){
				canvas.drawText((i / 60) + "", rectf_column.left, v_height * (float) 0.900, paint_text);
			}
		}
	}

	private void drawVerticalText(Canvas canvas) {
		// Labels use fixed height fractions and a fixed, unscaled 15 px x offset.
		canvas.drawText("50", 15, v_height * (float) 0.610, paint_text);
		canvas.drawText("100", 15, v_height * (float) 0.440, paint_text);
		canvas.drawText("150", 15, v_height * (float) 0.270, paint_text);
		canvas.drawText("200", 15, v_height * (float) 0.100, paint_text);
	}

	/**
	 * Resets the viewport to its initial position. This is skipped before the first layout, and no
	 * redraw is requested here.
	 */
	public void setHeartRateValues(List<Float> values) {
		this.heartRateValues = values;
		if(rectf_currentViewPort != null){
			rectf_currentViewPort.set(rectf_initViewPort);
		}
	}
	
	public void setHeartRateTypes(int[] types) {
		this.heartRateTypes = types;
	}

}
