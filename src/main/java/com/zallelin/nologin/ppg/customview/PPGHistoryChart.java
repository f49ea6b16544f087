/*
 * Draws a horizontally scrollable line chart of integer samples, plus a round button in the lower
 * right corner. rectf_viewPort spans the whole data set in pixels and rectf_currentViewPort spans
 * the visible part. onSizeChanged creates both, setList sizes the first, and scroll gestures move
 * the second, which constraitViewPort keeps inside the first. onDraw turns the visible window's
 * left edge into a start index and plots up to pointCountPerScreen samples scaled between minValue
 * and maxValue. Taps on the button go to the listener given to setOnClickListener, and mostly
 * vertical drags are handed to the parent.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zallelin.nologin.customview.MyGestureDetector;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.List;

public class PPGHistoryChart extends View {

    List<Integer> list;
    Paint paint, paint_circle, paint_text;
    float point_space;
    float v_width, v_height, s_width, s_height,midY;
    float resolution_ratio=0;
    RectF rectf_circle;
    Path path;

    public PPGHistoryChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        path = new Path();
        initView();
        initPaints();
    }

    public PPGHistoryChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        path = new Path();
        initView();
        initPaints();
    }

    public PPGHistoryChart(Context context) {
        super(context);
        paint = new Paint();
        path = new Path();
        initView();
        initPaints();
    }

    private void initView(){
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Scales against a 480 by 800 baseline using the smaller axis: 1080 by 1920 gives
        // min(2.25, 2.4) = 2.25. initPaints reads this value, so initView must run first.
        resolution_ratio = Math.min(dm.widthPixels / 480f, dm.heightPixels / 800f);
        setKeepScreenOn(true);
        // Field initializers, including GestureListener and the null one for mGestureDetector, run
        // before the constructor body, so the listener already exists here and this assignment is
        // the one that remains.
        mGestureDetector = new MyGestureDetector(getContext(), GestureListener);
    }

    private void initPaints() {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#3385FF"));
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        paint_circle = new Paint();
        paint_circle.setAntiAlias(true);
        paint_circle.setColor(Color.parseColor("#FA5528"));

        paint_text=new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setColor(Color.parseColor("#FFFFFF"));
        paint_text.setTextSize(19*resolution_ratio);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_width = w;
        v_height = h;
        s_width= ScreenUtils.getScreenWidth(getContext());
        s_height=ScreenUtils.getScreenHeight(getContext());
        midY=v_height/2f;
        // The viewports and button box are built on the first size only, so later size changes
        // keep them and any scroll position.
        if(rectf_viewPort==null){
            rectf_viewPort=new RectF(0,0,v_width,v_height);
            rectf_currentViewPort=new RectF(0,0,s_width,s_width);

            // Box edges sit at fractions of the width, 0.03 in from the right and bottom. For 1000
            // by 600 this gives 820, 420, 970, 570 and a 75 pixel radius. Language 7 moves the
            // left edge to 0.80.
            rectf_circle=new RectF(v_width*0.82f,v_height-v_width*0.18f,v_width-v_width*0.03f,v_height-v_width*0.03f);
            if (MyApplication.mLanguageUtils.getLanguage()==7){
                rectf_circle=new RectF(v_width*0.80f,v_height-v_width*0.18f,v_width-v_width*0.03f,v_height-v_width*0.03f);
            }
        }
        rect=new Rect(0,0,(int)v_width,(int)v_height);

        // Fits pointCountPerScreen points into the smaller of the view width and s_width: 1080 /
        // 1000 = 1.08 pixels.
        if (v_width<=s_width){
            point_space =v_width/ pointCountPerScreen;
        }else {
            point_space =s_width/ pointCountPerScreen;
        }

    }

    /**
     * Writes into the viewports, so onSizeChanged must have run first. A null list is stored, and
     * onDraw then skips the line.
     */
    public void setList(List<Integer> list) {
        this.list = list;
        if (list!=null){
            // 2500 samples make 2.5 screens, so the scrollable extent becomes 2.5 times the width
            // ScreenUtils reports.
            countOfScreen=list.size()/(float) pointCountPerScreen;
            actualWidthRequired=(int) (countOfScreen*ScreenUtils.getScreenWidth(getContext()));
            rectf_viewPort.right=(countOfScreen)*ScreenUtils.getScreenWidth(getContext());
            // Moves the visible window back to the start and keeps its width.
            rectf_currentViewPort.right=rectf_currentViewPort.width();
            rectf_currentViewPort.left=0;
        }
    }

    public void setMaxValue(int maxValue){
        this.maxValue=maxValue;
        // Both setters recompute range from both bounds, so they can be called in either order
        // before onDraw divides by it.
        range=maxValue-minValue;
    }

    public void setMinValue(int minValue){
        this.minValue=minValue;
        range=maxValue-minValue;
    }

    public void setVisible(boolean visible){
        isVisible=visible;
    }


    RectF rectf_viewPort =null;//代表整个折线图的范围
    RectF rectf_currentViewPort =null;//代表当前view显示在屏幕上的范围
    Rect rect=null;
    int pointCountPerScreen=1000;//代表一屏幕多少个点
    float countOfScreen=0;//代表有多少屏
    public int actualWidthRequired =0;
    boolean isSubThreadWorking=false;
    float padding_top=40f;
    int maxValue=0,minValue=0,range=0;
    float value_height=0;
    boolean isVisible=true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pixels per unit of value. With a 600 pixel view, 40 padding and values from 50 to 180,
        // (600-80)/130 = 4, and a value of 100 lands at (100-50)*4+40 = 240. Larger values
        // therefore sit lower on the canvas, and a range of 0 makes this float infinite.
        value_height=(v_height-padding_top*2)/range;
        try {
            canvas.drawColor(0);
            if (list != null&&isVisible) {
                path.reset();
                // The first segment runs from mid-height to the first sample at x 0.
                path.moveTo(0, midY);
                float point_x = 0;
                // A window left of 540 with spacing 1.08 gives index 500. The loop then plots
                // indices 500 to 1499, or up to the list end, always starting from x 0.
                int start = (int)(rectf_currentViewPort.left/point_space);
                for (int a=start;a<list.size()&&a< pointCountPerScreen + start;a ++){
                    short point=list.get(a).shortValue();
                    float point_y=(point-minValue)*value_height+padding_top;
                    path.lineTo(point_x, point_y);
                    point_x += point_space;
                }
                canvas.drawPath(path, paint);
            }

            canvas.drawCircle(rectf_circle.centerX(),rectf_circle.centerY(),rectf_circle.width()/2,paint_circle);
            // paint_text keeps the size set by the last branch that ran. This branch sets no size,
            // so it draws at 19 times resolution_ratio unless another branch ran earlier.
            if (MyApplication.mLanguageUtils.getLanguage()==1){
                canvas.drawText("点我",rectf_circle.left+rectf_circle.width()*0.23f,rectf_circle.top+rectf_circle.height()*0.38f,paint_text);
                canvas.drawText("测量",rectf_circle.left+rectf_circle.width()*0.23f,rectf_circle.top+rectf_circle.height()*0.72f,paint_text);
            }else if(MyApplication.mLanguageUtils.getLanguage()==7){
                paint_text.setTextSize(15f*resolution_ratio);
                canvas.drawText("Inizio",rectf_circle.left+rectf_circle.width()*0.285f,rectf_circle.top+rectf_circle.height()*0.43f,paint_text);
                paint_text.setTextSize(12f*resolution_ratio);
                canvas.drawText("Misurazione",rectf_circle.left+rectf_circle.width()*0.135f,rectf_circle.top+rectf_circle.height()*0.7f,paint_text);
            } else if(MyApplication.mLanguageUtils.getLanguage()==4){
                paint_text.setTextSize(12 * resolution_ratio);
                float width1 = paint_text.measureText("クリック");
                // Centred from the measured text width instead of fixed fractions.
                canvas.drawText("クリック", rectf_circle.left + rectf_circle.width() / 2f - width1 / 2f, rectf_circle.top + rectf_circle.height() * 0.43f, paint_text);
                paint_text.setTextSize(12 * resolution_ratio);
                float width2 = paint_text.measureText("計測");
                canvas.drawText("計測", rectf_circle.left + rectf_circle.width() / 2f - width2 / 2f, rectf_circle.top + rectf_circle.height() * 0.7f, paint_text);
            } else{
                paint_text.setTextSize(20f*resolution_ratio);
                canvas.drawText("To",rectf_circle.left+rectf_circle.width()*0.34f,rectf_circle.top+rectf_circle.height()*0.43f,paint_text);
                paint_text.setTextSize(12f*resolution_ratio);
                canvas.drawText("Measure",rectf_circle.left+rectf_circle.width()*0.195f,rectf_circle.top+rectf_circle.height()*0.7f,paint_text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void constraitViewPort() {
        // Past the left end, left is pinned to the start and the window becomes one view width
        // wide. Past the right end, right is pinned to the data end and left is placed one view
        // width before it, never below the start: ends of 2700 and 1080 give 1620 to 2700.
        if(rectf_currentViewPort.left<rectf_viewPort.left){
            rectf_currentViewPort.left=Math.max(rectf_currentViewPort.left,rectf_viewPort.left);
            rectf_currentViewPort.right=v_width;
            canLeft=false;
        }else if(rectf_currentViewPort.right>rectf_viewPort.right){
            rectf_currentViewPort.right=Math.min(rectf_currentViewPort.right,rectf_viewPort.right);
            rectf_currentViewPort.left=Math.max(rectf_viewPort.left,rectf_viewPort.right-v_width);
            canRight = false;
        }else {
            canLeft = true;
            canRight = true;
        }
    }

    boolean canLeft=false;
    boolean canRight=true;


    private MyGestureDetector mGestureDetector = null;
    private GestureDetector.OnGestureListener GestureListener = new GestureDetector.OnGestureListener() {


        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event keeps the rest of the gesture coming to the
            // detector.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The hit test uses the button's bounding box, so taps in its corners outside the
            // circle also count.
            if (e.getX() >= rectf_circle.left && e.getX() <= rectf_circle.right && e.getY() >= rectf_circle.top && e.getY() <= rectf_circle.bottom) {
                if (onClickListener != null) {
                    onClickListener.onClick(PPGHistoryChart.this);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports distanceX as previous x minus current x, so a leftward drag
            // moves the window toward later samples. Both branches move it the same way; it stops
            // only when both flags are false.
            if (canLeft) {
                rectf_currentViewPort.left += distanceX;//加的是左边界，代表往右划看左边的数据
                rectf_currentViewPort.right += distanceX;
            } else if (canRight) {
                rectf_currentViewPort.left += distanceX;
                rectf_currentViewPort.right += distanceX;
            }
            constraitViewPort();
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    float starty = 0;
    private float startx = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        result = mGestureDetector.onTouchEvent(event);
        // An up event is always reported as handled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            result = true;
        }
        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Requested on every event, so the parent cannot take horizontal drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float endy = event.getY();
                float endx = event.getX();
                float disy = Math.abs(endy - starty);
                float disx = Math.abs(endx - startx);
                // Compares total travel since the down event: 30 pixels down and 10 across hands
                // the gesture to the parent, and this event never reaches the detector.
                if (disy > disx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                starty = event.getY();
                startx = event.getX();
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        return super.dispatchTouchEvent(event);
    }

    // 点击监听器
    View.OnClickListener onClickListener = null;

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is kept here rather than passed to View, so it fires only from button taps
        // in onSingleTapUp.
        this.onClickListener = l;
    }

}
