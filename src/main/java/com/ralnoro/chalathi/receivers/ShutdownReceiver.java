/*
 * Reacts to power-off and boot broadcasts. Shutdown and QUICKBOOT_POWEROFF only write a log line.
 * After boot completes, it reads two default shared preferences and starts FitnessControlService,
 * and then OverlayService, depending on those flags.
 */
package com.ralnoro.chalathi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralnoro.chalathi.services.FitnessControlService;
import com.ralnoro.chalathi.services.OverlayService;

public class ShutdownReceiver extends BroadcastReceiver {
    private static final String TAG = "ShutdownReceiver";

    private static final boolean showADBLogs = false;
    private SharedPreferences mSharedPreference;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Preferences are read again on every broadcast, so any setting changed before a reboot
        // takes effect on the next boot.
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);

        String intentAction = intent.getAction();
        if ((intentAction.equals("android.intent.action.QUICKBOOT_POWEROFF")) ||
                (intentAction.equals(Intent.ACTION_SHUTDOWN))) {
            Log.i(TAG, "onReceive: Step Count Reset");
        } else if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            //Now based on the preference lets start the service
            boolean isOverlayEnabled = mSharedPreference.getBoolean("enable_overlay_icon_pref", true);
            // Both flags default to true when they were never saved, so a fresh install starts
            // both services after boot.
            boolean isFitnesEnabled = mSharedPreference.getBoolean("enable_fitness_service_pref", true);

            // The overlay check is nested inside this one. For example, with fitness false and
            // overlay true, neither service starts.
            if (isFitnesEnabled) {
                context.startService(new Intent(context, FitnessControlService.class));
                Log.i(TAG, "onReceive: Since Fitness is enabled,starting the fitness Service");
                if (isOverlayEnabled) {
                    context.startService(new Intent(context, OverlayService.class));
                    Log.i(TAG, "onReceive: Since Overlay is enabled,starting the Overlay Service");
                }
            }
        }
    }
}
