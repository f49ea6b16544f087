/*
 * Draws a score badge: a ring bitmap stretched over the whole view, a pointer bitmap placed in one
 * of four square slots and rotated to match that slot, and the score number centered with a
 * caption string below it. onSizeChanged must run before onDraw, because it builds every rectangle
 * that onDraw uses. setPointerDirection picks both the pointer slot and the text colour. setScore
 * stores the number and requests a redraw.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zallelin.nologin.R;

public class RingScoreView extends BaseCustomView{
	/**
	 * Width and height are both 8% of the view width, so the pointer slot stays square even when
	 * the view is not.
	 */
	float pointer_width; //以设计图为基准，这里的值是在实际分辨率下的
	float pointer_height;
	Paint paint_scoreNumber;
	Paint paint_score;
	public static final int TOP = 0;
	public static final int LEFT = 1;
	public static final int BOTTOM = 2;
	public static final int RIGHT = 3;
	/**
	 * The default slot is BOTTOM, but the text paints keep Paint's default black colour until
	 * setPointerDirection is called.
	 */
	private int pointerDirection = 2;
	RectF rectf_pointer_top;
	RectF rectf_pointer_bottom;
	RectF rectf_pointer_left;
	RectF rectf_pointer_right;
	RectF rectf_ring; //圆环控件
	float v_height; //以设计图为基准，这里的值是在实际分辨率下的
	float v_width;
	private int score = 0;
	
	public RingScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	public RingScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	public RingScoreView(Context context) {
		super(context);
		initPaints();
	}
	
	private void initPaints(){
		paint_scoreNumber = new Paint();
		paint_scoreNumber.setAntiAlias(true);
		paint_scoreNumber.setTextSize(resolution_ratio * 65);
		paint_scoreNumber.setFakeBoldText(true);
		
		paint_score = new Paint();
		paint_score.setAntiAlias(true);
		paint_score.setTextSize(resolution_ratio * 30);
	}
	
	/**
	 * Values outside 0..3 are stored, but both text colours are left unchanged.
	 */
	public void setPointerDirection(int pointerDirection){
		this.pointerDirection = pointerDirection;
		if(pointerDirection == TOP){
			paint_scoreNumber.setColor(getResources().getColor(R.color.color_text1));
			paint_score.setColor(getResources().getColor(R.color.color_text1));
		}else if(pointerDirection == LEFT){
			paint_scoreNumber.setColor(getResources().getColor(R.color.color_text2));
			paint_score.setColor(getResources().getColor(R.color.color_text2));
		}else if(pointerDirection == BOTTOM){
			paint_scoreNumber.setColor(getResources().getColor(R.color.color_text4));
			paint_score.setColor(getResources().getColor(R.color.color_text4));
		}else if(pointerDirection == RIGHT){
			paint_scoreNumber.setColor(getResources().getColor(R.color.color_text3));
			paint_score.setColor(getResources().getColor(R.color.color_text3));
		}
	}
	
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		v_height = h;
		v_width = w;
		// For a 400x400 view, each pointer slot is 32x32.
		pointer_width = w * (float) 0.08;
		pointer_height = w * (float) 0.08;
		rectf_ring = new RectF(0, 0, v_width, v_height);
		rectf_pointer_left = new RectF();
		// Slot corners are fractions of the view size. For 400x400, the left slot spans (96,184)
		// to (128,216).
		rectf_pointer_left.left = v_width * (float) 0.240;
		rectf_pointer_left.top = v_height * (float) 0.460;
		rectf_pointer_left.right = rectf_pointer_left.left + pointer_width;
		rectf_pointer_left.bottom = rectf_pointer_left.top + pointer_height;
		
		rectf_pointer_top = new RectF();
		rectf_pointer_top.left = v_width * (float) 0.450;
		rectf_pointer_top.top = v_height * (float) 0.240;
		rectf_pointer_top.right = rectf_pointer_top.left + pointer_width;
		rectf_pointer_top.bottom = rectf_pointer_top.top + pointer_height;
		
		rectf_pointer_right = new RectF();
		rectf_pointer_right.left = v_width * (float) 0.680;
		rectf_pointer_right.top = v_height * (float) 0.450;
		rectf_pointer_right.right = rectf_pointer_right.left + pointer_width;
		rectf_pointer_right.bottom = rectf_pointer_right.top + pointer_height;
		
		rectf_pointer_bottom = new RectF();
		rectf_pointer_bottom.left = v_width * (float) 0.460;
		rectf_pointer_bottom.top = v_height * (float) 0.690;
		rectf_pointer_bottom.right = rectf_pointer_bottom.left + pointer_width;
		rectf_pointer_bottom.bottom = rectf_pointer_bottom.top + pointer_height;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both bitmaps are decoded again on every draw.
		Bitmap map_ring = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.heart_plus_history_ring); //画圆环
		canvas.drawBitmap(map_ring, null, rectf_ring, null);
		RectF rectf_pointer = null;
		Matrix matrix = new Matrix();
		// An identity scale makes the mapRect calls below leave the slot rectangles unchanged.
		// Only the postRotate angle affects the pointer.
		matrix.setScale(1.0f,1.0f);
		// TOP draws the pointer bitmap unrotated. LEFT, RIGHT and BOTTOM rotate it by -90, 90 and
		// 180 degrees.
		if(pointerDirection == TOP){
			rectf_pointer = rectf_pointer_top;
			matrix.mapRect(rectf_pointer_top);
		}else if(pointerDirection == LEFT){
			rectf_pointer = rectf_pointer_left;
			matrix.mapRect(rectf_pointer_left);
			matrix.postRotate(-90);
		}else if(pointerDirection == RIGHT){
			rectf_pointer = rectf_pointer_right;
			matrix.mapRect(rectf_pointer_right);
			matrix.postRotate(90);
		}else if(pointerDirection == BOTTOM){
			rectf_pointer = rectf_pointer_bottom;
			matrix.mapRect(rectf_pointer_bottom);
			matrix.postRotate(180);
		}
		Bitmap map_pointer = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.heart_plus_history_pointer); 
		// The rotated copy is made with filtering on and is then stretched into the square slot.
		map_pointer = Bitmap.createBitmap(map_pointer, 0, 0, map_pointer.getWidth(), map_pointer.getHeight(), matrix, true);
		canvas.drawBitmap(map_pointer, null, rectf_pointer, null); //画圆环指针
		drawScore(canvas); // 画文本
	}
	
	private void drawScore(Canvas canvas){
		// Text is centered by subtracting half its measured width. For a 400 px wide view and an
		// 80 px wide number, x is 160. The number's baseline sits at 54% of the height and the
		// caption's at 65%.
		String value = score + "";
		float measureText = paint_scoreNumber.measureText(value);
		canvas.drawText(score + "", v_width/2 - measureText / 2, v_height * (float) 0.540, paint_scoreNumber);
		
		value = getResources().getString(R.string.new_string16);
		measureText = paint_score.measureText(value);
		canvas.drawText(value, v_width/2 - measureText / 2, v_height * (float) 0.650, paint_score);
	}
	
}
