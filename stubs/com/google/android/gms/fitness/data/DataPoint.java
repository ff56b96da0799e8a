/* Stand-in for Google Fit's DataPoint (Google Fit stand-in, see README): values over a time interval. */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Times are cut to milliseconds here, while Google Fit keeps nanoseconds. The i-th value goes to
 * the data type's i-th field, and int values are stored as floats.
 */
public class DataPoint {
    private final DataType dataType;
    private final Map<Field, Value> values = new HashMap<>();
    private long startMillis;
    private long endMillis;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
        startMillis = unit.toMillis(startTime);
        endMillis = unit.toMillis(endTime);
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public DataPoint setIntValues(int... newValues) {
        List<Field> fields = dataType.getFields();
        for (int i = 0; i < newValues.length; i++) {
            values.put(fields.get(i), new Value(Field.FORMAT_INT32, newValues[i]));
        }
        return this;
    }

    public DataPoint setFloatValues(float... newValues) {
        List<Field> fields = dataType.getFields();
        for (int i = 0; i < newValues.length; i++) {
            values.put(fields.get(i), new Value(Field.FORMAT_FLOAT, newValues[i]));
        }
        return this;
    }

    public Value getValue(Field field) {
        return values.get(field);
    }

    @Override
    public String toString() {
        return dataType + values.toString() + "[" + startMillis + ".." + endMillis + "]";
    }
}
