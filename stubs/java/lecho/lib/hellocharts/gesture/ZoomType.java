// Stand-in for hellocharts (customised fork): the zoom directions a chart may use.
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
