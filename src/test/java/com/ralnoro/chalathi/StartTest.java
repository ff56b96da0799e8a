/*
 * Tests the app's entry points and main-menu actions: the splash hand-over, the first-start
 * seeding of the controlled-app list, About reopening the splash, the accessibility prompt shown
 * at start, sharing, the manufacturer-dependent troubleshoot item and the permission result
 * handlers. Most tests begin with Support.startMain. They then read what the activity started, the
 * latest dialog or the latest toast through Robolectric's shadows.
 */
package com.ralnoro.chalathi;

import static com.ralnoro.chalathi.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.activites.SplashActivity;
import com.ralnoro.chalathi.helpers.DatabaseHelpers;
import com.ralnoro.chalathi.model.domain.AppControlDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start, About, the accessibility prompt, share, the Xiaomi help and the permission requests. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Polls up to 30 times with 100 ms real sleeps, about 3 s, and returns null if nothing was
     * started. It never advances the main looper, so it only sees a start that happens without the
     * test idling.
     */
    private static Intent awaitStart(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashShowsVersionHandsOverAndFirstStartSeedsAppControl() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version : 1.0", text(splash, R.id.version_info));
        // The splash must hand over to the main activity on its own and finish itself.
        Intent next = awaitStart(splash);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The first start of the main activity must store these three packages in this order.
        // Starting it again must leave the count at 3 rather than adding them twice.
        Robolectric.buildActivity(NewMainActivity.class, next).setup();
        List<String> stored = new ArrayList<>();
        for (AppControlDomain item : new DatabaseHelpers(context()).getAllAppControlItems()) {
            stored.add(item.getAppPackageName());
        }
        assertEquals(Arrays.asList("com.netflix.mediaclient", "com.google.android.youtube", "in.startv.hotstar"), stored);
        startMain();
        assertEquals(3, new DatabaseHelpers(context()).getAllAppControlItems().size());
    }

    @Test
    public void aboutOpensSplashThatStays() throws Exception {
        NewMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent about = started(main, component(SplashActivity.class));
        // The predicate never matches, so this drains every start still queued and leaves none for
        // the check on the About page.
        started(main, i -> false);
        SplashActivity page = Robolectric.buildActivity(SplashActivity.class, about).setup().get();
        // Opened from About, the splash must neither start anything within about 3 s nor finish.
        assertNull(awaitStart(page));
        assertFalse(page.isFinishing());
    }

    @Test
    public void accessibilityPromptLeadsToSettings() {
        NewMainActivity main = startMain();
        // The accessibility prompt must already be showing once startMain returns. Its positive
        // button must lead to the system accessibility settings.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.title_accessibility), dialog.getTitleView().getText().toString());
        assertNotNull(dialog.findViewById(R.id.accessbilityHelpScreen));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(started(main, i -> Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(i.getAction())));
    }

    @Test
    public void shareOffersStoreLink() {
        NewMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_share);
        // Sharing must open a chooser that wraps an ACTION_SEND intent whose text carries the
        // store link.
        Intent chooser = started(main, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.ralnoro.newmyqol"));
    }

    @Test
    public void troubleshootShowsOnlyOnXiaomi() {
        Toolbar toolbar = startMain().findViewById(R.id.toolbar);
        // With the default manufacturer the troubleshoot item is hidden.
        // ShadowBuild.setManufacturer changes the manufacturer only for activities created after
        // the call, hence the second startMain.
        assertFalse(toolbar.getMenu().findItem(R.id.action_troubleshoot).isVisible());

        ShadowBuild.setManufacturer("Xiaomi");
        NewMainActivity main = startMain();
        toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_troubleshoot).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_troubleshoot);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Xiaomi Notification Problem !", dialog.getTitleView().getText().toString());
    }

    @Test
    public void overlayAndLocationRequestsReportTheirResults() {
        NewMainActivity main = startMain();
        // The first start-for-result must be the overlay-permission screen with request code 2121.
        // A cancelled result must produce the not-granted toast.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(2121, request.requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.msg_permission_not_granted), ShadowToast.getTextOfLatestToast());

        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        int granted = PackageManager.PERMISSION_GRANTED;
        // For request code 11, one denial among the two permissions must give the some-denied
        // message, and two grants the all-granted one.
        main.onRequestPermissionsResult(11, asked, new int[]{granted, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.msg_some_permission_denied), ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(11, asked, new int[]{granted, granted});
        assertEquals(main.getString(R.string.msg_all_permission_granted), ShadowToast.getTextOfLatestToast());
    }
}
