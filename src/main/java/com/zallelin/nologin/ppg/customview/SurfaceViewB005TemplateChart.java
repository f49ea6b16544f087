/*
 * Shows a window of an integer series as a line chart on a transparent SurfaceView, with a round
 * tap target in the bottom-right corner. surfaceChanged sizes the full data range (rectf_viewPort)
 * and the visible window (rectf_currentViewPort), then starts a worker thread. run redraws about
 * every 10 ms until surfaceDestroyed clears mIsDrawing. setList, setMinValue and setMaxValue
 * supply the data and vertical scale. Horizontal drags move the window through constraitViewPort,
 * and a tap inside the circle's bounds calls the registered click listener. setList needs
 * surfaceChanged to have created the viewport rectangles first.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zallelin.nologin.customview.MyGestureDetector;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.List;

public class SurfaceViewB005TemplateChart extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	private  Canvas mCanvas;
	private SurfaceHolder mHolder;
    float padding_top=40;
    List<Integer> list;
    private  boolean mIsDrawing;	
	float midY,v_width,v_height,s_width,s_height;	
	float resolution_ratio=0;
	Paint paint=new Paint(),paint_circle,paint_text;
	Path path=new Path();
    private MyGestureDetector mGestureDetector=null;
    RectF rectf_viewPort=null,rectf_circle;
    RectF rectf_currentViewPort=null;    
    Rect rect=null;
    /*单屏的*/ int pointCountPerScreen=1000;
    float point_space;//点之间的距离
    /**
     * Example: 2500 samples give 2.5 screens.
     */
    float countOfScreen=0;//总共有多少屏
    public int actualWidthRequired=0;
    /**
     * Set by run and never cleared, so surfaceChanged starts a thread only the first time; later
     * restarts come from surfaceCreated.
     */
    boolean isSubThreadWorking=false;
    int maxValue=0,minValue=0,range=0;
    float value_height=0;
    boolean isVisible=true;
    
	public SurfaceViewB005TemplateChart(Context context) {
		super(context);
		initView();
	}
	
	public SurfaceViewB005TemplateChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public SurfaceViewB005TemplateChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView(){
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Scale relative to a 480×800 baseline, taking the smaller of the two axis ratios; used
		// for text sizes.
		resolution_ratio = Math.min(dm.widthPixels/480f, dm.heightPixels/800f);
		mHolder=getHolder();
		mHolder.addCallback(this);
		//实现背景透明
		mHolder.setFormat(PixelFormat.TRANSLUCENT);  
		setZOrderOnTop(true);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
		
		mGestureDetector=new MyGestureDetector(getContext(), GestureListener);

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mIsDrawing=true;
		initPaints();
		// The window exists only after surfaceChanged has run once, so this branch restarts
		// drawing when the surface is recreated.
		if(rectf_currentViewPort!=null)
		new Thread(this).start();
	}
	private void initPaints(){
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#3385FF"));
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		
		paint_circle=new Paint();
		paint_circle.setAntiAlias(true);
		paint_circle.setColor(Color.parseColor("#FA5528"));
		
		paint_text=new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(Color.parseColor("#FFFFFF"));
		paint_text.setTextSize(resolution_ratio*19);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		v_width=width;
		v_height=height;
		s_width=ScreenUtils.getScreenWidth(getContext());
		s_height=ScreenUtils.getScreenHeight(getContext());
		midY=(float)v_height/2;
		if(rectf_viewPort==null){
			rectf_viewPort=new RectF(0, 0, v_width, v_height);
			// The visible window starts at the left, one screen width wide; only its horizontal
			// edges are read.
			rectf_currentViewPort=new RectF(0, 0, s_width, s_width);
			rectf_circle=new RectF(v_width*0.82f, v_height-v_width*0.18f, v_width-v_width*0.03f, v_height-v_width*0.03f);
		}
		rect=new Rect(0,0,(int)v_width,(int)v_height);
		//大坐标系的点之间的距离
		if(v_width<=s_width){
			// Example: a 1080 px width gives 1.08 px per sample.
			point_space=v_width/pointCountPerScreen;
		}else{
			point_space=s_width/pointCountPerScreen;
		}
		if(!isSubThreadWorking )
		new Thread(this).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsDrawing=false;
	}

	@Override
	public void run() {
		isSubThreadWorking=true;
		float i=0;
		while(mIsDrawing ){
    		// Recomputed each pass so new min and max values apply. Example: height 440, padding
    		// 40 and range 120 give (440 − 80) / 120 = 3 px per unit.
    		value_height=(v_height-2*padding_top)/range;
    		float y=(int)(midY+100* Math.sin(i*Math.PI/180));
    		// Whenever list is set and visible, draw resets path and rebuilds it from list; only
    		// then is the path drawn.
    		path.lineTo(i, y);
			draw();
            i+=3;
            try {
				// About a 10 ms pause between frames.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置收集的数据
	 * @param list
	 */
	public void setList(List<Integer> list){
		this.list=list;
		// list.size() / 1000 screens. actualWidthRequired and the data range's right edge become
		// that many screen widths; for example, 2500 samples on a 1080 px screen give 2700.
		countOfScreen=((float)list.size()/pointCountPerScreen);
		actualWidthRequired=(int)( countOfScreen*ScreenUtils.getScreenWidth(getContext()));
		rectf_viewPort.right=countOfScreen*ScreenUtils.getScreenWidth(getContext());
		// Returns the visible window to the start while keeping its width.
		rectf_currentViewPort.right=rectf_currentViewPort.width();
		rectf_currentViewPort.left=0;
	}
	/**
	 * 设置最大值
	 * @param maxValue
	 */
	public void setMaxValue(int maxValue){
		this.maxValue=maxValue;
		// Both setters recompute range as max minus min, so either order gives the same result.
		range=this.maxValue-minValue;
	}
	
	/**
	 *  设置最小值
	 * @param minValue
	 */
	public void setMinValue(int minValue){
		this.minValue=minValue;
		range=this.maxValue-minValue;
	}
	
	/**
	 * 是否显示图表
	 * @param b
	 */
	public void setVisible(boolean b){
		isVisible=b;
	}
	private void draw() {
		try {
			// Locks the whole view area; CLEAR mode wipes it to transparent rather than painting
			// it white.
			mCanvas = mHolder.lockCanvas(rect);
			mCanvas.drawColor(Color.WHITE,PorterDuff.Mode.CLEAR);

			//绘制图线
             if(list != null && isVisible){

					 path.reset();
					 float x = 0f;
					 path.moveTo(0,midY);
					 // The window's left edge is converted to the first sample index. Up to 1000
					 // samples from there are drawn, starting at x = 0.
					 int firstIndex=(int)(rectf_currentViewPort.left/point_space);
					 for(int i= firstIndex; i < list.size()&& i<pointCountPerScreen+firstIndex;i++,x+=point_space){
						 // Larger values go lower on screen: with min 0, value_height 3 and
						 // padding 40, a value of 60 lands at y = 220. shortValue keeps only the
						 // low 16 bits.
						 float y = (list.get(i).shortValue() - minValue)  * value_height+padding_top;
						 path.lineTo(x,y);
					 }
					 mCanvas.drawPath(path,paint);
             
             }
			
			//绘制圆形

			mCanvas.drawCircle(rectf_circle.centerX(), rectf_circle.centerY(), rectf_circle.width()/2, paint_circle);
	        if(MyApplication.mLanguageUtils.getLanguage()==1){
				mCanvas.drawText("点我", rectf_circle.left+rectf_circle.width()*0.23f, rectf_circle.top+rectf_circle.height()*0.38f, paint_text);
				mCanvas.drawText("测量", rectf_circle.left+rectf_circle.width()*0.23f, rectf_circle.top+rectf_circle.height()*0.72f, paint_text);
	        }else{
	        	// Outside language code 1 the text size changes for each line and is left at 12
	        	// units after each frame.
	        	paint_text.setTextSize(resolution_ratio*20);
				mCanvas.drawText("To", rectf_circle.left+rectf_circle.width()*0.34f, rectf_circle.top+rectf_circle.height()*0.43f, paint_text);
				paint_text.setTextSize(resolution_ratio*12);
				mCanvas.drawText("Measure", rectf_circle.left+rectf_circle.width()*0.195f, rectf_circle.top+rectf_circle.height()*0.7f, paint_text);
	        }

			        		         
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCanvas != null)
			//将刷新后的画布提交显示
			mHolder.unlockCanvasAndPost(mCanvas);
		}
	}
    boolean canLeft=false,canRight=true;
	//限制当前可视窗口
	private void constraitViewPort(){
        // If the window has passed the data start, left snaps to the start, right becomes the view
        // width and further leftward moves are blocked. The data end is handled the same way in
        // mirror.
        if(rectf_currentViewPort.left<rectf_viewPort.left){
        	 rectf_currentViewPort.left = Math.max(rectf_currentViewPort.left,rectf_viewPort.left);
        	 rectf_currentViewPort.right=v_width;
        	 canLeft=false;
         }else if(rectf_currentViewPort.right>rectf_viewPort.right){
        	 rectf_currentViewPort.right = Math.min(rectf_currentViewPort.right, rectf_viewPort.right);
        	 rectf_currentViewPort.left = rectf_viewPort.right-v_width;
        	 canRight=false;
         }else{
        	 canLeft=true;
        	 canRight=true;
         }
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result=mGestureDetector.onTouchEvent(event);
		// An up event always counts as handled.
		if (event.getAction() == MotionEvent.ACTION_UP) {  
            result = true;  
        } 
		return result || super.onTouchEvent(event);
	}
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Stops a scrolling parent from taking over the drag so the chart receives it.
    	getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
    
    private GestureDetector.OnGestureListener GestureListener = new GestureDetector.OnGestureListener() {  

        @Override  
        public boolean onDown(MotionEvent e) {  
            // Returning true on down lets the detector go on to report scroll and tap events.
            return true;  
        	
        }  
        @Override  
        public void onLongPress(MotionEvent e) { 
        	
        }  
        //scrollX,scrollY是指放开手指的之前的两次位置差值
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float scrollX,  
                float scrollY) {  
        	// Both branches shift the window by the same amount, so it moves whenever either
        	// direction is allowed. scrollX is positive when the finger moves left, which advances
        	// to later samples.
        	if(canLeft){
        		rectf_currentViewPort.left+=scrollX;
        		rectf_currentViewPort.right+=scrollX;
        	}else if(canRight){
                rectf_currentViewPort.left+=scrollX;
                rectf_currentViewPort.right+=scrollX;
        	}
    		constraitViewPort();
            return true;
        }  
        @Override  
        public void onShowPress(MotionEvent e) {  
        }  
        @Override  
        public boolean onSingleTapUp(MotionEvent e) {  
        	// The hit test uses the circle's bounding rectangle, so taps in its corners also
        	// count.
        	if(e.getX()>=rectf_circle.left&&e.getX()<=rectf_circle.right&&e.getY()>=rectf_circle.top&&e.getY()<=rectf_circle.bottom){
        		if(onClickListener!=null){
        			onClickListener.onClick(SurfaceViewB005TemplateChart.this);
        		}
        		return true;
        	}
            return false;  
        }  
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                float velocityY) {  
            // Flings are ignored, so the window stops when the finger lifts.
            return false;  
        }  
    };  
    
    /**
     * set the listener for the single up event
     */
    View.OnClickListener onClickListener=null;
    @Override
    public void setOnClickListener(View.OnClickListener l) {
    	// Replaces View's click handling: the listener fires only for taps inside the circle,
    	// through onSingleTapUp.
    	onClickListener=l;
    }

}
