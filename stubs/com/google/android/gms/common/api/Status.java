/* Stand-in for Google Play services' Status (Google Fit stand-in, see README): 0 and below are successes. */
package com.google.android.gms.common.api;

public class Status implements Result {
    public static final int SUCCESS = 0;
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
