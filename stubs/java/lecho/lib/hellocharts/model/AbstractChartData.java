// Stand-in for hellocharts (customised fork): the axes shared by line and column data (null = no axis).
package lecho.lib.hellocharts.model;

public abstract class AbstractChartData {
    private Axis axisXBottom;
    private Axis axisXTop;
    private Axis axisYLeft;

    public void setAxisXBottom(Axis axis) {
        axisXBottom = axis;
    }

    public void setAxisXTop(Axis axis) {
        axisXTop = axis;
    }

    public void setAxisYLeft(Axis axis) {
        axisYLeft = axis;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public Axis getAxisXTop() {
        return axisXTop;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }
}
