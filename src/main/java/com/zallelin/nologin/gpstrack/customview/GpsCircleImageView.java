/*
 * Draws a caption, a distance number and a unit label over the image, stacked at 33%, 55% and 70%
 * of the view height. Text sizes scale with resolution_ratio, which is fixed at construction from
 * the screen size. The drawing area comes from rectf, which onSizeChanged sets before onDraw uses
 * it. The distance and unit mode come from setters that do not request a redraw, so new values
 * appear on the next draw.
 */
package com.zallelin.nologin.gpstrack.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.zallelin.nologin.R;
import com.zallelin.nologin.service.MyApplication;

public class GpsCircleImageView extends AppCompatImageView {
	
	/**
	 * Scale relative to a 480x800 screen; a 1080x1920 screen gives min(2.25, 2.4) = 2.25.
	 */
	protected float resolution_ratio=0.0f;
	
	private boolean distanceModeKM=true;
	
	private float distance=0f;
	
	Paint paint_text=null;
	Paint paint_number;
	RectF rectf;

	public GpsCircleImageView(Context context) {
		super(context);
		this.init();
		initPaints();
	}

	public GpsCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
		initPaints();
	}

	public GpsCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
		initPaints();
	}
	
	private void initPaints(){
		paint_text=new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(this.getResources().getColor(R.color.black));
		paint_text.setTypeface(MyApplication.typeface_tradeBold);
		
		
		paint_number=new Paint();
		paint_number.setAntiAlias(true);
		paint_number.setColor(this.getResources().getColor(R.color.black));
		paint_number.setTypeface(MyApplication.typeface_tradeBold);

		
	}
	
	private void init(){
		DisplayMetrics dm=this.getContext()
				.getResources().getDisplayMetrics();
		
		resolution_ratio=Math.min(dm.widthPixels/480.0f, dm.heightPixels/800.0f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rectf=new RectF(0, 0, w, h);
	}
	
	public void setDistance(float i){
		this.distance=i;
	}
	
	public void setDistanceModeKM(boolean b){
		this.distanceModeKM=b;
	}
	
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint_text.setTextSize(24 * resolution_ratio);
		
		// For language codes 1 and 7 the caption starts at a fixed fraction of the width; for
		// other codes it is measured and centred.
		if(MyApplication.mLanguageUtils.getLanguage()==1){
			canvas.drawText(getResources().getString(R.string.gps_str8), rectf.width()* 0.4f, rectf.height()* 0.33f, paint_text);
		}else if(MyApplication.mLanguageUtils.getLanguage()==7){
			canvas.drawText(getResources().getString(R.string.gps_str8), rectf.width()* 0.45f, rectf.height()* 0.33f, paint_text);
		}else {
			paint_number.setTextSize(20 * resolution_ratio);
			String text=getResources().getString(R.string.gps_str8);
			float width=paint_text.measureText(text);
			canvas.drawText(getResources().getString(R.string.gps_str8), rectf.width()/2-width/2, rectf.height()* 0.33f, paint_text);
		}
		
		
		paint_number.setTextSize(55 * resolution_ratio);
		String distanceStr = "";
		if(distanceModeKM) {
			// Stored distance is divided by 100, and in mile mode also multiplied by 0.6213, so
			// 500 shows "5.00" or "3.11".
			distanceStr = String.format("%.2f", (float) distance / 100);
		}else{
			distanceStr = String.format("%.2f", (float) distance / 100 * 0.6213f);
		}
		// Measuring the string lets it be centred horizontally whatever its length.
		float widthNum=paint_number.measureText(distanceStr);
		canvas.drawText(distanceStr, rectf.width()/2-widthNum/2, rectf.height()* 0.55f, paint_number);
		
		// Unit label is drawn smaller for languages other than 1 and 7
		if(MyApplication.mLanguageUtils.getLanguage()==1 || MyApplication.mLanguageUtils.getLanguage()==7){
			paint_text.setTextSize(24 * resolution_ratio);
		}else{
			paint_text.setTextSize(20 * resolution_ratio);
		}
		// The unit text follows the same mode flag as the number above it.
		String unitStr = distanceModeKM ? getResources().getString(R.string.gps_str9)
				: getResources().getString(R.string.history_mile);
		float widthKM=paint_text.measureText(unitStr);
			canvas.drawText(unitStr, rectf.width()/2-widthKM/2, rectf.height()* 0.7f, paint_text);

		
		
		
	}

}
