// Stand-in for hellocharts (customised fork): which value is selected
// (line or column index, point or sub-column index, third index unused by the plain charts).
package lecho.lib.hellocharts.model;

public class SelectedValue {
    public final int firstIndex;
    public final int secondIndex;
    public final int thirdIndex;

    public SelectedValue(int firstIndex, int secondIndex, int thirdIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
    }
}
