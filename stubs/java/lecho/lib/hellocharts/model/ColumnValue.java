// Stand-in for hellocharts (customised fork): one bar of a column, with its height and colour.
package lecho.lib.hellocharts.model;

import lecho.lib.hellocharts.util.Utils;

public class ColumnValue {
    private float value;
    private int color = Utils.COLOR_BLUE;

    public ColumnValue() {
    }

    public ColumnValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public ColumnValue setValue(float value) {
        this.value = value;
        return this;
    }

    public ColumnValue setColor(int color) {
        this.color = color;
        return this;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
