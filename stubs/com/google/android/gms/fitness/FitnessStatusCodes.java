/* Stand-in for Google Fit's FitnessStatusCodes (Google Fit stand-in, see README). */
package com.google.android.gms.fitness;

public class FitnessStatusCodes {
    /** A success: the data type was subscribed before. */
    public static final int SUCCESS_ALREADY_SUBSCRIBED = -1;
}
