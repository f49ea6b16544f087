// Stand-in for hellocharts (customised fork): the columns of a column chart.
package lecho.lib.hellocharts.model;

import java.util.List;

public class ColumnChartData extends AbstractChartData {
    private final List<Column> columns;

    public ColumnChartData(List<Column> columns) {
        this.columns = columns;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
