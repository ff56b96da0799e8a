/*
 * Drives OverlayService under Robolectric: it starts the service, takes its floating view from the
 * shadow window manager and then steers it with visibility broadcasts, touches, an unlock
 * broadcast and looper time, checking the view's visibility, text and arc after each step. A
 * second test sends boot-completed broadcasts under different preference switches and reads the
 * queue of started services. Scheduled work runs only when Support.idle advances the main looper.
 * The preferences seeded in setUp fix every number the assertions expect.
 */
package com.ralnoro.chalathi;

import static com.ralnoro.chalathi.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.hookedonplay.decoviewlib.DecoView;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.services.FitnessControlService;
import com.ralnoro.chalathi.services.OverlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The overlay service and its floating view, and the boot receiver that starts the services. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private PreferenceHelper preferences;

    @Before
    public void setUp() {
        preferences = new PreferenceHelper(context());
        // One hour of allowance with 15 minutes used leaves 3,600,000 − 900,000 = 2,700,000 ms.
        // The test later expects this as "00:45 Hr" and as an arc at 75, since 2,700,000 /
        // 3,600,000 × 100 = 75.
        preferences.setAppUsageDailyLimit(3600000);
        preferences.setAppUsageDailyConsumption(900000);
        // The unlock display later shows this count as the text "5000".
        preferences.setFitnessDailyCumulativeStepCount(5000);
    }

    /**
     * A null visible sends the action without the extra. idle(0) delivers the broadcast to its
     * receivers before the caller asserts.
     */
    private static void send(String action, Boolean visible) {
        Intent intent = new Intent(action);
        if (visible != null) {
            intent.putExtra("com.ralnoro.chalathi.helpers.OVERLAY_VISIBILITY_INTENT_EXTRA", visible);
        }
        context().sendBroadcast(intent);
        idle(0);
    }

    /**
     * Every event shares down time 0 and differs only in its event time, so the gaps between calls
     * are set by the time argument alone.
     */
    private static void touch(View view, int action, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void overlayShowsTimeLeftFollowsBroadcastsUnlockAndDrag() {
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        OverlayService service = controller.get();
        // Starting the command must put the service in the foreground with notification id 999.
        assertEquals(999, shadowOf(service).getLastForegroundNotificationId());
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Takes the first view added through the window manager as the overlay frame, so the
        // service must add that view before any other.
        View frame = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        // the first tick ran before the view was built; the next comes 10 s later
        idle(10100);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals("00:45 Hr", text(frame, R.id.txt_info_view));
        DecoView arc = frame.findViewById(R.id.dynamicArcView);
        // Series 1 is the arc that holds the share of the allowance left.
        assertEquals(75, arc.getSeriesPosition(1), 0.01);

        send("com.ralnoro.chalathi.helpers.OVERLAY_VISIBILITY_INTENT", true);
        assertEquals(View.VISIBLE, frame.getVisibility());
        send("com.ralnoro.chalathi.helpers.OVERLAY_VISIBILITY_INTENT", false);
        assertEquals(View.GONE, frame.getVisibility());

        // With consumption raised to 1,800,000 ms, a down, an up and a second down within 150 ms
        // on the image must refresh the overlay. The text shows 30 minutes left after 100 ms, and
        // the arc reaches 50 (1,800,000 of 3,600,000 left) after 500 ms more.
        preferences.setAppUsageDailyConsumption(1800000);
        View image = frame.findViewById(R.id.img_action_view);
        touch(image, MotionEvent.ACTION_DOWN, 0, 5, 5);
        touch(image, MotionEvent.ACTION_UP, 50, 5, 5);
        touch(image, MotionEvent.ACTION_DOWN, 150, 5, 5);
        idle(100);
        assertEquals("00:30 Hr", text(frame, R.id.txt_info_view));
        idle(500);
        assertEquals(50, arc.getSeriesPosition(1), 0.01);

        // After an unlock the view must show the step count and an arc at 25. A hide broadcast
        // during this display must be ignored until the display ends 10 s later.
        context().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(500);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("5000", text(frame, R.id.txt_info_view));
        assertEquals(25, arc.getSeriesPosition(1), 0.01);
        send("com.ralnoro.chalathi.helpers.OVERLAY_VISIBILITY_INTENT", false);
        assertEquals(View.VISIBLE, frame.getVisibility());
        idle(10000);
        assertEquals(View.GONE, frame.getVisibility());

        View parent = frame.findViewById(R.id.parentLayout);
        // The pointer moves from (30, 40) to (80, 60). The expected window position equals that
        // offset: 80 − 30 = 50 and 60 − 40 = 20.
        touch(parent, MotionEvent.ACTION_DOWN, 0, 30, 40);
        touch(parent, MotionEvent.ACTION_MOVE, 10, 80, 60);
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) frame.getLayoutParams();
        assertEquals(50, position.x);
        assertEquals(20, position.y);

        // destroyed during the unlock display, the service leaves nothing scheduled
        context().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The unlock is delivered first, so its timed end is still pending when destroy runs.
        // Idling 20 s afterwards would run anything the service had left behind.
        idle(0);
        controller.destroy();
        idle(20000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void bootStartsTheServicesTheSettingsAllow() {
        // With neither switch changed, a boot must start the fitness service first and then the
        // overlay service. getNextStartedService removes each entry it returns.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertEquals(FitnessControlService.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
        assertEquals(OverlayService.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());

        // With only the overlay switch off, the fitness service alone starts.
        prefs().edit().putBoolean("enable_overlay_icon_pref", false).commit();
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertEquals(FitnessControlService.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(context()).getNextStartedService());

        // With the fitness switch off, nothing starts, even though the overlay switch is back on.
        prefs().edit().putBoolean("enable_fitness_service_pref", false).putBoolean("enable_overlay_icon_pref", true).commit();
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertNull(shadowOf(context()).getNextStartedService());
    }
}
