/*
 * Holds one controlled app: its table row id and its package name. Parcelable support lets
 * instances be passed through Intents and Bundles. writeToParcel writes the id and then the name,
 * and the protected Parcel constructor, which CREATOR calls, reads them back in that same order.
 * Both orders must change together.
 */
package com.ralnoro.chalathi.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class AppControlDomain implements Parcelable{
    private long appControlId;
    private String appPackageName;

    public AppControlDomain(long appControlId, String appPackageName){
        super();
        this.appControlId = appControlId;
        this.appPackageName = appPackageName;
    }

    /**
     * The id stays 0 here until setAppControlId is called, as for an item that is about to be
     * inserted.
     */
    public AppControlDomain(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public AppControlDomain() {
        super();
    }

    public static final Creator<AppControlDomain> CREATOR = new Creator<AppControlDomain>() {
        @Override
        public AppControlDomain createFromParcel(Parcel source) {
            return new AppControlDomain(source);
        }

        @Override
        public AppControlDomain[] newArray(int size) {
            return new AppControlDomain[size];
        }
    };

    public long getAppControlId() {
        return appControlId;
    }

    public void setAppControlId(long appControlId) {
        this.appControlId = appControlId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a long and a String are written, with no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "AppControlDomain{" +
                "appControlId=" + appControlId +
                ", appPackageName='" + appPackageName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.appControlId);
        dest.writeString(this.appPackageName);
    }

    protected AppControlDomain(Parcel in) {
        this.appControlId = in.readLong();
        this.appPackageName = in.readString();
    }
}
