/*
 * Maps the screen keys 0, 1 and 2 to color resource ids, filled once when the class loads. A color
 * is found with colorMap.get(key).
 */
package com.ralnoro.chalathi.constants;

import com.ralnoro.chalathi.R;

import java.util.HashMap;

public class ColorConstants {
    public static int APP_USAGE_FRAGMENT_COLOR = 0;
    public static int FITNESS_FRAGMENT_COLOR = 1;
    public static int SPLASH_ACTIVITY_COLOR = 2;
    public static HashMap<Integer, Integer> colorMap = new HashMap<>();

    static {
        colorMap.put(FITNESS_FRAGMENT_COLOR, R.color.sasneeBlue);
        colorMap.put(APP_USAGE_FRAGMENT_COLOR, R.color.purple_400);
        colorMap.put(SPLASH_ACTIVITY_COLOR, R.color.orange_300);
    }
}
