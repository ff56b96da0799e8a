/*
 * Persists the app's flags, counters and settings in the context's default SharedPreferences, with
 * one key constant per value. Each setter opens a fresh editor, writes a single key and calls
 * apply(), so the in-memory value changes at once while the disk write happens in the background.
 * Getters read the same store and return a fallback when a key was never written. First-run,
 * showcase, database-init and usage-control flags fall back to true, numeric values to zero except
 * the daily limit, and the weight, height and crash flags to false. Other helpers, such as the
 * daily usage reset, build their logic on these getter and setter pairs.
 */
package com.ralnoro.chalathi.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * Shared Preference Constants
     */
    public static final String IS_APP_FIRST_INIT = "IS_APP_FIRST_INIT";
    public static final String IS_APP_USAGE_SHOWCASE_FIRST = "IS_APP_USAGE_SHOWCASE_FIRST";
    public static final String IS_FITNESS_SHOWCASE_FIRST = "IS_FITNESS_SHOWCASE_FIRST";
    public static final String IS_XIAOMI_TROUBLESHOOT_FIRST = "IS_XIAOMI_TROUBLESHOOT_FIRST";
    /**
     * Step, distance, calorie and credit values are stored as float, so whole numbers stay exact
     * only up to 16,777,216; above that, neighbouring counts can round to the same stored value.
     */
    public static final String FITNESS_DAILY_CUMULATIVE_STEP_COUNT_PREF = "FITNESS_DAILY_CUMULATIVE_STEP_COUNT_PREF";
    public static final String FITNESS_PREVIOUS_STEP_COUNT_PREF = "FITNESS_PREVIOUS_STEP_COUNT_PREF";
    public static final String FITNESS_DAILY_CUMULATIVE_DISTANCE_PREF = "FITNESS_DAILY_CUMULATIVE_DISTANCE_PREF";
    public static final String FITNESS_DAILY_CUMULATIVE_CALORIE_PREF = "FITNESS_DAILY_CUMULATIVE_CALORIE_PREF";
    public static final String CREDIT_CUMULATIVE_COUNT_PREF = "CREDIT_CUMULATIVE_COUNT_PREF";
    public static final String CREDIT_CUMULATIVE_USAGE_COUNT_PREF = "CREDIT_CUMULATIVE_USAGE_COUNT_PREF";
    public static final String IS_DATABASE_FIRST_INIT = "IS_DATABASE_FIRST_INIT";
    public static final String APP_USAGE_CONTROL_ENABLED = "APP_USAGE_CONTROL_ENABLED";
    public static final String APP_USAGE_DAILY_LIMIT = "APP_USAGE_DAILY_LIMIT";
    public static final String APP_USAGE_TOP_UP = "APP_USAGE_TOP_UP";
    public static final String APP_USAGE_DAILY_CONSUMPTION = "APP_USAGE_DAILY_CONSUMPTION";
    /**
     * Stored as a long in epoch milliseconds; when never written it reads as 0, a date in 1970
     * that never matches today's date.
     */
    public static final String APP_USAGE_LAST_RESET_TIME = "APP_USAGE_LAST_RESET_TIME";
    public static final String APP_USAGE_IS_RESET_REQUIRED = "APP_USAGE_IS_RESET_REQUIRED";
    public static final String FITNESS_SETTINGS_UPDATE_PREF = "FITNESS_SETTINGS_UPDATE_PREF";
    public static final String IS_USER_WEIGHT_INFO_UPDATED = "IS_USER_WEIGHT_INFO_UPDATED";
    public static final String IS_USER_HEIGHT_INFO_UPDATED = "IS_USER_HEIGHT_INFO_UPDATED";
    public static final String IS_CRASH_REPORTED = "isCrashReported";

    private static final String TAG = "PreferenceHelper";

    private Context mContext;
    /**
     * Obtained once in the constructor; Android returns the same default preferences object within
     * a process, so every instance built here sees the same values.
     */
    private SharedPreferences mAppSettings;
    /**
     * Replaced at the start of every setter before use, so no pending change carries over from one
     * call to the next.
     */
    private SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;

    /**
     * Nothing is read eagerly; each getter fetches its value on call, so a value written through
     * another instance is seen on the next read.
     */
    public PreferenceHelper(Context context) {
        mContext = context;
        mAppSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Shared Preference Helper Functions
     */
    public void setIsAppFirstInit(boolean isFirst) {
        // apply() updates memory before returning, so a getter called straight after sees the new
        // value while the file write is still pending.
        editor = mAppSettings.edit();
        editor.putBoolean(IS_APP_FIRST_INIT, isFirst);
        editor.apply();
    }

    /**
     * Defaults to true, so a fresh install or cleared data reads as the first launch until false
     * is stored.
     */
    public boolean getIsAppFirstInit() {
        return mAppSettings.getBoolean(IS_APP_FIRST_INIT, true);
    }

    public void setIsAppUsageShowcaseFirst(boolean isFirst) {
        editor = mAppSettings.edit();
        editor.putBoolean(IS_APP_USAGE_SHOWCASE_FIRST, isFirst);
        editor.apply();
    }

    public boolean getIsAppUsageShowcaseFirst() {
        return mAppSettings.getBoolean(IS_APP_USAGE_SHOWCASE_FIRST, true);
    }

    public void setIsFitnessShowcaseFirst(boolean isFirst) {
        editor = mAppSettings.edit();
        editor.putBoolean(IS_FITNESS_SHOWCASE_FIRST, isFirst);
        editor.apply();
    }

    public boolean getIsFitnessShowcaseFirst() {
        return mAppSettings.getBoolean(IS_FITNESS_SHOWCASE_FIRST, true);
    }

    public void setIsXiaomiTroubleshootFirst(boolean isFirst) {
        editor = mAppSettings.edit();
        editor.putBoolean(IS_XIAOMI_TROUBLESHOOT_FIRST, isFirst);
        editor.apply();
    }

    public boolean getIsXiaomiTroubleshootFirst() {
        return mAppSettings.getBoolean(IS_XIAOMI_TROUBLESHOOT_FIRST, true);
    }

    public void setFitnessDailyCumulativeStepCount(float dailyStepCount) {
        editor = mAppSettings.edit();
        editor.putFloat(FITNESS_DAILY_CUMULATIVE_STEP_COUNT_PREF, dailyStepCount);
        editor.apply();
    }

    public float getFitnessDailyCumulativeStepCount() {
        return mAppSettings.getFloat(FITNESS_DAILY_CUMULATIVE_STEP_COUNT_PREF, 0);
    }

    public void setFitnessPreviousStepCount(float previousStepCount) {
        editor = mAppSettings.edit();
        editor.putFloat(FITNESS_PREVIOUS_STEP_COUNT_PREF, previousStepCount);
        editor.apply();
    }

    public float getFitnessPreviousStepCount() {
        return mAppSettings.getFloat(FITNESS_PREVIOUS_STEP_COUNT_PREF, 0);
    }

    public void setFitnessDailyCumulativeDistance(float dailyDistance) {
        editor = mAppSettings.edit();
        editor.putFloat(FITNESS_DAILY_CUMULATIVE_DISTANCE_PREF, dailyDistance);
        editor.apply();
    }

    public float getFitnessDailyCumulativeDistance() {
        return mAppSettings.getFloat(FITNESS_DAILY_CUMULATIVE_DISTANCE_PREF, 0);
    }

    public void setFitnessDailyCumulativeCalorie(float dailyCalorieCount) {
        editor = mAppSettings.edit();
        editor.putFloat(FITNESS_DAILY_CUMULATIVE_CALORIE_PREF, dailyCalorieCount);
        editor.apply();
    }

    public float getFitnessDailyCumulativeCalorie() {
        return mAppSettings.getFloat(FITNESS_DAILY_CUMULATIVE_CALORIE_PREF, 0);
    }

    public void setCreditCumulativeCount(float cumulativeCount) {
        editor = mAppSettings.edit();
        editor.putFloat(CREDIT_CUMULATIVE_COUNT_PREF, cumulativeCount);
        editor.apply();
    }

    public float getCreditCumulativeCount() {
        return mAppSettings.getFloat(CREDIT_CUMULATIVE_COUNT_PREF, 0);
    }

    public void setCreditCumulativeUsageCount(float cumulativeCount) {
        editor = mAppSettings.edit();
        editor.putFloat(CREDIT_CUMULATIVE_USAGE_COUNT_PREF, cumulativeCount);
        editor.apply();
    }

    public float getCreditCumulativeUsageCount() {
        return mAppSettings.getFloat(CREDIT_CUMULATIVE_USAGE_COUNT_PREF, 0);
    }

    public void setFitnessSettingsUpdate(String fitnessSettingUpdate) {
        editor = mAppSettings.edit();
        editor.putString(FITNESS_SETTINGS_UPDATE_PREF, fitnessSettingUpdate);
        editor.apply();
    }

    public String getFitnessSettingsUpdate() {
        // When never written, falls back to the no-update constant from FitnessConstants rather
        // than null.
        return mAppSettings.getString(FITNESS_SETTINGS_UPDATE_PREF, FitnessConstants.FITNESS_SETTINGS_UPDATE_EXTRA_NO_UPDATE);
    }

    public void setIsDatabaseFirstInit(boolean isFirst) {
        editor = mAppSettings.edit();
        editor.putBoolean(IS_DATABASE_FIRST_INIT, isFirst);
        editor.apply();
    }

    public boolean getIsDatabaseFirstInit() {
        // Defaults to true until false is stored, in the same way as the app first-init flag.
        return mAppSettings.getBoolean(IS_DATABASE_FIRST_INIT, true);
    }

    public void setAppUsageControlEnabled(boolean isEnabled) {
        editor = mAppSettings.edit();
        editor.putBoolean(APP_USAGE_CONTROL_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * Defaults to true, so usage control counts as enabled until it is explicitly switched off.
     */
    public boolean getAppUsageControlEnabled() {
        return mAppSettings.getBoolean(APP_USAGE_CONTROL_ENABLED, true);
    }

    public void setAppUsageDailyLimit(float dailyLimit) {
        editor = mAppSettings.edit();
        editor.putFloat(APP_USAGE_DAILY_LIMIT, dailyLimit);
        editor.apply();
    }

    public float getAppUsageDailyLimit() {
        return mAppSettings.getFloat(APP_USAGE_DAILY_LIMIT, 7200000); // Default 2 hour limit in milliseconds
    }

    public void setAppUsageTopUp(float topUp) {
        editor = mAppSettings.edit();
        editor.putFloat(APP_USAGE_TOP_UP, topUp);
        editor.apply();
    }

    public float getAppUsageTopUp() {
        return mAppSettings.getFloat(APP_USAGE_TOP_UP, 0);
    }

    /**
     * ProcessHelper.updateAppUsageResetInfo sets this back to 0, together with the top-up, on its
     * first call of each new calendar day.
     */
    public float getAppUsageDailyConsumption() {
        return mAppSettings.getFloat(APP_USAGE_DAILY_CONSUMPTION, 0);
    }

    public void setAppUsageDailyConsumption(float dailyUsage) {
        editor = mAppSettings.edit();
        editor.putFloat(APP_USAGE_DAILY_CONSUMPTION, dailyUsage);
        editor.apply();
    }

    public void setAppUsageLastResetTime(long lastResetTime) {
        editor = mAppSettings.edit();
        editor.putLong(APP_USAGE_LAST_RESET_TIME, lastResetTime);
        editor.apply();
    }

    public long getAppUsageLastResetTime() {
        // Returns 0 when no reset has been recorded yet.
        return mAppSettings.getLong(APP_USAGE_LAST_RESET_TIME, 0);
    }

    /**
     * Method to Set the Status of Users Weight Updation
     * @param isUpdated The updated status
     */
    public void setIsUserWeightInfoUpdated(boolean isUpdated) {
        editor = mAppSettings.edit();
        editor.putBoolean(IS_USER_WEIGHT_INFO_UPDATED, isUpdated);
        editor.apply();
    }

    /**
     * Method to get the Status of Users Weight Updation
     * @return {@code true} if User has updated their weight.
     *         {@code false} if User has not updated their weight.
     */
    public boolean getIsUserWeightInfoUpdated() {
        return mAppSettings.getBoolean(IS_USER_WEIGHT_INFO_UPDATED, false);
    }

    /**
     * Method to Set the Status of Users Height Updation
     * @param isUpdated The updated status
     */
    public void setIsUserHeightInfoUpdated(boolean isUpdated) {
        editor = mAppSettings.edit();
        editor.putBoolean(IS_USER_HEIGHT_INFO_UPDATED, isUpdated);
        editor.apply();
    }

    /**
     * Method to get the Status of Users Height Updation
     * @return {@code true} if User has updated their height.
     *         {@code false} if User has not updated their height.
     */
    public boolean getIsUserHeightInfoUpdated() {
        return mAppSettings.getBoolean(IS_USER_HEIGHT_INFO_UPDATED, false);
    }

    public void setIsCrashReported(boolean isReported) {
        editor = mAppSettings.edit();
        editor.putBoolean(IS_CRASH_REPORTED, isReported);
        editor.apply();
    }

    public boolean getIsCrashReported() {
        // Defaults to false, so a crash counts as unreported until true is stored.
        return mAppSettings.getBoolean(IS_CRASH_REPORTED, false);
    }
}
