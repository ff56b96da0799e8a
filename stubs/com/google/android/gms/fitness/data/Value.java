/* Stand-in for Google Fit's Value (Google Fit stand-in, see README): one field's value. */
package com.google.android.gms.fitness.data;

public class Value {
    private final int format;
    private final float value;

    Value(int format, float value) {
        this.format = format;
        this.value = value;
    }

    public int getFormat() {
        return format;
    }

    public float asFloat() {
        return value;
    }

    public int asInt() {
        return (int) value;
    }

    @Override
    public String toString() {
        return format == Field.FORMAT_INT32 ? String.valueOf(asInt()) : String.valueOf(value);
    }
}
