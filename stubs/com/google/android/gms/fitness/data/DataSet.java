/* Stand-in for Google Fit's DataSet (Google Fit stand-in, see README): data points of one data type. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the source's data type, not the source that Google Fit's DataSet returns from
 * getDataSource.
 */
public class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource.getDataType());
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataType);
    }

    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return dataType + dataPoints.toString();
    }
}
