// Stand-in for hellocharts (customised fork): one column (its bars stand side by side) at x = its index.
package lecho.lib.hellocharts.model;

import java.util.List;

public class Column {
    private final List<ColumnValue> values;
    private boolean hasLabelsOnlyForSelected;

    public Column(List<ColumnValue> values) {
        this.values = values;
    }

    public Column setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public List<ColumnValue> getValues() {
        return values;
    }
}
