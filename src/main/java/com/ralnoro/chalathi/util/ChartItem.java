package com.ralnoro.chalathi.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bar of the fitness chart, the hour as key and the steps as value, as a Parcelable so the
 * list can travel in an Intent.
 */
public class ChartItem implements Parcelable {
    private int chartKey;
    private float chartValue;

    public ChartItem(int chartKey, float chartValue) {
        this.chartKey = chartKey;
        this.chartValue = chartValue;
    }

    public int getChartKey() {
        return chartKey;
    }

    public float getChartValue() {
        return chartValue;
    }

    public void setChartValue(float chartValue) {
        this.chartValue = chartValue;
    }

    @Override
    public String toString() {
        return "ChartItem{" +
                "chartKey=" + chartKey +
                ", chartValue=" + chartValue +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeInt(this.chartKey);
        dest.writeFloat(this.chartValue);
    }

    public static final Parcelable.Creator<ChartItem> CREATOR = new Parcelable.Creator<ChartItem>() {
        @Override
        public ChartItem createFromParcel(Parcel source) {
            return new ChartItem(source);
        }

        @Override
        public ChartItem[] newArray(int size) {
            return new ChartItem[size];
        }
    };

    protected ChartItem(Parcel in) {
        this.chartKey = in.readInt();
        this.chartValue = in.readFloat();
    }
}
