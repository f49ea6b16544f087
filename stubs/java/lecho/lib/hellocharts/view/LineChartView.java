// Stand-in for hellocharts (customised fork): line chart. Draws each line (straight or smooth), its filled area,
// its points (circle, square or bitmap) and labels; a tap reports the nearest point to the listener.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;

public class LineChartView extends AbstractChartView {
    private LineChartData data;
    private LineChartOnValueTouchListener listener;
    private boolean hasLableRect;

    public interface LineChartOnValueTouchListener {
        void onValueTouched(int lineIndex, int pointIndex, PointValue value);

        void onNothingTouched();
    }

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        onDataChanged();
    }

    public void setOnValueTouchListener(LineChartOnValueTouchListener listener) {
        this.listener = listener;
    }

    /** Value labels without a label bitmap get a box in the line colour. */
    public void setHasLableRect() {
        hasLableRect = true;
        invalidate();
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void calculateViewport(Viewport out) {
        out.left = out.bottom = Float.MAX_VALUE;
        out.right = out.top = -Float.MAX_VALUE;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                out.left = Math.min(out.left, p.getX());
                out.right = Math.max(out.right, p.getX());
                out.bottom = Math.min(out.bottom, p.getY());
                out.top = Math.max(out.top, p.getY());
            }
        }
        if (out.left > out.right) {
            out.left = out.right = out.bottom = out.top = 0;
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<Line> lines = data.getLines();
        canvas.save();
        canvas.clipRect(content);
        for (Line line : lines) {
            List<PointValue> values = line.getValues();
            if (values.isEmpty()) {
                continue;
            }
            Path path = new Path();
            float lastX = 0;
            float lastY = 0;
            for (int j = 0; j < values.size(); j++) {
                float x = px(values.get(j).getX());
                float y = py(values.get(j).getY());
                if (j == 0) {
                    path.moveTo(x, y);
                } else if (line.isCubic()) {
                    path.cubicTo((lastX + x) / 2, lastY, (lastX + x) / 2, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            if (line.isFilled()) {
                float base = Math.max(content.top, Math.min(content.bottom, py(data.getBaseValue())));
                Path area = new Path(path);
                area.lineTo(lastX, base);
                area.lineTo(px(values.get(0).getX()), base);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.getColor());
                paint.setAlpha(line.getAreaTransparency());
                canvas.drawPath(area, paint);
            }
            if (line.hasLines()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getStrokeWidth() * density);
                canvas.drawPath(path, paint);
            }
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            float r = line.getPointRadius() * density;
            for (int j = 0; j < line.getValues().size(); j++) {
                PointValue v = line.getValues().get(j);
                float x = px(v.getX());
                float y = py(v.getY());
                if (x < content.left - 1 || x > content.right + 1) {
                    continue;
                }
                boolean selected = selectedValue != null && selectedValue.firstIndex == i
                        && selectedValue.secondIndex == j;
                paint.setColor(line.getColor());
                if (selected) {
                    paint.setAlpha(0x60);
                    canvas.drawCircle(x, y, r + 6 * density, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2 * density);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, r + 6 * density, paint);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(line.getColor());
                }
                float top = y - r;
                if (line.hasPoints()) {
                    Bitmap b = line.getPointBitmap(v.getY());
                    if (b != null) {
                        canvas.drawBitmap(b, x - b.getWidth() / 2f, y - b.getHeight() / 2f, null);
                        top = y - b.getHeight() / 2f;
                    } else if (line.getShape() == ValueShape.SQUARE) {
                        canvas.drawRect(x - r, y - r, x + r, y + r, paint);
                    } else {
                        canvas.drawCircle(x, y, r, paint);
                    }
                }
                if (line.hasLabels() && (!line.hasLabelsOnlyForSelected() || selected)) {
                    drawLabel(canvas, line, v, x, top);
                }
            }
        }
    }

    /** Draws the point's label centred above x, bottom: on the label bitmap, on a box, or plain. */
    private void drawLabel(Canvas canvas, Line line, PointValue v, float x, float bottom) {
        String text = v.getLabel() != null ? new String(v.getLabel()) : String.valueOf(Math.round(v.getY()));
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        float pad = 4 * density;
        float w = paint.measureText(text) + 2 * pad;
        float h = paint.getTextSize() + 2 * pad;
        Bitmap box = line.getLaberBitmap();
        if (box != null) {
            w = Math.max(w, box.getWidth());
            h = Math.max(h, box.getHeight());
        }
        RectF rect = new RectF(x - w / 2, bottom - pad - h, x + w / 2, bottom - pad);
        if (rect.top < 0) {
            rect.offset(0, -rect.top);
        }
        if (box != null) {
            canvas.drawBitmap(box, null, rect, null);
            paint.setColor(0xFFFFFFFF);
        } else if (hasLableRect) {
            paint.setColor(line.getColor());
            canvas.drawRect(rect, paint);
            paint.setColor(0xFFFFFFFF);
        } else {
            paint.setColor(line.getColor());
        }
        canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected SelectedValue findValue(float x, float y) {
        SelectedValue found = null;
        float best = Float.MAX_VALUE;
        List<Line> lines = data.getLines();
        for (int i = 0; i < lines.size(); i++) {
            float tolerance = (lines.get(i).getPointRadius() + 24) * density;
            List<PointValue> values = lines.get(i).getValues();
            for (int j = 0; j < values.size(); j++) {
                float d = (float) Math.hypot(px(values.get(j).getX()) - x, py(values.get(j).getY()) - y);
                if (d < best && d <= tolerance) {
                    best = d;
                    found = new SelectedValue(i, j, 0);
                }
            }
        }
        return found;
    }

    @Override
    protected void onTapped(SelectedValue value) {
        if (listener == null) {
            return;
        }
        if (value == null) {
            listener.onNothingTouched();
        } else {
            PointValue point = data.getLines().get(value.firstIndex).getValues().get(value.secondIndex);
            listener.onValueTouched(value.firstIndex, value.secondIndex, point);
        }
    }
}
