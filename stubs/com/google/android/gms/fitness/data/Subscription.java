/* Stand-in for Google Fit's Subscription (Google Fit stand-in, see README): a subscribed data type. */
package com.google.android.gms.fitness.data;

public class Subscription {
    private final DataType dataType;

    public Subscription(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
