/* Stand-in for Google Fit's Bucket (Google Fit stand-in, see README): one activity segment's data sets. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class Bucket {
    private final String activity;
    private final List<DataSet> dataSets = new ArrayList<>();

    public Bucket(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    @Override
    public String toString() {
        return activity + dataSets;
    }
}
