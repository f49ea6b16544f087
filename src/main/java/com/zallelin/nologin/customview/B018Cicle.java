/*
 * Draws a circular progress gauge: two translucent filled rings around a centre bitmap, plus a
 * rounded arc that starts at the bottom and sweeps clockwise in proportion to progress.
 * setProgress turns a fraction from 0 to 1 into a sweep angle and requests a redraw, and startAnim
 * drives it through ObjectAnimator.
 */
package com.zallelin.nologin.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;

public class B018Cicle extends  View{

	private Bitmap bitmap;
	private Paint bigPaint;
	private RectF rectF;
	private Paint smallPaint;
	private float endAngel=0;
	private int colorOut = Color.parseColor("#60ffffff");
	private int colorInt  =Color.parseColor("#a0ffffff");
	private int strokeWidth;

	private Context context;
	private int bigSqure;
	private int width,height;
	private float start;

	public B018Cicle(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		// The horizontal centre is half the screen width, not half the view width. height is
		// replaced by the measured height in onMeasure.
		width = ScreenUtils.getScreenWidth(context)/2;
		bigSqure = ScreenUtils.dip2px(context, 100);
		height = ScreenUtils.dip2px(context, 30)+bigSqure;
		strokeWidth = ScreenUtils.dip2px(context, 5);

		init();
	}

	private void init() {
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b018_cicle_center);
		bigPaint = new Paint();
		bigPaint.setStrokeWidth(2);
		bigPaint.setStyle(Paint.Style.FILL);
		bigPaint.setAntiAlias(true);
		rectF = new RectF();
		smallPaint = new Paint();
		smallPaint.setColor(Color.parseColor("#ef5132"));
		smallPaint.setStyle(Paint.Style.STROKE);
		smallPaint.setAntiAlias(true);
		smallPaint.setStrokeWidth(ScreenUtils.dip2px(context, 4));

		smallPaint.setStrokeCap(Paint.Cap.ROUND);
			}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The arc bounds reach 1 dp past the outer ring. For example, with strokeWidth at 10 px
		// and a bitmap 100 px wide, the half-width is 70 + 50 px plus 1 dp.
		int dtRectF = strokeWidth*7+bitmap.getHeight()/2+ScreenUtils.dip2px(context, 1);
		int dtRectFW = strokeWidth*7+bitmap.getWidth()/2+ScreenUtils.dip2px(context, 1);

		rectF.set(width -dtRectFW, height/2  -dtRectF, width +dtRectFW, height/2 +dtRectF );

		bigPaint.setColor(colorOut);
		canvas.drawCircle(width, height/2, bitmap.getWidth()/2+strokeWidth*7, bigPaint);
		bigPaint.setColor(colorInt);
		canvas.drawCircle(width,height/2, bitmap.getWidth()/2+strokeWidth*5, bigPaint);
		canvas.drawBitmap(bitmap, width-bitmap.getWidth()/2, height/2-bitmap.getHeight()/2, bigPaint);
		// In Android's angle system 90 degrees is the bottom, so progress 0.25 gives a 90 degree
		// sweep that ends at the left.
		canvas.drawArc(rectF, 90, endAngel, false, smallPaint);


	}

	public void setProgress(float progress)
	{
		this.endAngel = progress*360;

		postInvalidate();
	}

	public void startAnim(float end)
	{
		if(start==end)return;

		// The property name "progress" makes the animator call setProgress. start keeps the last
		// target, so each animation continues from where the previous one was aimed.
		ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progress", start, end);
		start = end;
		progressAnimator.setDuration(500).start();
	}



}
