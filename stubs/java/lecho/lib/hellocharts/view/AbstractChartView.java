// Stand-in for hellocharts (customised fork): base chart view. Maps data through the current viewport to the
// content rectangle, draws the axes, scrolls horizontally by dragging and selects the value under a tap.
// No animation and no zoom gestures: the zoom settings are only kept (maxZoom limits the viewport size).
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;

public abstract class AbstractChartView extends View {
    protected final Viewport maximumViewport = new Viewport();
    protected final Viewport currentViewport = new Viewport();
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected SelectedValue selectedValue;
    protected boolean valueSelectionEnabled;
    private boolean viewportCalculationEnabled = true;
    private boolean zoomEnabled = true;
    private ZoomType zoomType = ZoomType.HORIZONTAL_AND_VERTICAL;
    private float maxZoom = 20;
    private SelectedValue touched;
    private float downX;
    private float lastX;
    private boolean dragging;

    public AbstractChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    protected abstract AbstractChartData getChartData();

    /** Sets the viewport that just holds all the data. */
    protected abstract void calculateViewport(Viewport out);

    protected abstract void drawData(Canvas canvas);

    /** The value drawn at this pixel, or null. */
    protected abstract SelectedValue findValue(float x, float y);

    /** A tap ended on this value (null = on none). */
    protected void onTapped(SelectedValue value) {
    }

    protected void onDataChanged() {
        selectedValue = null;
        if (viewportCalculationEnabled) {
            calculateViewport(maximumViewport);
            currentViewport.set(maximumViewport);
        }
        invalidate();
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    public void setMaximumViewport(Viewport viewport) {
        maximumViewport.set(viewport);
        invalidate();
    }

    public void setCurrentViewport(Viewport viewport, boolean animate) {
        currentViewport.set(viewport);
        constrain(currentViewport);
        invalidate();
    }

    public void setViewportCalculationEnabled(boolean enabled) {
        viewportCalculationEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setValueSelectionEnabled(boolean enabled) {
        valueSelectionEnabled = enabled;
    }

    public void selectValue(SelectedValue value) {
        selectedValue = value;
        invalidate();
    }

    /** Keeps v inside the maximum viewport and at least 1/maxZoom of its size. */
    private void constrain(Viewport v) {
        Viewport m = maximumViewport;
        if (v.width() < m.width() / maxZoom) {
            v.right = v.left + m.width() / maxZoom;
        }
        if (v.height() < m.height() / maxZoom) {
            v.top = v.bottom + m.height() / maxZoom;
        }
        float w = v.width();
        float h = v.height();
        v.left = Math.max(m.left, Math.min(v.left, m.right - w));
        v.right = Math.min(m.right, v.left + w);
        v.bottom = Math.max(m.bottom, Math.min(v.bottom, m.top - h));
        v.top = Math.min(m.top, v.bottom + h);
    }

    protected float px(float x) {
        float w = currentViewport.width();
        return content.left + (x - currentViewport.left) * content.width() / (w == 0 ? 1 : w);
    }

    protected float py(float y) {
        float h = currentViewport.height();
        return content.bottom - (y - currentViewport.bottom) * content.height() / (h == 0 ? 1 : h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                touched = findValue(event.getX(), event.getY());
                if (touched != null) {
                    selectedValue = touched;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > 8 * density) {
                    dragging = true;
                }
                if (dragging) {
                    float dx = (lastX - event.getX()) * currentViewport.width() / content.width();
                    currentViewport.left += dx;
                    currentViewport.right += dx;
                    constrain(currentViewport);
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onTapped(touched);
                }
                if (touched != null && !valueSelectionEnabled) {
                    selectedValue = null;
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AbstractChartData data = getChartData();
        if (data == null) {
            return;
        }
        Axis bottom = data.getAxisXBottom();
        Axis top = data.getAxisXTop();
        Axis left = data.getAxisYLeft();
        float pad = 4 * density;
        content.set(getPaddingLeft() + pad, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        if (left != null && !left.isInside()) {
            content.left += labelWidth(left) + pad;
        }
        if (bottom != null && !bottom.isInside()) {
            content.bottom -= textPaint(bottom).getTextSize() + pad;
        }
        if (top != null && !top.isInside()) {
            content.top += textPaint(top).getTextSize() + pad;
        } else if (left != null) {
            content.top += textPaint(left).getTextSize() / 2;
        }
        drawAxisX(canvas, bottom, true, pad);
        drawAxisX(canvas, top, false, pad);
        drawAxisY(canvas, left, pad);
        drawData(canvas);
    }

    private Paint textPaint(Axis axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    private float labelWidth(Axis axis) {
        Paint p = textPaint(axis);
        float w = p.measureText("0") * axis.getMaxLabelChars();
        for (AxisValue v : values(axis, currentViewport.bottom, currentViewport.top)) {
            w = Math.max(w, p.measureText(v.getLabel(), 0, v.getLabel().length));
        }
        return w;
    }

    /** The axis values, or five plain ones from..to when the axis has none. */
    private List<AxisValue> values(Axis axis, float from, float to) {
        if (!axis.getValues().isEmpty()) {
            return axis.getValues();
        }
        List<AxisValue> list = new ArrayList<AxisValue>();
        for (int i = 0; i < 5; i++) {
            float v = from + (to - from) * i / 4;
            list.add(new AxisValue(v).setLabel(String.valueOf(Math.round(v)).toCharArray()));
        }
        return list;
    }

    private void drawAxisX(Canvas canvas, Axis axis, boolean atBottom, float pad) {
        if (axis == null) {
            return;
        }
        float edge = atBottom ? content.bottom : content.top;
        float size = textPaint(axis).getTextSize();
        // labels go above the edge for an inside bottom axis or an outside top axis, else below it
        float textY = atBottom == axis.isInside() ? edge - pad - paint.descent() : edge + pad + size;
        paint.setTextAlign(Paint.Align.CENTER);
        for (AxisValue v : values(axis, currentViewport.left, currentViewport.right)) {
            float x = px(v.getValue());
            if (x < content.left - 1 || x > content.right + 1) {
                continue;
            }
            if (axis.hasLines()) {
                paint.setColor(axis.getLineColor());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(v.getLabel(), 0, v.getLabel().length, x, textY, paint);
        }
        if (axis.hasLeftLines()) {
            paint.setColor(axis.getLineColor());
            canvas.drawLine(content.left, edge, content.right, edge, paint);
        }
    }

    private void drawAxisY(Canvas canvas, Axis axis, float pad) {
        if (axis == null) {
            return;
        }
        textPaint(axis);
        float textX = axis.isInside() ? content.left + pad : content.left - pad;
        paint.setTextAlign(axis.isInside() ? Paint.Align.LEFT : Paint.Align.RIGHT);
        for (AxisValue v : values(axis, currentViewport.bottom, currentViewport.top)) {
            float y = py(v.getValue());
            if (y < content.top - 1 || y > content.bottom + 1) {
                continue;
            }
            if (axis.hasLines()) {
                paint.setColor(axis.getLineColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(v.getLabel(), 0, v.getLabel().length, textX, y + paint.getTextSize() / 3, paint);
        }
        if (axis.hasLeftLines()) {
            paint.setColor(axis.getLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
