/* Stand-in for Google Fit's Field (Google Fit stand-in, see README): a named value of a data type. */
package com.google.android.gms.fitness.data;

public class Field {
    public static final int FORMAT_INT32 = 1;
    public static final int FORMAT_FLOAT = 2;

    public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
    /** Metres. */
    public static final Field FIELD_DISTANCE = new Field("distance", FORMAT_FLOAT);
    /** Kilocalories. */
    public static final Field FIELD_CALORIES = new Field("calories", FORMAT_FLOAT);
    /** Metres. */
    public static final Field FIELD_HEIGHT = new Field("height", FORMAT_FLOAT);
    /** Kilograms. */
    public static final Field FIELD_WEIGHT = new Field("weight", FORMAT_FLOAT);

    private final String name;
    private final int format;

    private Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public int getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return name;
    }
}
