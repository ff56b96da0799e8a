/*
 * Builds the launcher activity and prints its version text. It then waits in real time for the
 * launcher to start the next activity, polling every 100 ms for at most 5 seconds. The intent it
 * started drives the main activity, whose looper is advanced 2 seconds so that delayed posts run.
 * Then the tab count, the selected tab and five texts of the usage tab are printed.
 */
package com.ralnoro.chalathi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.activites.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start under Robolectric, its host here (README: the start command): the launcher
 * SplashActivity hands over to NewMainActivity after its second, and the main screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.version_info)).getText());
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TabLayout tabs = main.findViewById(R.id.tabs);
        System.out.println("Main screen: " + tabs.getTabCount() + " tabs, showing tab " + tabs.getSelectedTabPosition());
        // Each entry prints with its resource entry name, so the output shows which view each text
        // came from.
        int[] texts = {R.id.appControlToggleText, R.id.appUsageTitleText, R.id.currentDailyUsageText,
                R.id.dailyLimitText, R.id.currentProgressText};
        for (int id : texts) {
            System.out.println("  " + main.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) main.findViewById(id)).getText());
        }
    }
}
