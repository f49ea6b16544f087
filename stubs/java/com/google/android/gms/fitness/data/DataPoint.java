// Stand-in for Google Fit (DataPoint): a time interval and its field values.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Value> values = new LinkedHashMap<Field, Value>();
    private long startMillis;
    private long endMillis;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        if (end < start) {
            throw new IllegalArgumentException("end time before start time");
        }
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value();
            values.put(field, value);
        }
        return value;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }
}
