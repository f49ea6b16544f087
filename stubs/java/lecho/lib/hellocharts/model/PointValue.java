// Stand-in for hellocharts (customised fork): one point of a line.
package lecho.lib.hellocharts.model;

public class PointValue {
    private final float x;
    private final float y;
    private char[] label;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointValue setLabel(char[] label) {
        this.label = label;
        return this;
    }

    public char[] getLabel() {
        return label;
    }
}
