/*
 * Stand-in for Google Fit's DataReadRequest (Google Fit stand-in, see README). It also answers
 * itself from the stand-in's history: a plain read gives the stored points of each type in the
 * time range; an aggregate read bucketed by activity segment gives one bucket per segment of at
 * least the given length, each with one summed point per aggregate type. Each step point is a
 * segment, "walking" or "running" by its step rate; the time between them is "still".
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds a query and then works out the result from the stub's history, where in Google Fit the
 * server answers it. Points match by start time alone, so a point that begins inside the range
 * counts in full even if it ends after the range.
 */
public class DataReadRequest {
    /** Steps a minute from which a segment counts as running. */
    private static final float RUNNING_STEPS_PER_MINUTE = 130;

    private final List<DataType> readTypes;
    private final List<DataType> aggregateTypes;
    private final long minSegmentMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder builder) {
        readTypes = builder.readTypes;
        aggregateTypes = builder.aggregateTypes;
        minSegmentMillis = builder.minSegmentMillis;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public DataReadResult answer(List<DataPoint> history) {
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : readTypes) {
            dataSets.add(collect(history, type, startMillis, endMillis));
        }
        List<Bucket> buckets = new ArrayList<>();
        if (!aggregateTypes.isEmpty()) {
            List<DataPoint> steps = collect(history, DataType.TYPE_STEP_COUNT_DELTA, startMillis, endMillis).getDataPoints();
            Collections.sort(steps, new Comparator<DataPoint>() {
                @Override
                public int compare(DataPoint a, DataPoint b) {
                    return Long.compare(a.getStartTime(TimeUnit.MILLISECONDS), b.getStartTime(TimeUnit.MILLISECONDS));
                }
            });
            long cursor = startMillis;
            for (DataPoint step : steps) {
                long start = step.getStartTime(TimeUnit.MILLISECONDS);
                long end = step.getEndTime(TimeUnit.MILLISECONDS);
                // A gap from cursor to this step's start becomes a still bucket: with a one-minute
                // minimum, a 30-second gap is dropped. When steps overlap, start falls before
                // cursor and the negative length is skipped.
                addBucket(buckets, history, cursor, start, "still");
                float minutes = (end - start) / 60000f;
                // For example, 400 steps over 2 minutes is 200 a minute, at least 130, so that
                // segment counts as running.
                addBucket(buckets, history, start, end,
                        step.getValue(Field.FIELD_STEPS).asFloat() / minutes >= RUNNING_STEPS_PER_MINUTE ? "running" : "walking");
                cursor = Math.max(cursor, end);
            }
            addBucket(buckets, history, cursor, endMillis, "still");
        }
        return new DataReadResult(dataSets, buckets);
    }

    private void addBucket(List<Bucket> buckets, List<DataPoint> history, long start, long end, String activity) {
        if (end - start < minSegmentMillis) {
            return;
        }
        Bucket bucket = new Bucket(activity);
        for (DataType type : aggregateTypes) {
            float sum = 0;
            for (DataPoint point : collect(history, type, start, end).getDataPoints()) {
                sum += point.getValue(type.getFields().get(0)).asFloat();
            }
            DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type).build());
            DataPoint total = dataSet.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
            if (type.getFields().get(0).getFormat() == Field.FORMAT_INT32) {
                total.setIntValues((int) sum);
            } else {
                total.setFloatValues(sum);
            }
            dataSet.add(total);
            bucket.getDataSets().add(dataSet);
        }
        buckets.add(bucket);
    }

    /** The points of one type that start within [start, end). */
    private static DataSet collect(List<DataPoint> history, DataType type, long start, long end) {
        DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type).build());
        for (DataPoint point : history) {
            long time = point.getStartTime(TimeUnit.MILLISECONDS);
            if (point.getDataType() == type && time >= start && time < end) {
                dataSet.add(point);
            }
        }
        return dataSet;
    }

    public static class Builder {
        private final List<DataType> readTypes = new ArrayList<>();
        private final List<DataType> aggregateTypes = new ArrayList<>();
        private long minSegmentMillis;
        private long startMillis;
        private long endMillis;

        public Builder read(DataType dataType) {
            readTypes.add(dataType);
            return this;
        }

        /**
         * inputType is not kept; only the output type decides which points are summed.
         */
        public Builder aggregate(DataType inputType, DataType outputType) {
            aggregateTypes.add(outputType);
            return this;
        }

        public Builder bucketByActivitySegment(int minDuration, TimeUnit unit) {
            minSegmentMillis = unit.toMillis(minDuration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
