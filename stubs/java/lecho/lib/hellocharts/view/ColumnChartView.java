// Stand-in for hellocharts (customised fork): column chart. Column i stands at x = i, its bars side by side
// from 0 to their values; a column with labels only for the selected one shows its value while selected.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;

public class ColumnChartView extends AbstractChartView {
    /** Share of one x unit the bars of a column take. */
    private static final float FILL = 0.75f;
    private ColumnChartData data;

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnChartData(ColumnChartData data) {
        this.data = data;
        onDataChanged();
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void calculateViewport(Viewport out) {
        List<Column> columns = data.getColumns();
        out.left = -0.5f;
        out.right = columns.size() - 0.5f;
        out.bottom = out.top = 0;
        for (Column column : columns) {
            for (ColumnValue v : column.getValues()) {
                out.bottom = Math.min(out.bottom, v.getValue());
                out.top = Math.max(out.top, v.getValue());
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<Column> columns = data.getColumns();
        float width = (px(1) - px(0)) * FILL;
        float base = Math.max(content.top, Math.min(content.bottom, py(0)));
        canvas.save();
        canvas.clipRect(content);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < columns.size(); i++) {
            List<ColumnValue> values = columns.get(i).getValues();
            float left = px(i) - width / 2;
            float w = width / values.size();
            for (int k = 0; k < values.size(); k++) {
                float top = py(values.get(k).getValue());
                paint.setColor(values.get(k).getColor());
                canvas.drawRect(left + k * w, Math.min(top, base), left + (k + 1) * w, Math.max(top, base), paint);
            }
        }
        canvas.restore();
        if (selectedValue != null && columns.get(selectedValue.firstIndex).hasLabelsOnlyForSelected()) {
            List<ColumnValue> values = columns.get(selectedValue.firstIndex).getValues();
            ColumnValue v = values.get(selectedValue.secondIndex);
            float x = px(selectedValue.firstIndex) - width / 2 + width / values.size() * (selectedValue.secondIndex + 0.5f);
            paint.setColor(v.getColor());
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(Math.round(v.getValue())), x,
                    Math.min(py(v.getValue()), base) - 4 * density, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    protected SelectedValue findValue(float x, float y) {
        List<Column> columns = data.getColumns();
        float unit = px(1) - px(0);
        int i = Math.round(currentViewport.left + (x - content.left) / unit);
        if (i < 0 || i >= columns.size()) {
            return null;
        }
        float left = px(i) - unit * FILL / 2;
        if (x < left || x > left + unit * FILL) {
            return null;
        }
        int n = columns.get(i).getValues().size();
        return new SelectedValue(i, Math.min(n - 1, (int) ((x - left) / (unit * FILL / n))), 0);
    }
}
