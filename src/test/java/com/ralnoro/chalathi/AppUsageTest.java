/*
 * Robolectric tests that drive the main activity's app-usage tab and the app chooser against the
 * real database and preferences helpers. Each test turns off first-time seeding in setup, writes
 * the rows and preference values it needs and starts the main activity. It then checks the
 * rendered texts, the arc, the toasts and the dialogs, and for the chooser, the rows stored after
 * saving.
 */
package com.ralnoro.chalathi;

import static com.ralnoro.chalathi.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hookedonplay.decoviewlib.DecoView;
import com.ralnoro.chalathi.activites.AppListActivity;
import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.helpers.DatabaseHelpers;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.model.domain.AppControlDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The app-usage tab, its switch, and choosing the controlled apps. */
@RunWith(RobolectricTestRunner.class)
public class AppUsageTest {
    private DatabaseHelpers database;
    private PreferenceHelper preferences;

    /**
     * Marking the first database init as done keeps the app's start from adding rows, so the
     * control table holds only what each test creates.
     */
    @Before
    public void noSeeding() {
        database = new DatabaseHelpers(context());
        preferences = new PreferenceHelper(context());
        preferences.setIsDatabaseFirstInit(false);
    }

    /**
     * Keys the stored rows by package name, so a test can check both which apps were saved and
     * whether a row kept its id; two rows with one package collapse to the last.
     */
    private Map<String, Long> stored() {
        Map<String, Long> ids = new HashMap<>();
        for (AppControlDomain item : database.getAllAppControlItems()) {
            ids.put(item.getAppPackageName(), item.getAppControlId());
        }
        return ids;
    }

    @Test
    public void tabShowsLimitUsageProgressAndAtMostFiveInstalledControlledApps() {
        // Limit plus top-up is 3600000 + 1800000 ms, 90 minutes, shown as 01:30. 2730000 ms is
        // 45.5 minutes, shown as 00:46, and 2730000 / 5400000 gives the 50.56 on the arc, shown
        // rounded as 51 %.
        preferences.setAppUsageLastResetTime(System.currentTimeMillis());
        preferences.setAppUsageDailyLimit(3600000);
        preferences.setAppUsageTopUp(1800000);
        preferences.setAppUsageDailyConsumption(2730000);
        for (String name : new String[]{"a", "b", "c", "d", "e", "f"}) {
            if (!name.equals("b")) {
                install("app." + name, name);
            }
            database.createAppControlItem(new AppControlDomain("app." + name));
        }
        NewMainActivity main = startMain();
        idle(100);

        assertEquals("01:30 Hr", text(main, R.id.dailyLimitText));
        assertEquals("00:46 / ", text(main, R.id.currentDailyUsageText));
        assertEquals("51 %", text(main, R.id.currentProgressText));
        assertEquals(50.56f, ((DecoView) main.findViewById(R.id.appUsageArcView)).getSeriesPosition(1), 0.01f);
        // a, c, d, e (b is not installed, f is the sixth) and the add tile
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.appControlGrid)).getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());

        // charged time passes the limit rather than landing on it
        preferences.setAppUsageDailyConsumption(5430000);
        // A fresh activity is started so the tab reads the new consumption; 5430000 / 5400000 is
        // 100.56 %, shown as 101 %, and being past the limit it brings the limit toast.
        main = startMain();
        idle(100);
        assertEquals("101 %", text(main, R.id.currentProgressText));
        assertEquals(main.getString(R.string.msg_usage_limit_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAsksForAgreementAndDimsWhenOff() {
        // Control starts enabled, so the first click turns it off with no dialog. Turning it on
        // asks for agreement, and only the positive button re-enables it and restores full
        // opacity.
        NewMainActivity main = startMain();
        SwitchCompat toggle = main.findViewById(R.id.appControlToggleSwitch);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertEquals(0.3f, main.findViewById(R.id.appUsageRelativeParent).getAlpha(), 0);
        assertFalse(preferences.getAppUsageControlEnabled());

        toggle.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(toggle.isChecked());
        assertFalse(preferences.getAppUsageControlEnabled());

        toggle.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_app_control), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(toggle.isChecked());
        assertEquals(1.0f, main.findViewById(R.id.appUsageRelativeParent).getAlpha(), 0);
        assertTrue(preferences.getAppUsageControlEnabled());
    }

    @Test
    public void chosenAppsAreListedFilteredAndSaved() {
        install("app.alpha", "Alpha");
        install("app.beta", "beta");
        install("app.gamma", "Gamma");
        database.createAppControlItem(new AppControlDomain("app.beta"));
        database.createAppControlItem(new AppControlDomain("app.gamma"));
        long betaId = stored().get("app.beta");

        NewMainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.appControlGrid);
        // The add tile is the adapter's last position, after the controlled apps.
        int addTile = grid.getAdapter().getItemCount() - 1;
        grid.findViewHolderForAdapterPosition(addTile).itemView.findViewById(R.id.gridAppIcon).performClick();
        Intent choose = started(main, component(AppListActivity.class));
        assertNotNull(choose);

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, choose).setup().get();
        idle(2000);
        RecyclerView apps = list.findViewById(R.id.list);
        // The list is measured and laid out by hand so that its child views exist at the positions
        // read below.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 2000);
        // Checked apps come first, beta before Gamma, then the unchecked Alpha, which matches
        // ordering by checked state and then by name ignoring case.
        String[] expected = {"beta", "Gamma", "Alpha"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(apps.getChildAt(i), R.id.txt_app_name));
        }
        assertEquals(3, apps.getAdapter().getItemCount());

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // The query AL matches only Alpha, so the filter ignores case; clearing it brings back all
        // three rows.
        search.setQuery("AL", false);
        assertEquals(1, apps.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(3, apps.getAdapter().getItemCount());

        // Filtering rebinds the rows, so the list is laid out again before its children are
        // clicked.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 2000);
        // Clicking Gamma's row unchecks it and clicking Alpha's checkbox checks it, leaving beta
        // and Alpha chosen.
        apps.getChildAt(1).findViewById(R.id.parentLinearLayout).performClick();
        ((CheckBox) apps.getChildAt(2).findViewById(R.id.checkbox)).performClick();
        shadowOf(list).clickMenuItem(R.id.action_save);

        Map<String, Long> saved = stored();
        assertEquals(2, saved.size());
        // Beta keeps the id it had before, so saving leaves unchanged rows in place rather than
        // rewriting them.
        assertEquals(betaId, (long) saved.get("app.beta"));
        assertTrue(saved.containsKey("app.alpha"));
        assertEquals(list.getString(R.string.msg_app_control_list_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void firstVisitWithAccessibilityRunsShowcaseOnceThenXiaomiHelp() {
        // The manufacturer set here is the one the help dialog at the end is titled for.
        ShadowBuild.setManufacturer("Xiaomi");
        preferences.setIsAppFirstInit(false);
        // Turns on the app's accessibility service in the secure settings, the state this test's
        // first visit runs with.
        Settings.Secure.putInt(context().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.ralnoro.myqol/com.ralnoro.chalathi.services.AcessbilityService");
        NewMainActivity main = startMain();
        assertNull(ShadowDialog.getLatestDialog());
        View decor = main.getWindow().getDecorView();
        // The three steps are clicked in order, each after 2 seconds of looper time so that the
        // next showcase view has appeared.
        int[] steps = {R.string.action_ok, R.string.action_ok, R.string.action_got_it};
        for (int step : steps) {
            idle(2000);
            find(decor, Button.class, main.getString(step)).performClick();
        }
        idle(100);
        MaterialDialog help = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Xiaomi Notification Problem !", help.getTitleView().getText().toString());

        // A second start waits 3 seconds and finds no showcase button, so the showcase runs only
        // once.
        main = startMain();
        idle(3000);
        assertNull(find(main.getWindow().getDecorView(), Button.class, main.getString(R.string.action_ok)));
    }
}
