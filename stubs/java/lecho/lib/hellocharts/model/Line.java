// Stand-in for hellocharts (customised fork): one line of points with its look. The fork adds bitmap points:
// BITMAP picks one of six bitmaps per point by the heart range (<= range[1], <= range[2], ... , above range[5]);
// ZALLELIN draws every point with one bitmap and the shown label on the label bitmap.
package lecho.lib.hellocharts.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.util.Utils;

public class Line {
    private final List<PointValue> values;
    private int color = Utils.COLOR_BLUE;
    private boolean cubic;
    private boolean filled;
    private int areaTransparency = 64;
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;
    private boolean hasPoints = true;
    private boolean hasLines = true;
    private int strokeWidth = 3;
    private int pointRadius = 6;
    private ValueShape shape = ValueShape.CIRCLE;
    private ArrayList<Bitmap> shapeBitmaps;
    private float[] heartRange;
    private Bitmap zallelinBitmap;
    private Bitmap laberBitmap;

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    /** Alpha (0..255) of the filled area. */
    public Line setAreaTransparency(int areaTransparency) {
        this.areaTransparency = areaTransparency;
        return this;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    /** In dp. */
    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /** In dp. */
    public Line setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public Line setShape(ValueShape shape) {
        this.shape = shape;
        return this;
    }

    /** The bitmaps are in heart-range order (six for BITMAP). */
    public Line setShape(ValueShape shape, ArrayList<Bitmap> bitmaps) {
        this.shape = shape;
        this.shapeBitmaps = bitmaps;
        return this;
    }

    /** Six thresholds; range[0] is not used for picking. */
    public Line setHeartRange(float[] heartRange) {
        this.heartRange = heartRange;
        return this;
    }

    public Line setZallelinBitMap(Bitmap bitmap) {
        this.zallelinBitmap = bitmap;
        return this;
    }

    public Line setLaberBitmap(Bitmap bitmap) {
        this.laberBitmap = bitmap;
        return this;
    }

    /** The bitmap a point of this value is drawn with, or null for a plain shape. */
    public Bitmap getPointBitmap(float value) {
        if (shape == ValueShape.ZALLELIN) {
            return zallelinBitmap;
        }
        if (shape != ValueShape.BITMAP) {
            return null;
        }
        int i = 0;
        while (i < 5 && value > heartRange[i + 1]) {
            i++;
        }
        return shapeBitmaps.get(i);
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public boolean isCubic() {
        return cubic;
    }

    public boolean isFilled() {
        return filled;
    }

    public int getAreaTransparency() {
        return areaTransparency;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public ValueShape getShape() {
        return shape;
    }

    public Bitmap getLaberBitmap() {
        return laberBitmap;
    }
}
