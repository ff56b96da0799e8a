/* Stand-in for Google Fit's DataReadResult (Google Fit stand-in, see README). */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

/**
 * Every read reports success here, while Google Fit's result carries the read's actual status.
 */
public class DataReadResult implements Result {
    private final List<DataSet> dataSets;
    private final List<Bucket> buckets;

    public DataReadResult(List<DataSet> dataSets, List<Bucket> buckets) {
        this.dataSets = dataSets;
        this.buckets = buckets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    @Override
    public Status getStatus() {
        return new Status(Status.SUCCESS);
    }
}
