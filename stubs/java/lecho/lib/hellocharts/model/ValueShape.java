// Stand-in for hellocharts (customised fork): how a line's points are drawn.
// BITMAP picks a bitmap per point by the line's heart range; ZALLELIN uses the line's one point bitmap.
package lecho.lib.hellocharts.model;

public enum ValueShape {
    CIRCLE, SQUARE, BITMAP, ZALLELIN
}
