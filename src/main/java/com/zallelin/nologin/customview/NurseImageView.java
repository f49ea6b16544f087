/*
 * Draws two resource strings in white over this view's image. Each is placed at 10% of the view's
 * width, with baselines at 35% and 44% of its height. The text size is scaled by how the screen
 * compares with a 480×800 baseline. onSizeChanged caches the view size that onDraw uses.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.zallelin.nologin.R;

public class NurseImageView extends AppCompatImageView {

    float v_height,v_width;

	public NurseImageView(Context context) {
		super(context);
		// init must run before initPaints, because the text size reads resolution_ratio.
		init();
		initPaints();
	}

	public NurseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initPaints();
	}

	public NurseImageView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
		initPaints();
	}

	Paint paint_text;

	private void initPaints() {

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(getResources().getColor(R.color.white));
		// 13 is scaled by the screen ratio. On a 1080×1920 screen, min(2.25, 2.4) gives a ratio of
		// 2.25 and a size of 29.25px.
		paint_text.setTextSize(13*resolution_ratio);
	}

	// 分辨率比例
	protected float resolution_ratio = 0f;

	private void init() {
		DisplayMetrics dm = getContext().getResources()
				.getDisplayMetrics();
		// Taking the smaller of the two axis ratios keeps the scaled text within both dimensions.
		resolution_ratio = Math.min(dm.widthPixels / 480f,
				dm.heightPixels / 800f);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached as floats so onDraw can take fractions of the size directly.
		v_height = h;
		v_width = w;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			// Drawn after super.onDraw so the text sits on top of the image; the y values are text
			// baselines.
			canvas.drawText(getResources().getString(R.string.new_string11),v_width*0.1f,v_height*0.35f,paint_text);
			canvas.drawText(getResources().getString(R.string.new_string12),v_width*0.1f,v_height*0.44f,paint_text);
	}
}
