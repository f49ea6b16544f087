/*
 * A ScrollView that declines to take over a drag from its children in some cases, so child-handled
 * or sideways gestures are not stolen.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zallelin.nologin.utils.Tools;

public class VerticalOnlyScrollView extends ScrollView {  

    public VerticalOnlyScrollView(Context context, AttributeSet attrs,  
            int defStyle) {  
        super(context, attrs, defStyle);   
    }  
  
    public VerticalOnlyScrollView(Context context, AttributeSet attrs) {  
        super(context, attrs);   
    }  
      
    public VerticalOnlyScrollView(Context context) {  
        super(context);   
    } 
  
    
    /**
     * Touch-down position, kept so each ACTION_MOVE can measure its offset from the gesture start.
     */
    float starty=0;
    private float startx;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		 switch (ev.getAction()) {         
		 
		case MotionEvent.ACTION_DOWN:
			starty=ev.getY();
			startx=ev.getX();
			break;
        case MotionEvent.ACTION_MOVE:  
        	// Only positive offsets count here. A drag more than 20 px downward (down at y=100,
        	// move at y=125) is left to the children, while upward drags fall through to the later
        	// checks.
        	float offsetY=ev.getY()-starty;
        	if(offsetY>20){
        		return false;
        	}
        	if(Tools.NeedMove){
        		return false;
        	}
        	 float offsetX=ev.getX()-startx; 
        	// Moves that are mostly sideways, such as 30 px across against 10 px vertical, also
        	// stay with the children.
        	if(Math.abs(ev.getY()-starty)<Math.abs(offsetX)){
        		return false;
        	}
        	
        break;  
        default:
        	break;  
            } 
		// Otherwise ScrollView decides as usual.
		return super.onInterceptTouchEvent(ev);
	}
}
