/*
 * Collects the action names and extra keys used with Intents, grouped by comment into main-screen,
 * overlay, settings, user-info and fitness-fetch families. Every value is
 * com.ralnoro.chalathi.helpers followed by a dot and the constant's own name, which keeps all
 * values distinct as long as the constant names are unique. Nothing in the class ties an extra key
 * to its action, so the pairing rests on the names and on the sender and receiver agreeing.
 */
package com.ralnoro.chalathi.helpers;

public class IntentConstants {

    //About Activity display
    public static final String ABOUT_PAGE_DISPLAY_INTENT = "com.ralnoro.chalathi.helpers.ABOUT_PAGE_DISPLAY_INTENT";

    //Main screen update intent
    public static final String MAIN_SCREEN_UPDATE_INTENT = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_UPDATE_INTENT";
    /**
     * Extras named for MAIN_SCREEN_UPDATE_INTENT; the distance, step count, calorie and chart list
     * keys for the same screen sit lower down under their own comment.
     */
    public static final String MAIN_SCREEN_UPDATE_PROGRESS_EXTRA = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_UPDATE_PROGRESS_EXTRA";
    public static final String MAIN_SCREEN_UPDATE_CREDITS_EXTRA = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_UPDATE_CREDITS_EXTRA";

    //Screen Unlock intent
    public static final String SCREEN_UNLOCKED_INTENT = "com.ralnoro.chalathi.helpers.SCREEN_UNLOCKED_INTENT";

    //Main screen different day update intent
    public static final String MAIN_SCREEN_DIFFERENT_DAY_UPDATE_INTENT = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_DIFFERENT_DAY_UPDATE_INTENT";
    /**
     * The action just above differs in its string from DIFFERENT_DAY_MAIN_SCREEN_UPDATE_INTENT
     * further down. Android matches actions by the exact string, so a receiver registered for one
     * never gets Intents sent with the other.
     */
    public static final String MAIN_SCREEN_DIFFERENT_DAY_UPDATE_INTENT_EXTRA = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_DIFFERENT_DAY_UPDATE_INTENT_EXTRA";
    public static final String MAIN_SCREEN_DIFFERENT_DAY_UPDATE_INTENT_CHART_EXTRA = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_DIFFERENT_DAY_UPDATE_INTENT_CHART_EXTRA";

    //Overlay progress update intent
    public static final String OVERLAY_PROGRESS_UPDATE_INTENT = "com.ralnoro.chalathi.helpers.OVERLAY_PROGRESS_UPDATE_INTENT";
    public static final String OVERLAY_PROGRESS_UPDATE_INTENT_EXTRA = "com.ralnoro.chalathi.helpers.OVERLAY_PROGRESS_UPDATE_INTENT_EXTRA";

    //Overlay progress visibility intent
    public static final String OVERLAY_VISIBILITY_INTENT = "com.ralnoro.chalathi.helpers.OVERLAY_VISIBILITY_INTENT";
    public static final String OVERLAY_VISIBILITY_INTENT_EXTRA = "com.ralnoro.chalathi.helpers.OVERLAY_VISIBILITY_INTENT_EXTRA";


    //Fitness settings update intent
    public static final String FITNESS_SETTINGS_UPDATE_INTENT = "com.ralnoro.chalathi.helpers.FITNESS_SETTINGS_UPDATE_INTENT";
    public static final String FITNESS_SETTINGS_UPDATE_INTENT_EXTRA = "com.ralnoro.chalathi.helpers.FITNESS_SETTINGS_UPDATE_INTENT_EXTRA";


    //Main screen update extras
    public static final String MAIN_SCREEN_UPDATE_DISTANCE_EXTRA = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_UPDATE_DISTANCE_EXTRA";
    public static final String MAIN_SCREEN_UPDATE_STEP_COUNT_EXTRA = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_UPDATE_STEP_COUNT_EXTRA";
    public static final String MAIN_SCREEN_UPDATE_CALORIE_EXTRA = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_UPDATE_CALORIE_EXTRA";
    public static final String MAIN_SCREEN_UPDATE_CHART_LIST_EXTRA = "com.ralnoro.chalathi.helpers.MAIN_SCREEN_UPDATE_CHART_LIST_EXTRA";

    //UserInfo Intent
    public static final String USER_INFO_FETCH_INTENT = "com.ralnoro.chalathi.helpers.USER_INFO_FETCH_INTENT";
    public static final String USER_INFO_FETCH_TYPE_EXTRA = "com.ralnoro.chalathi.helpers.USER_INFO_FETCH_TYPE_EXTRA";

    //Current day fitness data fetch intent
    public static final String CURRENT_DAY_FITNESS_INFO_FETCH = "com.ralnoro.chalathi.helpers.CURRENT_DAY_FITNESS_INFO_FETCH";

    //Different day fitness data fetch intent
    public static final String DIFFERENT_DAY_FITNESS_INFO_FETCH = "com.ralnoro.chalathi.helpers.DIFFERENT_DAY_FITNESS_INFO_FETCH";
    /**
     * The value type of this extra is not fixed here, so the sender and the receiver must put and
     * read it with the same type.
     */
    public static final String DIFFERENT_DAY_FITNESS_INFO_START_TIME_EXTRA = "com.ralnoro.chalathi.helpers.DIFFERENT_DAY_FITNESS_INFO_START_TIME_EXTRA";

    //Main screen update constants for different day update intent
    public static final String DIFFERENT_DAY_MAIN_SCREEN_UPDATE_INTENT = "com.ralnoro.chalathi.helpers.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_INTENT";
    /**
     * The same exact-match rule applies here: this family and the
     * MAIN_SCREEN_DIFFERENT_DAY_UPDATE_INTENT family above share words but none of their strings,
     * so their extras are not interchangeable.
     */
    public static final String DIFFERENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA = "com.ralnoro.chalathi.helpers.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA";
    public static final String DIFFERENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA = "com.ralnoro.chalathi.helpers.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA";

    //Main screen update constants for current day update intent
    public static final String CURRENT_DAY_MAIN_SCREEN_UPDATE_INTENT = "com.ralnoro.chalathi.helpers.CURRENT_DAY_MAIN_SCREEN_UPDATE_INTENT";
    /**
     * Counterpart for the current day; CURRENT_DAY_FITNESS_INFO_FETCH above is a separate action
     * string, not an alias for this one.
     */
    public static final String CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA = "com.ralnoro.chalathi.helpers.CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA";
    public static final String CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA = "com.ralnoro.chalathi.helpers.CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA";

}
