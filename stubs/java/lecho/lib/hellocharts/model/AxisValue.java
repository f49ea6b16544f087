// Stand-in for hellocharts (customised fork): one labelled position on an axis.
package lecho.lib.hellocharts.model;

public class AxisValue {
    private final float value;
    private char[] label;

    public AxisValue(float value) {
        this.value = value;
    }

    public AxisValue setLabel(char[] label) {
        this.label = label;
        return this;
    }

    public float getValue() {
        return value;
    }

    public char[] getLabel() {
        return label;
    }
}
