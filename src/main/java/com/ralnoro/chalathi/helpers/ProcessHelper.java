/*
 * Keeps the daily app-usage budget on a calendar-day cycle and offers small runtime utilities.
 * updateAppUsageResetInfo asks isAppUsageResetToday, which uses isSameDay to compare the stored
 * last-reset time with now; on a new day it zeroes consumption and top-up through PreferenceHelper
 * and stores the new reset time. The other methods check location permission, read the installed
 * version name and turn a millisecond duration into an HH:mm string rounded to the nearest minute.
 */
package com.ralnoro.chalathi.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.sasnee.scribo.DebugHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class ProcessHelper {
    /**
     * Log Constants
     */
    private static final String TAG = "ProcessHelper";

    private static final boolean showADBLogs = true;

    private Context mContext;
    private PreferenceHelper mPreferenceHelper;

    public ProcessHelper(Context context) {
        mContext = context;
        // This separate PreferenceHelper works on the same default preferences, so it sees values
        // written through other helper instances.
        mPreferenceHelper = new PreferenceHelper(context);
    }

    /**
     * Method to Update Daily App Usage
     */
    public void updateAppUsageResetInfo() {
        // Resets only when the last reset fell on a different calendar day from now.
        // isAppUsageResetToday returns true on the same day, so repeated calls within one day
        // do nothing. Consumption and top-up are cleared before the new reset time is stamped.
        if (!isAppUsageResetToday()) {
            long currentTime = System.currentTimeMillis();
            mPreferenceHelper.setAppUsageDailyConsumption(0);
            mPreferenceHelper.setAppUsageTopUp(0);
            mPreferenceHelper.setAppUsageLastResetTime(currentTime);
            DebugHelper.logRequest(TAG, "updateAppUsageResetInfo: Daily Consumption and Top has been reset", showADBLogs, 8);
        }
    }

    public boolean isAppUsageResetToday() {
        long currentTime = System.currentTimeMillis();
        long lastResetTime = mPreferenceHelper.getAppUsageLastResetTime();
        // A last-reset time of 0 (never reset) dates to 1970, so this returns false and the next
        // update performs the first reset.
        return isSameDay(currentTime, lastResetTime);
    }

    private boolean isSameDay(long highTime, long lowTime) {
        boolean isSameDay = false;
        // Dates are compared as yyyyMMdd strings in the device's default time zone, so 23:59 and
        // 00:01 of the next day differ while any two times on one date match; argument order does
        // not matter.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar currentTimeCalendar = Calendar.getInstance();
        currentTimeCalendar.setTimeInMillis(highTime);

        Calendar lastResetTimeCalendar = Calendar.getInstance();
        lastResetTimeCalendar.setTimeInMillis(lowTime);
        if (df.format(currentTimeCalendar.getTime()).equals(df.format(lastResetTimeCalendar.getTime()))) {
            isSameDay = true;
            Log.i(TAG, "alarmSchedule: Same Day");
        } else {
            Log.i(TAG, "alarmSchedule: Different Day");
        }
        return isSameDay;
    }

    public boolean checkRunTimeLocationPermission() {
        boolean hasPermission = false;
        // Before API 23 (M), permissions are granted at install time, so the runtime check is
        // skipped and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    public String getVersionName() {
        String versionName = null;
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName stays null when the package lookup fails.
        if (info != null) {
            versionName = info.versionName;
        }
        return versionName;
    }

    public String getTimeinUserReadableForm(long timeInMilis) {
        // Splits the duration into hours, minutes and seconds; for example, 5,430,000 ms is 1 h 30
        // min 30 s, which gives "01:30:30" and rounds up to "01:31".
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMilis),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilis)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilis)));

        DateFormat formatFrom = new SimpleDateFormat("HH:mm:ss");
        DateFormat formatTo = new SimpleDateFormat("HH:mm");

        Date hmsFormattedDate = null;
        try {
            // The text is parsed as a time of day, so hours wrap at 24 in the output; 25 hours
            // shows as "01:00".
            hmsFormattedDate = formatFrom.parse(hms);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date roundOfDate = toNearestWholeMinute(hmsFormattedDate);
        return formatTo.format(roundOfDate);
    }

    private Date toNearestWholeMinute (Date d) {
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        // Seconds of 30 or more round up, and the added minute carries into the hour, so 00:59:45
        // becomes 01:00.
        if (c.get(Calendar.SECOND) >= 30)
            c.add(Calendar.MINUTE, 1);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }
}
