/*
 * A ListView that lets a parent scroller take over touch gestures again. On a press,
 * onInterceptTouchEvent records the start Y and whether the end of the list is in view. On moves
 * and release it re-allows parent interception. It feeds every event to its own onTouchEvent but
 * never claims the gesture. The two edge checks compare the first or last visible child with the
 * list's bounds.
 */
package com.zallelin.nologin.ppg.javabeans;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class RyanMyListView extends ListView {
    boolean isTop, isBottom;
    float startY = 0;

    public RyanMyListView(Context context) {
        super(context);

    }


    public RyanMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public RyanMyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RyanMyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * True only when the last adapter item is laid out and its bottom lies within the list height.
     * For example, with 20 items and positions 15 to 19 visible, child index 4 is checked.
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;

        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {

            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());

            // an empty list has no child to measure
            result = bottomChildView != null && (listView.getHeight() >= bottomChildView.getBottom());
        }

        return result;
    }

    public boolean isListViewReachUpEdge(final AbsListView listView) {
        boolean result = false;
        // True only when item 0 is visible and its top is exactly 0, so top padding or a partly
        // scrolled first row gives false.
        if (listView.getFirstVisiblePosition() == 0) {
            final View topChildView = listView.getChildAt(0);
            if (topChildView != null && topChildView.getTop() == 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Assigns isBottom and tests it in one step; a finger moving upward while the
                // bottom edge is in view is only logged.
                if (isBottom = isListViewReachBottomEdge(this)) {
                    if (ev.getY() < startY) {
                        Log.e("isBottom", "isScrollUp:" + "True");
                    }
                }
                // Lets ancestors intercept the gesture again, even if a child had turned that off.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:              // 当手指离开的时候
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                isBottom = isListViewReachBottomEdge(this);
                //当手指按下的时候
                break;

        }
        // The list scrolls from here. Returning false leaves the event for the children, so this
        // view never takes the gesture from them.
        super.onTouchEvent(ev);
        return false;
    }
}
