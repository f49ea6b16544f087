/*
 * Base view that computes scale factors for subclasses. resolution_ratio compares the display with
 * a 480 by 800 pixel reference, and width_ratio and height_ratio compare the view's size in dp
 * with an expected 360 by 616 dp.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.zallelin.nologin.utils.ScreenUtils;

public class BaseCustomView extends View {


	protected float  resolution_ratio=0;
 	
	protected int  					expectedWidth = 360;
	protected int  					expectedHeight = 616;
	protected float  					height_ratio=0;
	protected float 					width_ratio=0;
	
	public BaseCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init();
	}

	public BaseCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseCustomView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The smaller axis wins: a 1080 by 1920 display gives min(2.25, 2.4) = 2.25.
		resolution_ratio = Math.min(dm.widthPixels/480.0f, dm.heightPixels/800.0f);
		
	}	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		int dp_width  = ScreenUtils.px2dip(getContext(), w);
		int dp_height = ScreenUtils.px2dip(getContext(), h);
		
		// Both ratios stay 0 until the first size change; a view 720 dp wide gives a width_ratio
		// of 2.0.
		width_ratio  = ((float)dp_width)/expectedWidth;
		height_ratio = ((float)dp_height)/expectedHeight;
		
		Log.e("dp_w", dp_width+"");
		Log.e("dp_h", dp_height+"");
	}


}
