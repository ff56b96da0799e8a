/*
 * Feeds mocked window-change accessibility events to AcessbilityService. The tests check how it
 * charges the daily allowance kept in PreferenceHelper, when it performs the home action, which
 * overlay visibility broadcasts it sends and when it resets the day's counts. setUp marks today as
 * already reset, sets a one-hour limit and stores one controlled package in the database before
 * the service is created, so every test starts with that package under control.
 */
package com.ralnoro.chalathi;

import static com.ralnoro.chalathi.Support.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ralnoro.chalathi.helpers.DatabaseHelpers;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.model.domain.AppControlDomain;
import com.ralnoro.chalathi.services.AcessbilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** AcessbilityService: the allowance, charging, going home, the overlay and the daily reset. */
@RunWith(RobolectricTestRunner.class)
public class UsageControlTest {
    /**
     * Only CONTROLLED is stored in the database, so opening OTHER counts as leaving the controlled
     * app.
     */
    private static final String CONTROLLED = "com.netflix.mediaclient";
    private static final String OTHER = "com.android.launcher";
    private PreferenceHelper preferences;
    private AcessbilityService service;

    @Before
    public void setUp() {
        preferences = new PreferenceHelper(context());
        // A reset time of now keeps the daily reset from firing during a test unless the test
        // moves it back.
        preferences.setAppUsageLastResetTime(System.currentTimeMillis());
        preferences.setAppUsageDailyLimit(3600000);
        new DatabaseHelpers(context()).createAppControlItem(new AppControlDomain(CONTROLLED));
        service = Robolectric.buildService(AcessbilityService.class).create().get();
    }

    /**
     * Only the event type, the text and the source are stubbed. The text is an empty list and the
     * source node carries the package name. Every other call returns Mockito's defaults.
     */
    private void open(String packageName) {
        AccessibilityEvent event = mock(AccessibilityEvent.class);
        when(event.getEventType()).thenReturn(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        when(event.getText()).thenReturn(new ArrayList<CharSequence>());
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(packageName);
        when(event.getSource()).thenReturn(node);
        service.onAccessibilityEvent(event);
    }

    /**
     * Lists the extra values in send order. A broadcast without the extra reads as false.
     */
    private List<Boolean> overlayBroadcasts() {
        List<Boolean> shown = new ArrayList<>();
        for (Intent intent : shadowOf(context()).getBroadcastIntents()) {
            if ("com.ralnoro.chalathi.helpers.OVERLAY_VISIBILITY_INTENT".equals(intent.getAction())) {
                shown.add(intent.getBooleanExtra("com.ralnoro.chalathi.helpers.OVERLAY_VISIBILITY_INTENT_EXTRA", false));
            }
        }
        return shown;
    }

    @Test
    public void controlledAppIsChargedWhileOpenAndWhenLeft() throws Exception {
        // Charges are the wall-clock time in the app; the handler's 30 s interval runs on the test clock.
        long opened = System.currentTimeMillis();
        open(CONTROLLED);
        Thread.sleep(300);
        // After 300 ms of real time, the check due within 30 s of looper time must have charged at
        // least 300 ms and no more than the real time elapsed. Leaving then adds the further 200
        // ms or more.
        idle(30000);
        float firstCharge = preferences.getAppUsageDailyConsumption();
        assertTrue(firstCharge >= 300 && firstCharge <= System.currentTimeMillis() - opened);
        Thread.sleep(200);
        open(OTHER);
        float total = preferences.getAppUsageDailyConsumption();
        assertTrue(total >= firstCharge + 200 && total <= System.currentTimeMillis() - opened);
        // After leaving, a minute of looper time must charge nothing more and no home action may
        // occur.
        idle(60000);
        assertEquals(total, preferences.getAppUsageDailyConsumption(), 0);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        // shown on opening, hidden 10 s later, hidden on leaving
        assertEquals(List.of(true, false, false), overlayBroadcasts());
    }

    @Test
    public void spentAllowanceSendsHome() {
        // With 30 ms left, opening is refused. A toast and one home action must follow, and later
        // idling charges nothing.
        preferences.setAppUsageDailyConsumption(3600000 - 30);
        open(CONTROLLED);
        assertEquals(service.getString(R.string.msg_credits_low_to_open_app), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
        open(OTHER);
        idle(1000000);
        assertEquals(3600000 - 30, preferences.getAppUsageDailyConsumption(), 0);
        // shown on opening, hidden at home, and not shown again later
        assertEquals(List.of(true, false), overlayBroadcasts());
    }

    @Test
    public void allowanceRunningOutDuringUseSendsHome() throws Exception {
        // With 31 ms left the app is let in with no global action. After at least 20 ms of real
        // time, the check within 30 s of looper time must perform the home action, and a further
        // minute charges nothing.
        preferences.setAppUsageDailyConsumption(3600000 - 31);
        open(CONTROLLED);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        Thread.sleep(20);
        idle(30000);
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
        float charged = preferences.getAppUsageDailyConsumption();
        idle(60000);
        assertEquals(charged, preferences.getAppUsageDailyConsumption(), 0);
    }

    @Test
    public void disabledControlNeitherChargesNorBlocks() {
        // With control off, even a fully spent allowance neither triggers the home action nor adds
        // a charge.
        preferences.setAppUsageControlEnabled(false);
        preferences.setAppUsageDailyConsumption(3600000);
        open(CONTROLLED);
        idle(60000);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        assertEquals(3600000, preferences.getAppUsageDailyConsumption(), 0);
    }

    @Test
    public void newDayResetsUsageAndTopUpButSameDayDoesNot() {
        preferences.setAppUsageDailyConsumption(5000);
        preferences.setAppUsageTopUp(1000);
        // On the same day, an event leaves consumption and top-up unchanged.
        open(OTHER);
        assertEquals(5000, preferences.getAppUsageDailyConsumption(), 0);
        assertEquals(1000, preferences.getAppUsageTopUp(), 0);

        // Moving the last reset back 24 hours makes the next event, even one for an uncontrolled
        // package, zero both counts. It must also set the reset time to now within 1,000 ms.
        preferences.setAppUsageLastResetTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        open(OTHER);
        assertEquals(0, preferences.getAppUsageDailyConsumption(), 0);
        assertEquals(0, preferences.getAppUsageTopUp(), 0);
        assertEquals(System.currentTimeMillis(), preferences.getAppUsageLastResetTime(), 1000);
    }
}
