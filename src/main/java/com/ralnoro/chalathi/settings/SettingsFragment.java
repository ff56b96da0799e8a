/*
 * Shows the app's preference screen and reacts to edits. onCreate inflates the XML, locks the host
 * activity to portrait, drops whichever of the credit or app-control categories does not match
 * IS_APP_CREDIT_BASED, and attaches validators to five preferences. Weight and step goal must be
 * digit strings within open ranges; weight and height changes are broadcast as
 * FITNESS_SETTINGS_UPDATE_INTENT and recorded through PreferenceHelper, and the daily limit and
 * top-up are copied into PreferenceHelper, where OverlayService reads them. Between onStart and
 * onStop the fragment listens to its shared preferences and starts or stops FitnessControlService
 * and OverlayService when their checkboxes change.
 */
package com.ralnoro.chalathi.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.helpers.FitnessConstants;
import com.ralnoro.chalathi.helpers.IntentConstants;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.services.FitnessControlService;
import com.ralnoro.chalathi.services.OverlayService;
import com.sasnee.scribo.DebugHelper;

public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private final static String TAG = "SettingsFragment";

    private final static boolean showADBLogs = true;

    private PreferenceCategory mCreditSettingCategory;
    private PreferenceCategory mAppControlSettingCategory;
    private PreferenceScreen mParentPrefScreen;
    private PreferenceHelper mPreferenceHelper;

    /**
     * Must match the same flag in OverlayService, or the visible categories will not match what
     * the overlay shows.
     */
    private boolean IS_APP_CREDIT_BASED = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_settings);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mPreferenceHelper = new PreferenceHelper(getActivity());
        mParentPrefScreen = getPreferenceScreen();
        mCreditSettingCategory = (PreferenceCategory) findPreference("category_credit_system");
        mAppControlSettingCategory = (PreferenceCategory) findPreference("category_app_control");
        // Only one of the two categories remains on screen, so only its preferences can be edited
        // here.
        if (IS_APP_CREDIT_BASED) {
            mParentPrefScreen.removePreference(mAppControlSettingCategory);
        } else {
            mParentPrefScreen.removePreference(mCreditSettingCategory);
        }
        EditTextPreference weightPreference = (EditTextPreference) findPreference("user_weight_pref");
        weightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false makes the framework discard the edit and keep the stored value.
                boolean isChanged = false;
                String userWeight = newValue.toString();
                // The regex accepts only unsigned whole numbers, so empty text, decimals such as
                // "7.5" and negatives take the generic toast path.
                if (userWeight != null && userWeight.matches("^[0-9]+$")) {
                    double weight = Double.parseDouble(userWeight);
                    // Both bounds are exclusive: "75" passes, while "0" and "200" are rejected
                    // with the weight message.
                    if ((weight > 0 && weight < 200)) {
                        isChanged = true;
                        Intent fitnessUpdateIntent = new Intent(IntentConstants.FITNESS_SETTINGS_UPDATE_INTENT);
                        fitnessUpdateIntent.putExtra(IntentConstants.FITNESS_SETTINGS_UPDATE_INTENT_EXTRA,
                                FitnessConstants.FITNESS_SETTINGS_UPDATE_EXTRA_WEIGHT);
                        // The broadcast tells a running listener at once, while the
                        // PreferenceHelper record names the changed field for later readers.
                        getActivity().sendBroadcast(fitnessUpdateIntent);
                        mPreferenceHelper.setFitnessSettingsUpdate(FitnessConstants.FITNESS_SETTINGS_UPDATE_EXTRA_WEIGHT);
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.msg_weight_text, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(),
                            R.string.Toast, Toast.LENGTH_SHORT).show();

                }
                return isChanged;
            }
        });
        ListPreference heightPreference = (ListPreference) findPreference("user_height_pref");
        heightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChanged = false;
                String userHeiht = newValue.toString();
                Log.i(TAG, "onPreferenceChange: New Value is " + userHeiht);
                // Any selected list entry is accepted; there is no range check as for weight.
                if (userHeiht != null) {
                    isChanged = true;
                    Intent fitnessUpdateIntent = new Intent(IntentConstants.FITNESS_SETTINGS_UPDATE_INTENT);
                    fitnessUpdateIntent.putExtra(IntentConstants.FITNESS_SETTINGS_UPDATE_INTENT_EXTRA,
                            FitnessConstants.FITNESS_SETTINGS_UPDATE_EXTRA_HEIGHT);
                    getActivity().sendBroadcast(fitnessUpdateIntent);
                    mPreferenceHelper.setFitnessSettingsUpdate(FitnessConstants.FITNESS_SETTINGS_UPDATE_EXTRA_HEIGHT);
                } else {
                    Toast.makeText(getActivity(),
                            R.string.Toast, Toast.LENGTH_SHORT).show();

                }
                return isChanged;
            }
        });

        EditTextPreference goalPreference = (EditTextPreference) findPreference("user_daily_goals_pref");
        goalPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChanged = false;
                String userGoal = newValue.toString();
                // Same digits-only check as weight; accepted goals run from 1 to 999999.
                if (userGoal != null && userGoal.matches("^[0-9]+$")) {
                    double stepCount = Double.parseDouble(userGoal);
                    if ((stepCount > 0 && stepCount < 1000000)) {
                        // No broadcast is sent; OverlayService reads this value from the default
                        // shared preferences at its next step-progress refresh.
                        isChanged = true;
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.daily_goals_text, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(),
                            R.string.Toast, Toast.LENGTH_SHORT).show();

                }
                return isChanged;
            }
        });

        ListPreference dailyUsageLimitPref = (ListPreference) findPreference("app_control_daily_limit_pref");
        dailyUsageLimitPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String updatedDailyGoals = newValue.toString();
                DebugHelper.logRequest(TAG, "onPreferenceChange: Updated Daily Limit is " +
                        updatedDailyGoals, showADBLogs, 8);
                // The list entry value is parsed as a float, which throws NumberFormatException if
                // it is not numeric; the change is always accepted.
                mPreferenceHelper.setAppUsageDailyLimit(Float.parseFloat(updatedDailyGoals));
                return true;
            }
        });

        ListPreference appUsageTopUp = (ListPreference) findPreference("app_control_topup_pref");
        appUsageTopUp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String appUsageTopUp = newValue.toString();
                DebugHelper.logRequest(TAG, "onPreferenceChange: Top Up is " +
                        appUsageTopUp, showADBLogs, 8);
                // OverlayService adds this top-up to the daily limit when it computes the usage
                // time left.
                mPreferenceHelper.setAppUsageTopUp(Float.parseFloat(appUsageTopUp));
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, so checkbox changes made while it is
        // stopped do not start or stop services.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two service toggles trigger an action; every other key is ignored here because
        // the per-preference listeners handle them.
        switch (key) {
            case "enable_fitness_service_pref":
                boolean enableService = sharedPreferences.getBoolean(key, false);
                startFitnessService(enableService);
                break;
            case "enable_overlay_icon_pref":
                boolean isTrue = sharedPreferences.getBoolean(key, false);
                startOverlayService(isTrue);
                break;
        }
    }

    private void startFitnessService(boolean start) {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference("enable_overlay_icon_pref");
        if (start) {
            // Starting an already running service delivers another onStartCommand instead of
            // creating a second instance.
            getActivity().startService(new Intent(getActivity(), FitnessControlService.class));
        } else {
            getActivity().stopService(new Intent(getActivity(), FitnessControlService.class));
        }
    }

    private void startOverlayService(boolean start) {
        if (start) {
            // For OverlayService, a repeated start rebuilds its overlay view and reposts the
            // foreground notification.
            getActivity().startService(new Intent(getActivity(), OverlayService.class));
        } else {
            // Stopping triggers OverlayService.onDestroy, which cancels its timers, unregisters
            // its receiver and removes the overlay.
            getActivity().stopService(new Intent(getActivity(), OverlayService.class));
        }
    }

}
