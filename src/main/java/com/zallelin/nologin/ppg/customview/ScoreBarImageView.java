/*
 * Draws a horizontal score bar image with a pointer bitmap above it, four coloured captions and
 * three threshold numbers below it. onSizeChanged lays out every rectangle and text position from
 * the view size, then computeIndexingPosition places the pointer. setScore reruns that placement
 * once layout exists and asks for a redraw. The score is clamped to minValue..maxValue. It then
 * either snaps to a quarter mark when it equals mid, better or best, or is mapped linearly along
 * the bar, left to right or mirrored depending on leftLittleValue.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zallelin.nologin.R;
import com.zallelin.nologin.customview.BaseCustomView;
import com.zallelin.nologin.service.MyApplication;

/**
 * PPG 进度条
 */
public class ScoreBarImageView extends BaseCustomView{
	/**
	 * Built in onSizeChanged and null before the first layout; setScore checks rectf_indexing for
	 * that reason.
	 */
	RectF rectf_scorebar=null,rectf_indexing=null,rectf_view=null;
	float x1,x2,x3,v_width,v_height,indexing_width,indexing_height;
	/**
	 * Baselines for the four captions and three threshold numbers, plus their shared y, all taken
	 * as fractions of the view width per language code.
	 */
	float text_x1,text_x2,text_x3,text_x4,text_y,midText_x,betterText_x,bestText_x;
	Paint paint_text,paint_bg;
	private static final float LEFT_PADDING = 15;
	private static final float RIGHT_PADDING = 15;
	private static final float TEXT_TOPMARGIN = 50;
	
	/**
	 * Scores that snap the pointer to the quarter, half and three-quarter marks of the bar.
	 */
	int mid=50,better=30,best=10;
	private int score=30;
	/**
	 * When true the smallest score sits at the left end of the bar; when false the mapping is
	 * mirrored.
	 */
	boolean leftLittleValue=true;
	private int maxValue=55,minValue=15;
	boolean mIsShowIndex=true;
	
	public ScoreBarImageView(Context context) {
		super(context);
		initPaints();
	}

	public ScoreBarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ScoreBarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}
	/**
	 * Caption size depends on the language code: 18 units for code 1, 14 otherwise, each scaled by
	 * the inherited resolution_ratio.
	 */
	private void initPaints(){
		paint_text=new Paint();
		paint_text.setAntiAlias(true);
		if(MyApplication.mLanguageUtils.getLanguage()==1){
			paint_text.setTextSize(resolution_ratio*18);
		}
		else{
			paint_text.setTextSize(resolution_ratio*14);

		}


		paint_bg=new Paint();
		paint_bg.setAntiAlias(true);
		paint_bg.setColor(getResources().getColor(R.color.lightpink));
	}

	/**
	 * Like the other plain setters below, this only stores the value. Nothing is recomputed or
	 * invalidated, so the number shows on the next redraw and affects snapping only after the next
	 * setScore or size change.
	 */
	public void setMid(int mid) {
		this.mid=mid;
		
	}

	public void setBetter(int better) {
		this.better=better;
		
	}

	public void setBest(int best) {
		this.best=best;
		
	}

	/**
	 * 设置进度
	 * @param score
	 */
	public void setScore(int score) {
		this.score=score;
		// Before the first onSizeChanged the pointer rectangle does not exist; the stored score is
		// placed when layout runs.
		if(rectf_indexing!=null){
			computeIndexingPosition();
		}
		invalidate();
	}

	public void setLeftLittleValue(boolean leftLittleValue) {
		this.leftLittleValue=leftLittleValue;
		
	}

	public void setMaxValue(int maxValue) {
		this.maxValue=maxValue;
		
	}

	public void setMinValue(int minValue) {
		this.minValue=minValue;
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		v_width=w;
		v_height=h;
		rectf_view=new RectF(0, 0, v_width, v_height);
		// Bar spans the middle fifth of the height (40% to 60%), inset 15 px on each side.
		rectf_scorebar=new RectF(LEFT_PADDING, v_height*0.4f, v_width-RIGHT_PADDING, v_height*0.6f);
		
         indexing_width = v_width * 0.05f ;
         indexing_height = v_height * 0.25f;
         // Pointer is 5% of the width wide and 25% of the height tall, resting on the bar's top
         // edge; computeIndexingPosition overwrites its horizontal edges.
         rectf_indexing = new RectF(rectf_scorebar.left + indexing_width , rectf_scorebar.top - indexing_height, rectf_scorebar.left  + (indexing_width * 2), rectf_scorebar.top);
        text_y = rectf_scorebar.bottom+ TEXT_TOPMARGIN;
        // Quarter marks of the bar. Example: a width of 400 gives a bar width of 370, so x1 =
        // 107.5, x2 = 200, x3 = 292.5.
        x1 = rectf_scorebar.width()*0.25f+LEFT_PADDING;
        x2 = rectf_scorebar.width()*0.5f+LEFT_PADDING;
        x3 = rectf_scorebar.width()*0.75f+LEFT_PADDING;
        
        // Caption positions differ for language code 1 to suit its larger text; the three number
        // positions are the same in both branches.
        if(MyApplication.mLanguageUtils.getLanguage()==1){
        	
        	text_x1 = v_width*0.11f ;
            text_x2 = v_width*0.36f ;
            text_x3 = v_width*0.6f;
            text_x4 = v_width*0.84f;
            midText_x = v_width*0.23f;
            betterText_x = v_width*0.48f;
            bestText_x = v_width*0.72f;
        
        }
        else{
        	
        	text_x1 = v_width*0.095f ;
            text_x2 = v_width*0.31f ;
            text_x3 = v_width*0.58f;
            text_x4 = v_width*0.8f;
            midText_x = v_width*0.23f;
            betterText_x = v_width*0.48f;
            bestText_x = v_width*0.72f;
        
        }

        // Runs after layout so the pointer reflects any score set earlier.
        computeIndexingPosition();
		
	}
	/**
	 * 计算指针位置
	 */
	private void computeIndexingPosition(){
		float x=0,ratio=0.95f;
		// Clamping overwrites the stored score itself, so an out-of-range value passed to setScore
		// is not kept.
		if(score<minValue){
			score=minValue;
		}else if(score>maxValue){
			score=maxValue;
		}

		if(leftLittleValue){
			// Equality checks run first, in the order mid, better, best, so a score matching more
			// than one takes the first mark.
			if(score == mid){
				x=x1;
			}else if(score == better){
				x=x2;
			}else if(score == best){
				x=x3;
			}
			else if(score/maxValue>=1){
				x=rectf_scorebar.width()*(float)(ratio+0.02)+rectf_scorebar.left;
			}
			else{
				// Example with the defaults (min 15, max 55), score 35 and a 370 px bar at left
				// 15: ratio 0.5, x = 0.52 × 370 + 15 = 207.4.
				ratio=(float)(score-minValue)/(maxValue-minValue);
				x = (float) (ratio+0.02) * rectf_scorebar.width() + rectf_scorebar.left;
			}
			
			// Width is read before the edges move so the pointer keeps its size; the left edge
			// goes to x and both edges then shift by half the width, centring the pointer on x.
			float width=rectf_indexing.width();
			//指针居中
			rectf_indexing.left=x;
			rectf_indexing.right=rectf_indexing.left+width;			
			rectf_indexing.left-=width/2;
			rectf_indexing.right-=width/2;
			
		}
		else{
			if(score == mid){
				x=x1;
			}else if(score == better){
				x=x2;
			}else if(score == best){
				x=x3;
			}
			else if(score/maxValue>1){
				x=(float)(-0.02)*rectf_scorebar.width()+rectf_scorebar.left;
			}
			else{
				// Mirrored mapping: rest is 1 minus the linear ratio, capped at 0.95. Score 15
				// gives rest 1, capped to 0.95, so x = 0.93 × 370 + 15 = 359.1. Score 35 gives x =
				// 0.48 × 370 + 15 = 192.6.
				float rest=1-(float)(score-minValue)/(maxValue-minValue);
				if(rest>0.95f){
					rest=ratio;
				}
				x=(float)(rest-0.02)*rectf_scorebar.width() + rectf_scorebar.left;		
			}
			
			float width=rectf_indexing.width();
			//指针居中
			rectf_indexing.left=x;
			rectf_indexing.right=rectf_indexing.left+width;			
			rectf_indexing.left-=width/2;
			rectf_indexing.right-=width/2;			
			
		}
		
	}
	
	/**
	 * 是否显示指针
	 * @param b
	 */
	public void isShowIndex(boolean b){
		// Only stores the flag; it takes effect on the next redraw.
		mIsShowIndex=b;	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // Both bitmaps are decoded from resources on each call to onDraw.
        Bitmap img_bg=BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ppg_icon_scorebar);
        Bitmap img_indexing = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ppg_icon_indexing);
        // The bar bitmap is stretched to fill rectf_scorebar; the pointer is drawn only while
        // mIsShowIndex is set.
        canvas.drawBitmap(img_bg, null, rectf_scorebar, null);
        if(mIsShowIndex)
        	canvas.drawBitmap(img_indexing, null, rectf_indexing, null);
        // The four captions each get their own colour and share the baseline text_y below the bar.
        paint_text.setColor(getResources().getColor(R.color.ppg_socreBarColor1));
        canvas.drawText(getResources().getString(R.string.ppg_str5), text_x1, text_y, paint_text);
        
        paint_text.setColor(getResources().getColor(R.color.ppg_socreBarColor2));
        canvas.drawText(getResources().getString(R.string.ppg_str4), text_x2, text_y, paint_text);
        
        paint_text.setColor(getResources().getColor(R.color.ppg_socreBarColor3));
        canvas.drawText(getResources().getString(R.string.ppg_str3), text_x3, text_y, paint_text);
        
        paint_text.setColor(getResources().getColor(R.color.ppg_socreBarColor4));
        canvas.drawText(getResources().getString(R.string.ppg_str2), text_x4, text_y, paint_text);
        // The three threshold numbers share one line colour at the positions fixed in
        // onSizeChanged.
        paint_text.setColor(getResources().getColor(R.color.color_line));

        canvas.drawText(""+mid, midText_x,text_y, paint_text);
        canvas.drawText(""+better, betterText_x,text_y, paint_text);
        canvas.drawText(""+best, bestText_x,text_y, paint_text);
	
	}


}
