// Stand-in for hellocharts (customised fork): the lines of a line chart and the value filled areas reach down to.
package lecho.lib.hellocharts.model;

import java.util.List;

public class LineChartData extends AbstractChartData {
    private final List<Line> lines;
    private float baseValue;

    public LineChartData(List<Line> lines) {
        this.lines = lines;
    }

    /** Float.NEGATIVE_INFINITY fills down to the bottom of the chart. */
    public LineChartData setBaseValue(float baseValue) {
        this.baseValue = baseValue;
        return this;
    }

    public List<Line> getLines() {
        return lines;
    }

    public float getBaseValue() {
        return baseValue;
    }
}
