/*
 * Shows SettingsFragment as the whole content of the window.
 */
package com.ralnoro.chalathi.settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingsFragment, the app's preferences screen.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment on its own, so adding it
        // again would leave a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
