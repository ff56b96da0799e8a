/*
 * Static helpers shared by the Robolectric tests. They give access to the application and its
 * default preferences, install fake apps, start the main activity, advance the main looper, read
 * text views, and search started-activity intents and view trees. idle is the only helper that
 * moves the main looper's clock. startMain calls it once so that work posted during setup has run
 * before a test inspects the activity.
 */
package com.ralnoro.chalathi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.chalathi.activites.NewMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.Predicate;

/** Shared steps of the tests. */
class Support {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Installs an app with a launcher activity. */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    static NewMainActivity startMain() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle(0);
        return main;
    }

    /**
     * Runs every task due within the given span and moves the looper clock forward by it. idle(0)
     * runs only tasks that are already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first activity the given one started that matches, skipping the others. */
    static Intent started(Activity activity, Predicate<Intent> match) {
        Intent intent;
        // Each intent it skips is consumed, so a later call cannot see it. Returns null once the
        // queue is empty.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (match.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    static Predicate<Intent> component(Class<?> type) {
        // Implicit intents, which have no component, never match.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
    }

    /** The first view below root that is of the given type and, for a TextView, shows the text. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth first and checks a view before its children. With a null text only the
        // type is compared, and null is returned when nothing matches.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
