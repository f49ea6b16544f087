// Stand-in for hellocharts (customised fork): colour and unit helpers.
package lecho.lib.hellocharts.util;

public class Utils {
    public static final int COLOR_BLUE = 0xFF33B5E5;

    public static int sp2px(float scaledDensity, int sp) {
        return (int) (sp * scaledDensity + 0.5f);
    }
}
