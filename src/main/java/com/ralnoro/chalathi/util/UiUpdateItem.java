/*
 * Holds four daily fitness readings as ready-to-display strings and lets them travel between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order, and
 * CREATOR rebuilds an instance through the protected Parcel constructor, which reads them back in
 * that same order. The no-argument constructor leaves every field null until the setters fill it.
 */
package com.ralnoro.chalathi.util;

import android.os.Parcel;
import android.os.Parcelable;

public class UiUpdateItem implements Parcelable {
    private String dailyStepCount;
    private String dailyDistanceCount;
    private String dailyCalorieCount;
    private String dailyProgressCount;

    public UiUpdateItem(String dailyStepCount, String dailyDistanceCount, String dailyCalorieCount, String dailyProgressCount) {
        this.dailyStepCount = dailyStepCount;
        this.dailyDistanceCount = dailyDistanceCount;
        this.dailyCalorieCount = dailyCalorieCount;
        this.dailyProgressCount = dailyProgressCount;
    }

    public UiUpdateItem() {

    }

    public String getDailyStepCount() {
        return dailyStepCount;
    }

    public void setDailyStepCount(String dailyStepCount) {
        this.dailyStepCount = dailyStepCount;
    }

    public String getDailyDistanceCount() {
        return dailyDistanceCount;
    }

    public void setDailyDistanceCount(String dailyDistanceCount) {
        this.dailyDistanceCount = dailyDistanceCount;
    }

    public String getDailyCalorieCount() {
        return dailyCalorieCount;
    }

    public void setDailyCalorieCount(String dailyCalorieCount) {
        this.dailyCalorieCount = dailyCalorieCount;
    }

    public String getDailyProgressCount() {
        return dailyProgressCount;
    }

    public void setDailyProgressCount(String dailyProgressCount) {
        this.dailyProgressCount = dailyProgressCount;
    }

    @Override
    public String toString() {
        return "UiUpdateItem{" +
                "dailyStepCount='" + dailyStepCount + '\'' +
                ", dailyDistanceCount='" + dailyDistanceCount + '\'' +
                ", dailyCalorieCount='" + dailyCalorieCount + '\'' +
                ", dailyProgressCount='" + dailyProgressCount + '\'' +
                '}';
    }

    /**
     * Returns 0 because only strings are written and the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor below; adding or
        // reordering a field means changing both places together, or values land in the wrong
        // fields.
        dest.writeString(this.dailyStepCount);
        dest.writeString(this.dailyDistanceCount);
        dest.writeString(this.dailyCalorieCount);
        dest.writeString(this.dailyProgressCount);
    }
    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays when the
     * item is unparcelled.
     */
    public static final Parcelable.Creator<UiUpdateItem> CREATOR = new Parcelable.Creator<UiUpdateItem>() {
        @Override
        public UiUpdateItem createFromParcel(Parcel source) {
            return new UiUpdateItem(source);
        }

        @Override
        public UiUpdateItem[] newArray(int size) {
            return new UiUpdateItem[size];
        }
    };
    /**
     * Reads the strings in exactly the order writeToParcel wrote them.
     */
    protected UiUpdateItem(Parcel in) {
        this.dailyStepCount = in.readString();
        this.dailyDistanceCount = in.readString();
        this.dailyCalorieCount = in.readString();
        this.dailyProgressCount = in.readString();
    }
}
