/*
 * Robolectric tests for the fitness service and the fitness tab, run against a history of steps,
 * distance and calories that each test writes through the Fit history API. A test inserts data
 * points, starts the main activity and the service, and waits on the main looper for the service's
 * broadcast. It then checks the stored totals, the broadcast extras and the views. The default
 * time zone is replaced for each test and restored afterwards, because the day boundaries and the
 * test's hour() use it.
 */
package com.ralnoro.chalathi;

import static com.ralnoro.chalathi.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.hookedonplay.decoviewlib.DecoView;
import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.services.FitnessControlService;
import com.ralnoro.chalathi.services.OverlayService;
import com.ralnoro.chalathi.settings.SettingsActivity;
import com.ralnoro.chalathi.util.ChartItem;
import com.ralnoro.chalathi.util.UiUpdateItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The fitness service on the Fit stand-in's history, the fitness tab, other days and the Google client. */
@RunWith(RobolectricTestRunner.class)
public class FitnessTest {
    private static final long MINUTE = 60000;
    private static final long DAY = 24 * 60 * MINUTE;
    /**
     * Saved before setUp changes the default, so restoreZone can put it back for later tests in
     * the same JVM.
     */
    private final TimeZone originalZone = TimeZone.getDefault();
    private PreferenceHelper preferences;

    /** Runs in a zone where it is now mid-day, so that points placed minutes ago are today's at any hour. */
    @Before
    public void setUp() {
        // The offset moves local time to noon: at 18:00 UTC, 64800000 ms into the day, the offset
        // is 43200000 - 64800000 = -21600000 ms, six hours behind, giving 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - System.currentTimeMillis() % DAY), "MidDay"));
        preferences = new PreferenceHelper(context());
        preferences.setIsAppFirstInit(false);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(originalZone);
    }

    /**
     * Writes one data point spanning the given minutes from start. Step counts take an int field
     * and distance and calories a float field, so the value goes through the matching setter.
     */
    private static void insert(DataType type, long start, long minutes, float value) {
        DataSet set = DataSet.create(new DataSource.Builder().setDataType(type).build());
        DataPoint point = set.createDataPoint().setTimeInterval(start, start + minutes * MINUTE, TimeUnit.MILLISECONDS);
        set.add(type == DataType.TYPE_STEP_COUNT_DELTA ? point.setIntValues((int) value) : point.setFloatValues(value));
        Fitness.HistoryApi.insertData(null, set);
    }

    /**
     * Formats in the default zone that setUp chose, the zone in which the chart's hours are
     * expected.
     */
    private static int hour(long time) {
        return Integer.parseInt(new SimpleDateFormat("HH").format(time));
    }

    /** Runs the main looper until the background fetch has broadcast its result. */
    private static Intent awaitBroadcast(String action) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds, after which it returns null.
        for (int i = 0; i < 100; i++) {
            idle(0);
            for (Intent intent : shadowOf(context()).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    // a broadcast from a worker thread is listed just before its delivery is queued
                    Thread.sleep(50);
                    idle(0);
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void todaysWalkingAndRunningAreCountedStoredBroadcastAndShown() throws Exception {
        // With location granted, the distance warning stays hidden, as checked at the end.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long now = System.currentTimeMillis();
        // The three intervals start 50, 30 and 15 minutes back and do not overlap, and the mid-day
        // zone keeps all of them on today.
        long walk = now - 50 * MINUTE, run = now - 30 * MINUTE, still = now - 15 * MINUTE;
        insert(DataType.TYPE_STEP_COUNT_DELTA, walk, 10, 1000);   // 100 a minute
        insert(DataType.TYPE_DISTANCE_DELTA, walk, 10, 800);
        insert(DataType.TYPE_CALORIES_EXPENDED, walk, 10, 40);
        insert(DataType.TYPE_STEP_COUNT_DELTA, run, 10, 2000);    // 200 a minute
        insert(DataType.TYPE_DISTANCE_DELTA, run, 10, 1700);
        insert(DataType.TYPE_CALORIES_EXPENDED, run, 10, 110);
        // The still interval adds nothing. The totals expected below are 1000 + 2000 = 3000 steps,
        // 800 + 1700 = 2500 distance and 40 + 110 = 150 calories, leaving out its 40, 500 and 30.
        insert(DataType.TYPE_STEP_COUNT_DELTA, still, 0, 40);     // no segment of a minute
        insert(DataType.TYPE_DISTANCE_DELTA, still, 1, 500);
        insert(DataType.TYPE_CALORIES_EXPENDED, still, 1, 30);

        NewMainActivity main = startMain();
        // The main activity is started first so that its views can take the broadcast the service
        // sends after its fetch.
        Robolectric.buildService(FitnessControlService.class).create().startCommand(0, 1);
        Intent update = awaitBroadcast("com.ralnoro.chalathi.helpers.CURRENT_DAY_MAIN_SCREEN_UPDATE_INTENT");

        List<DataType> subscribed = new ArrayList<>();
        // The run also subscribes the recording API to cumulative steps, cumulative distance and
        // calories.
        for (Subscription subscription : Fitness.RecordingApi.listSubscriptions(null).await(1, TimeUnit.SECONDS).getSubscriptions()) {
            subscribed.add(subscription.getDataType());
        }
        assertTrue(subscribed.containsAll(List.of(DataType.TYPE_STEP_COUNT_CUMULATIVE,
                DataType.TYPE_DISTANCE_CUMULATIVE, DataType.TYPE_CALORIES_EXPENDED)));
        assertEquals(3000, preferences.getFitnessDailyCumulativeStepCount(), 0);
        assertEquals(2500, preferences.getFitnessDailyCumulativeDistance(), 0);
        assertEquals(150, preferences.getFitnessDailyCumulativeCalorie(), 0);
        UiUpdateItem totals = update.getParcelableExtra("com.ralnoro.chalathi.helpers.CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA");
        // 3000 steps against the 20000 goal shown below is 15 percent.
        assertEquals(15, Float.parseFloat(totals.getDailyProgressCount()), 0.001);
        ArrayList<ChartItem> chart = update.getParcelableArrayListExtra("com.ralnoro.chalathi.helpers.CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA");
        assertEquals(24, chart.size());
        // Expected bars are summed with += so that a walk and a run in the same hour add up, for
        // example 1000 + 2000 = 3000 in one bucket.
        float[] expected = new float[24];
        expected[hour(walk)] += 1000;
        expected[hour(run)] += 2000;
        for (int h = 0; h < 24; h++) {
            assertEquals(expected[h], chart.get(h).getChartValue(), 0);
        }

        idle(200);
        assertEquals("3000 / ", text(main, R.id.currentStepCountText));
        assertEquals("20000", text(main, R.id.dailyStepCountGoalText));
        assertEquals("150 Cal", text(main, R.id.currentCalorieCountText));
        // The 2500 of distance is shown as 2.5, the stored value divided by 1000.
        assertEquals("2.5 Kms", text(main, R.id.currentDistanceText));
        assertEquals("15 %", text(main, R.id.fitnessCurrentProgressText));
        assertEquals(15, ((DecoView) main.findViewById(R.id.fitnessProgressArc)).getSeriesPosition(1), 0.001);
        assertEquals(View.GONE, main.findViewById(R.id.distanceWarning).getVisibility());
        List<BarEntry> bars = ((BarChart) main.findViewById(R.id.fitnessBarChart)).getData().getDataSetByIndex(0).getValues();
        assertEquals(expected[hour(run)], bars.get(hour(run)).getY(), 0);
    }

    @Test
    public void arrowsShowOtherDaysAndForwardIsOffOnToday() throws Exception {
        // Yesterday at hour 10 local, so its 2000 steps land in bar 10 and make 2000 / 20000 = 10
        // %.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        insert(DataType.TYPE_STEP_COUNT_DELTA, yesterday.getTimeInMillis(), 20, 2000);
        insert(DataType.TYPE_CALORIES_EXPENDED, yesterday.getTimeInMillis(), 20, 90);

        NewMainActivity main = startMain();
        Robolectric.buildService(FitnessControlService.class).create().startCommand(0, 1);
        View next = main.findViewById(R.id.nextDaySelect_icn);
        // On today the forward arrow is dimmed to 0.2 and is not clickable.
        assertEquals(0.2f, next.getAlpha(), 0);
        assertFalse(next.isClickable());

        // Clearing the recorded broadcasts means that the one found below was sent after the arrow
        // click.
        shadowOf(context()).clearBroadcastIntents();
        main.findViewById(R.id.previousDaySelect_icn).performClick();
        assertEquals(new SimpleDateFormat("MMM dd").format(yesterday.getTime()), text(main, R.id.currentDateText));
        assertNotNull(awaitBroadcast("com.ralnoro.chalathi.helpers.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_INTENT"));
        idle(200);
        assertEquals("2000 / ", text(main, R.id.currentStepCountText));
        assertEquals("90 Cal", text(main, R.id.currentCalorieCountText));
        assertEquals("10 %", text(main, R.id.fitnessCurrentProgressText));
        BarChart chart = main.findViewById(R.id.fitnessBarChart);
        assertEquals(2000, chart.getData().getDataSetByIndex(0).getValues().get(10).getY(), 0);
        assertEquals(1.0f, next.getAlpha(), 0);

        // Going forward from yesterday reaches today, so the arrow is disabled again.
        next.performClick();
        assertEquals(0.2f, next.getAlpha(), 0);
        assertFalse(next.isClickable());
    }

    @Test
    public void warningsLeadToSettingsAndToTheLocationRequest() {
        NewMainActivity main = startMain();
        // The calorie row opens an info dialog whose positive button leads to SettingsActivity.
        // The distance row opens a location dialog whose positive button requests the permission
        // with code 11.
        main.findViewById(R.id.calorieLinearLayout).performClick();
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.title_update_info), info.getTitleView().getText().toString());
        info.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(started(main, component(SettingsActivity.class)));

        main.findViewById(R.id.distanceLinearLayout).performClick();
        MaterialDialog location = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(location.findViewById(R.id.permissionName));
        location.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(11, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void settingHeightAndWeightInsertsThemAndSetsTheFlags() throws Exception {
        // The service is started before the broadcasts are sent. Height 180 and weight 72 are
        // committed first, and one broadcast goes out per setting type.
        Robolectric.buildService(FitnessControlService.class).create().startCommand(0, 1);
        Robolectric.buildActivity(SettingsActivity.class).setup();
        prefs().edit().putString("user_height_pref", "180").putString("user_weight_pref", "72").commit();
        for (String type : new String[]{"FITNESS_SETTINGS_UPDATE_EXTRA_HEIGHT", "FITNESS_SETTINGS_UPDATE_EXTRA_WEIGHT"}) {
            context().sendBroadcast(new Intent("com.ralnoro.chalathi.helpers.FITNESS_SETTINGS_UPDATE_INTENT")
                    .putExtra("com.ralnoro.chalathi.helpers.FITNESS_SETTINGS_UPDATE_INTENT_EXTRA", type));
        }
        // Polls up to 100 times, 50 ms apart, until both flags are set.
        for (int i = 0; i < 100 && !(preferences.getIsUserHeightInfoUpdated() && preferences.getIsUserWeightInfoUpdated()); i++) {
            idle(0);
            Thread.sleep(50);
        }
        assertTrue(preferences.getIsUserHeightInfoUpdated());
        assertTrue(preferences.getIsUserWeightInfoUpdated());
    }

    @Test
    public void firstFitnessVisitShowsShowcaseWhoseDismissalStartsServices() {
        NewMainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(2000);
        View decor = main.getWindow().getDecorView();
        find(decor, Button.class, main.getString(R.string.action_got_it)).performClick();
        idle(100);
        // Dismissing the showcase starts the fitness service and then the overlay service, in that
        // order, each read off Robolectric's queue of started services.
        assertEquals(FitnessControlService.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
        assertEquals(OverlayService.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());

        // On a second visit no showcase shows, but the fitness service is still started.
        main = startMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(2000);
        assertNull(find(main.getWindow().getDecorView(), Button.class, main.getString(R.string.action_got_it)));
        assertEquals(FitnessControlService.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
    }
}
