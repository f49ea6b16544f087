package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Side menu of the main screen: a horizontal scroller over one row of [menu, content]. Closed, only
 * the content shows; open, the menu is scrolled in from the left and a strip of content stays
 * visible.
 */
public class SlidingMenu extends HorizontalScrollView {

    /** True while the menu is shown. */
    public boolean isOpen;
    private int menuWidth;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup row = (ViewGroup) getChildAt(0);
        // The menu takes three quarters of the width; the content always takes all of it.
        menuWidth = width * 3 / 4;
        row.getChildAt(0).getLayoutParams().width = menuWidth;
        row.getChildAt(1).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout starts closed; a size change keeps the current state.
        if (changed) {
            scrollTo(isOpen ? 0 : menuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A drag ends fully open or fully closed, whichever is nearer.
            isOpen = getScrollX() < menuWidth / 2;
            smoothScrollTo(isOpen ? 0 : menuWidth, 0);
        }
        return handled;
    }

    /** Opens the menu when closed and closes it when open. */
    public void toggle() {
        isOpen = !isOpen;
        smoothScrollTo(isOpen ? 0 : menuWidth, 0);
    }
}
