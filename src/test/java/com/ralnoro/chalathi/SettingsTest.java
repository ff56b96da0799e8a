/*
 * Opens the settings screen the way a user does, through the main activity's menu, and then calls
 * the preferences' change listeners directly instead of going through dialogs. accepts runs only
 * the listener's check. enter adds the storing step that a dialog performs after acceptance. This
 * way the stored values and update broadcasts that the listeners produce themselves can be told
 * apart from the store. Broadcasts sent while the screen opens are cleared, so lastSettingsUpdate
 * sees only those sent by each test.
 */
package com.ralnoro.chalathi;

import static com.ralnoro.chalathi.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.services.FitnessControlService;
import com.ralnoro.chalathi.services.OverlayService;
import com.ralnoro.chalathi.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: the input checks, the usage settings and the service switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private PreferenceFragment settings;

    @Before
    public void open() {
        NewMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Takes the SettingsActivity intent from the starts the menu click made, skipping any
        // others.
        Intent intent = started(main, component(SettingsActivity.class));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The activity must place a PreferenceFragment at android.R.id.content, or the cast below
        // fails.
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        settings = (PreferenceFragment) fragment;
        // Clears what the opening sent, so an update found later must come from the entry under
        // test.
        shadowOf(context()).clearBroadcastIntents();
    }

    private boolean accepts(String key, String value) {
        Preference preference = settings.findPreference(key);
        // A preference with no change listener would throw a NullPointerException here.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /** What the preference's dialog does with an entry: stores it if the listener accepts it. */
    private boolean enter(String key, String value) {
        boolean accepted = accepts(key, value);
        if (accepted) {
            ((EditTextPreference) settings.findPreference(key)).setText(value);
        }
        return accepted;
    }

    /**
     * Scans every recorded broadcast and keeps the last update, so its extra names the setting
     * changed most recently. Returns null when no update has been sent since setUp.
     */
    private String lastSettingsUpdate() {
        Intent last = null;
        for (Intent intent : shadowOf(context()).getBroadcastIntents()) {
            if ("com.ralnoro.chalathi.helpers.FITNESS_SETTINGS_UPDATE_INTENT".equals(intent.getAction())) {
                last = intent;
            }
        }
        return last == null ? null : last.getStringExtra("com.ralnoro.chalathi.helpers.FITNESS_SETTINGS_UPDATE_INTENT_EXTRA");
    }

    @Test
    public void weightAndGoalAreCheckedBeforeTheyAreStored() {
        // A weight of 200 is rejected with the weight message. 0 and 70.5 are rejected too, and
        // 70.5 ends with the general message. After all three, no update has been sent and the
        // stored weight is still "60".
        assertFalse(enter("user_weight_pref", "200"));
        assertEquals(context().getString(R.string.msg_weight_text), ShadowToast.getTextOfLatestToast());
        assertFalse(enter("user_weight_pref", "0"));
        assertFalse(enter("user_weight_pref", "70.5"));
        assertEquals(context().getString(R.string.Toast), ShadowToast.getTextOfLatestToast());
        assertNull(lastSettingsUpdate());
        assertEquals("60", prefs().getString("user_weight_pref", null));

        // 199 is accepted, so the weight range ends at 199. The update extra names the weight.
        assertTrue(enter("user_weight_pref", "199"));
        assertEquals("199", prefs().getString("user_weight_pref", null));
        assertEquals("FITNESS_SETTINGS_UPDATE_EXTRA_WEIGHT", lastSettingsUpdate());

        // A goal of 0 gets the goal message. 1,000,000 and −5 are rejected, −5 with the general
        // message. 999,999 is accepted and stored as text.
        assertFalse(enter("user_daily_goals_pref", "0"));
        assertEquals(context().getString(R.string.daily_goals_text), ShadowToast.getTextOfLatestToast());
        assertFalse(enter("user_daily_goals_pref", "1000000"));
        assertFalse(enter("user_daily_goals_pref", "-5"));
        assertEquals(context().getString(R.string.Toast), ShadowToast.getTextOfLatestToast());
        assertTrue(enter("user_daily_goals_pref", "999999"));
        assertEquals("999999", prefs().getString("user_daily_goals_pref", null));

        // Height is checked only through its listener, which must send an update naming the
        // height.
        assertTrue(accepts("user_height_pref", "180"));
        assertEquals("FITNESS_SETTINGS_UPDATE_EXTRA_HEIGHT", lastSettingsUpdate());
    }

    @Test
    public void usageLimitsAreStoredAndSwitchesStartAndStopServices() {
        // The credit-system category must not be on the screen.
        assertNull(settings.findPreference("category_credit_system"));
        // accepts does not store anything, so these values reach PreferenceHelper through the
        // listeners themselves and read back as numbers.
        assertTrue(accepts("app_control_daily_limit_pref", "3600000"));
        assertTrue(accepts("app_control_topup_pref", "900000"));
        PreferenceHelper preferences = new PreferenceHelper(context());
        assertEquals(3600000, preferences.getAppUsageDailyLimit(), 0);
        assertEquals(900000, preferences.getAppUsageTopUp(), 0);

        ((CheckBoxPreference) settings.findPreference("enable_fitness_service_pref")).setChecked(false);
        // Unchecking a switch must stop its service and checking it must start it again. Each
        // shadow queue returns one entry per call.
        assertEquals(FitnessControlService.class.getName(), shadowOf(context()).getNextStoppedService().getComponent().getClassName());
        ((CheckBoxPreference) settings.findPreference("enable_overlay_icon_pref")).setChecked(false);
        assertEquals(OverlayService.class.getName(), shadowOf(context()).getNextStoppedService().getComponent().getClassName());
        ((CheckBoxPreference) settings.findPreference("enable_overlay_icon_pref")).setChecked(true);
        assertEquals(OverlayService.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
        ((CheckBoxPreference) settings.findPreference("enable_fitness_service_pref")).setChecked(true);
        assertEquals(FitnessControlService.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
    }
}
