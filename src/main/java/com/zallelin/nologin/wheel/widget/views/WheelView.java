package com.zallelin.nologin.wheel.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zallelin.nologin.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. It shows visibleItems rows of the adapter's item views with the current
 * item in the middle row. Dragging or flinging moves the rows; the item passing the middle becomes
 * current, and when the wheel stops the nearest item is snapped into the middle.
 */
public class WheelView extends View {

    private AbstractWheelTextAdapter adapter;
    private View[] items = new View[0];
    private int currentItem;
    private int visibleItems = 5;
    /** How far the rows are moved from their rest place, in px; positive is downwards. */
    private int offset;
    private boolean scrolling;
    private int lastScrollerY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                scrollItems(Math.round(-distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    /** Makes one view per item and starts at item 0. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        items = new View[adapter.getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i, null, null);
        }
        scroller.forceFinished(true);
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the items is ignored. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= items.length) {
            return;
        }
        scroller.forceFinished(true);
        offset = 0;
        setItem(index);
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void setItem(int item) {
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, item);
            }
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Moves the rows by dy px; each full row passed changes the current item by one. */
    private void scrollItems(int dy) {
        int h = getItemHeight();
        offset += dy;
        int item = Math.max(0, Math.min(items.length - 1, currentItem - offset / h));
        offset -= (currentItem - item) * h;
        // The rows stop at the first and the last item.
        if ((item == 0 && offset > 0) || (item == items.length - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        setItem(item);
        invalidate();
    }

    /** Snaps the nearest item into the middle; once it rests there, scrolling has finished. */
    private void settle() {
        int h = getItemHeight();
        int distance = Math.abs(offset) > h / 2 ? (offset > 0 ? h : -h) - offset : -offset;
        if (distance != 0) {
            lastScrollerY = 0;
            scroller.startScroll(0, 0, 0, distance, 300);
            invalidate();
        } else if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollItems(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.length == 0) {
            return false;
        }
        int action = event.getAction();
        if (!gestureDetector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle();
        }
        return true;
    }

    private int getItemHeight() {
        return getHeight() / visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without fixed sizes the wheel is as wide as the current item and visibleItems rows of
        // its height tall.
        int width = 0;
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        if (items.length > 0) {
            View item = items[currentItem];
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            item.measure(unspecified, unspecified);
            width = item.getMeasuredWidth();
            height = item.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        int middle = (getHeight() - h) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = Math.max(0, currentItem - half); i <= Math.min(items.length - 1, currentItem + half); i++) {
            View item = items[i];
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), h);
            canvas.save();
            canvas.translate(0, middle + offset + (i - currentItem) * h);
            item.draw(canvas);
            canvas.restore();
        }
        // Lines above and below the middle row mark the selection.
        canvas.drawLine(0, middle, getWidth(), middle, linePaint);
        canvas.drawLine(0, middle + h, getWidth(), middle + h, linePaint);
    }
}
