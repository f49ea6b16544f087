// Stand-in for hellocharts (customised fork): an axis with its labelled values, grid lines and the axis line
// itself ("left lines"). With no values the view spreads five plain labels over the viewport.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class Axis {
    private List<AxisValue> values = new ArrayList<AxisValue>();
    private boolean hasLines;
    private boolean hasLeftLines = true;
    private boolean inside;
    private int textColor = 0xFF888888;
    private int lineColor = 0xFFDDDDDD;
    private int textSize = 12;
    private int maxLabelChars = 3;

    public Axis setValues(List<AxisValue> values) {
        this.values = values;
        return this;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public Axis setHasLeftLines(boolean hasLeftLines) {
        this.hasLeftLines = hasLeftLines;
        return this;
    }

    public Axis setInside(boolean inside) {
        this.inside = inside;
        return this;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Axis setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    /** In sp. */
    public Axis setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** Least label width reserved, in characters. */
    public Axis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public boolean hasLeftLines() {
        return hasLeftLines;
    }

    public boolean isInside() {
        return inside;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getMaxLabelChars() {
        return maxLabelChars;
    }
}
