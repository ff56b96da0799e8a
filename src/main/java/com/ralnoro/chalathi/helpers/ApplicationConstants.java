/*
 * App-wide constants as public static finals: device and package identifiers, fully qualified
 * service class names, and default values for the fitness settings.
 */
package com.ralnoro.chalathi.helpers;

public class ApplicationConstants {

    ////Logs////
    public static final String XIAOMI_DEVICE = "Xiaomi";
    public static final String CUSTOM_PACKAGE_NAME = "com.ralnoro.custompackage";
    public static final String CUSTOM_CLASS_NAME = "sas.android.customclass";



    ////Global Constants////
    public static final String CURRENT_APP_PACKAGE_NAME = "com.ralnoro.myqol";
    /**
     * Despite the _PACKAGE_NAME suffix, this value and the next two are fully qualified class
     * names under the services package, not package names.
     */
    public static final String ACCESSBILITY_SERVICE_PACKAGE_NAME = "com.ralnoro.chalathi.services.AcessbilityService";
    public static final String OVERLAY_SERVICE_PACKAGE_NAME = "com.ralnoro.chalathi.services.OverlayService";
    public static final String FITNESS_CONTROL_SERVICE_PACKAGE_NAME = "com.ralnoro.chalathi.services.FitnessControlService";

    public static final String NETFLIX_PACKAGE_NAME = "com.netflix.mediaclient";
    public static final String HOTSTAR_PACKAGE_NAME = "in.startv.hotstar";
    public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";



    //Settings constants
    public static final boolean APP_SETTINGS_IS_CREDIT_BASED = false;

    /**
     * With the default height of 175, this gives a step length of 0.57 × 175 = 99.75, in whatever
     * unit the height uses.
     */
    public static final double DEFAULT_WALKING_FACTOR = 0.57; //Walking step lenght equals 57% of height
    public static final double DEFAULT_USER_HEIGHT = 175;
    public static final double DEFAULT_USER_WEIGHT = 60;
    public static final double DEFAULT_USER_STEP_COUNT  = 20000;
}
