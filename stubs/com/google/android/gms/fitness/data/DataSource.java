/* Stand-in for Google Fit's DataSource (Google Fit stand-in, see README): where a data set comes from. */
package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * Keeps only the data type; the builder drops the app package and the source type.
 */
public class DataSource {
    public static final int TYPE_RAW = 0;

    private final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {
        private DataType dataType;

        public Builder setAppPackageName(Context context) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            return new DataSource(dataType);
        }
    }
}
