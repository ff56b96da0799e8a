/*
 * Runs a foreground service that keeps a floating overlay showing daily fitness figures, or in the
 * non-credit mode the app-usage time left. onCreate registers one receiver for progress,
 * visibility, double-tap and screen-unlock broadcasts, and starts a runnable that reposts itself
 * to call updateOverlayInfo every 10 seconds. onStartCommand builds the OverlayView hidden and
 * goes foreground with a notification that opens NewMainActivity. A screen unlock pauses that tick
 * chain and shows the overlay for 10 seconds, with isScreenUnlocked blocking visibility changes
 * meanwhile, then resumes ticking. onDestroy clears every pending handler callback before the view
 * is destroyed.
 */
package com.ralnoro.chalathi.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.helpers.DefaultExceptionHandler;
import com.ralnoro.chalathi.helpers.IntentConstants;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.helpers.ProcessHelper;
import com.ralnoro.chalathi.views.OverlayView;

import java.util.concurrent.TimeUnit;

public class OverlayService extends Service {

    public final static String OVERLAY_DOUBLE_TAP_INTENT =
            "com.ralnoro.chalathi.services.OVERLAY_DOUBLE_TAP_INTENT";
    private static final String TAG = "OverlayService";
    /**
     * startForeground rejects an id of 0, so any fixed non-zero id works here.
     */
    private static final int FOREGROUND_ID = 999;

    private SharedPreferences mAppSettings;
    private OverlayView mOverlayView;
    private Handler mHandler;
    private ProcessHelper mProcessHelper;
    private PreferenceHelper mPreferenceHelper;

    /**
     * Cursor into the rotating list of figures; it is pre-incremented, so -1 means the next
     * refresh shows the first slot.
     */
    private int OVERLAY_INFO_UPDATE_INDEX = -1;
    /**
     * True only during the 10-second unlock display; it suppresses visibility changes and switches
     * progress updates to the undelayed animation.
     */
    private boolean isScreenUnlocked = false;
    private boolean IS_APP_CREDIT_BASED = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command builds a fresh OverlayView and replaces the field, so a repeated
        // startService yields a new, hidden view.
        intiOverlayView();
        PendingIntent pendingIntent = createPendingIntent();
        Notification notification = createNotification(pendingIntent);
        startForeground(FOREGROUND_ID, notification);
        // Sticky restart may pass a null intent, which is harmless because the intent is never
        // read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferenceHelper = new PreferenceHelper(this);
        mProcessHelper = new ProcessHelper(this);
        mHandler = new Handler();
        mAppSettings = PreferenceManager.getDefaultSharedPreferences(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentConstants.OVERLAY_PROGRESS_UPDATE_INTENT);
        intentFilter.addAction(IntentConstants.OVERLAY_VISIBILITY_INTENT);
        intentFilter.addAction(OVERLAY_DOUBLE_TAP_INTENT);
        intentFilter.addAction(IntentConstants.SCREEN_UNLOCKED_INTENT);
        registerReceiver(mOverlayReceiver, intentFilter);
        // Replaces the default handler for every thread in the process, not just this service.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        // The first tick runs on the next message loop pass; the view helpers null-check
        // mOverlayView, so ticks are harmless while no view exists.
        mHandler.post(overlayInfoUpdateRunnabele);
    }

    private void intiOverlayView() {
        mOverlayView = new OverlayView(this);
        updateOverVisibility(false);
    }

    private PendingIntent createPendingIntent() {
        Intent resultIntent = new Intent(this, NewMainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NewMainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 before
        // creating this one.
        return stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private Notification createNotification(PendingIntent pendingIntent) {
        Notification notification = null;
        // Only the Lollipop and later path sets a large icon; both otherwise carry the same title,
        // small icon and tap action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification = new Notification.Builder(this)
                    .setContentTitle(getText(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle(getText(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        return notification;
    }

    private BroadcastReceiver mOverlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            switch (intentAction) {
                case IntentConstants.OVERLAY_PROGRESS_UPDATE_INTENT:
                    // Broadcast progress is applied only in the credit mode; otherwise the ring is
                    // driven solely by updateOverlayInfo.
                    if (IS_APP_CREDIT_BASED) {
                        float progress = intent
                                .getFloatExtra(IntentConstants.OVERLAY_PROGRESS_UPDATE_INTENT_EXTRA, 0);
                        updateOverlayProgress(progress);
                    }
                    break;
                case IntentConstants.OVERLAY_VISIBILITY_INTENT:
                    boolean isVisible = intent
                            .getBooleanExtra(IntentConstants.OVERLAY_VISIBILITY_INTENT_EXTRA, false);
                    updateOverVisibility(isVisible);
                    break;
                case OVERLAY_DOUBLE_TAP_INTENT:
                    updateOverlayInfo();
                    break;
                case IntentConstants.SCREEN_UNLOCKED_INTENT:
                    screenUnlockHandler();
                    break;
            }
        }
    };

    private void updateOverlayInfo() {
        int imageRes = 0;
        String info = null;
        float progress = 0;
        // Credit mode cycles steps, calories, distance, credits, then wraps to -1; during an
        // unlock it wraps after calories, so only steps and calories alternate.
        OVERLAY_INFO_UPDATE_INDEX++;
        if (IS_APP_CREDIT_BASED) {
            if (OVERLAY_INFO_UPDATE_INDEX == 0) {
                imageRes = R.drawable.ic_shoes;
                info = FitnessControlService.stringFormater
                        .format(mPreferenceHelper.getFitnessDailyCumulativeStepCount());
            } else if (OVERLAY_INFO_UPDATE_INDEX == 1) {
                imageRes = R.drawable.ic_flame;
                info = FitnessControlService.stringFormater
                        .format(mPreferenceHelper.getFitnessDailyCumulativeCalorie()) + " Cal";
                if (isScreenUnlocked) {
                    OVERLAY_INFO_UPDATE_INDEX = -1;
                }
            } else if (OVERLAY_INFO_UPDATE_INDEX == 2) {
                imageRes = R.drawable.ic_distance;
                info = FitnessControlService.distanceFormater
                        .format(mPreferenceHelper.getFitnessDailyCumulativeDistance()/1000) + " Kms";
            } else if (OVERLAY_INFO_UPDATE_INDEX == 3) {
                OVERLAY_INFO_UPDATE_INDEX = -1;
                imageRes = R.drawable.ic_coins;
                info = FitnessControlService.stringFormater.format(calculateCreditAvailable());
            }

        } else {
            if (OVERLAY_INFO_UPDATE_INDEX == 0) {
                // Resetting straight after reaching 0 makes every call in this mode land on slot
                // 0, so the display never rotates.
                OVERLAY_INFO_UPDATE_INDEX = -1;
                if (isScreenUnlocked) {
                    float dailyStepCountData = mPreferenceHelper.getFitnessDailyCumulativeStepCount();
                    double userStepCount = Double.parseDouble(mAppSettings
                            .getString("user_daily_goals_pref", "20000"));
                    // The goal comes from the settings text, defaulting to 20000; e.g. 5000 steps
                    // against 20000 gives 25.
                    progress = (float) (dailyStepCountData / userStepCount) * 100;
                    imageRes = R.drawable.ic_shoes;
                    info = FitnessControlService.stringFormater
                            .format(dailyStepCountData);
                } else {
                    float currentDailyLimit = mPreferenceHelper.getAppUsageDailyLimit();
                    float currentTopUp = mPreferenceHelper.getAppUsageTopUp();
                    long totalDailyLimit = (long)(currentDailyLimit + currentTopUp);
                    long currentAppUsage = (long)mPreferenceHelper.getAppUsageDailyConsumption();
                    // Example: limit 60 plus top-up 30 gives 90; consumption 45 leaves 45, so
                    // progress is 45/90*100 = 50.
                    long totalUsageLeft =  totalDailyLimit - currentAppUsage;
                    Log.i(TAG, "updateOverlayInfo: Current App Usage is "
                            + currentAppUsage + " And Total Daily Limit is " + totalDailyLimit);

                    Log.i(TAG, "updateOverlayInfo: Total Left " + totalUsageLeft);
                    // The cast applies to the numerator first, so this is float division; a total
                    // limit of 0 yields Infinity, or NaN when nothing is left.
                    progress = (float)totalUsageLeft/ totalDailyLimit * 100;
                    Log.i(TAG, "updateOverlayInfo: Progres is " + progress);
                    imageRes = R.drawable.ic_time;
                    info = mProcessHelper.getTimeinUserReadableForm(totalUsageLeft) + " Hr";
                }

            }
        }
        updateOverlayImage(imageRes);
        updateOverlayInfo(info);
        updateOverlayProgress(progress);
    }

    /**
     * Formats as hours and leftover minutes; e.g. 5,400,000 ms gives 1 hour and 90-60 = 30
     * minutes, "01:30".
     */
    private String getTimeInHours(long timeinMillis){
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeinMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeinMillis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeinMillis)));
    }

    private float calculateCreditAvailable() {
        float creditCumulativeCount = mPreferenceHelper.getCreditCumulativeCount();
        float creditCumulativeUsageCount = mPreferenceHelper.getCreditCumulativeUsageCount();
        // Credits earned minus credits spent; e.g. 120 - 45 = 75.
        return creditCumulativeCount - creditCumulativeUsageCount;
    }

    private void screenUnlockHandler() {
        // Must run before the flag is set, because updateOverVisibility ignores every call while
        // isScreenUnlocked is true.
        updateOverVisibility(true);
        isScreenUnlocked = true;
        OVERLAY_INFO_UPDATE_INDEX = -1;
        // With the cursor reset and the flag set, this shows the first slot immediately, using the
        // undelayed animation.
        updateOverlayInfo();
        // Stops periodic ticks so they cannot replace the unlock figures during the 10-second
        // display.
        mHandler.removeCallbacks(overlayInfoUpdateRunnabele);
        Runnable displayRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is cleared first so the following hide is not swallowed by
                // updateOverVisibility.
                isScreenUnlocked = false;
                updateOverVisibility(false);
                // After a second unlock, both runnables end here; one tick chain restarts.
                mHandler.removeCallbacks(overlayInfoUpdateRunnabele);
                mHandler.post(overlayInfoUpdateRunnabele);
            }
        };
        mHandler.postDelayed(displayRunnable,10000);
    }

    private Runnable overlayInfoUpdateRunnabele = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before the update fixes the interval at 10 seconds from each start;
            // removeCallbacks on this runnable is the only way the chain stops.
            mHandler.postDelayed(this, 10000);
            updateOverlayInfo();
        }
    };

    private void updateOverlayImage(int imageRes) {
        if (mOverlayView != null) {
            mOverlayView.updateFitnessImage(imageRes);
        }
    }

    private void updateOverlayInfo(String info) {
        if (mOverlayView != null) {
            mOverlayView.updateFitnessInfo(info);
        }
    }

    private void updateOverlayProgress(float progress) {
        if (mOverlayView != null) {
            if (isScreenUnlocked) {
                // During an unlock the ring animates at once; otherwise the view's delayed variant
                // is used.
                mOverlayView.addNewDecoEventWithoutDelay(progress);
            } else {
                mOverlayView.addNewDecoEvent(progress);
            }
        }
    }

    private void updateOverVisibility(boolean isVisible) {
        // While the unlock display is active, broadcast show or hide requests are dropped, not
        // queued.
        if (!isScreenUnlocked) {
            Log.i(TAG, "updateOverVisibility: Recevicd Visbility is " + isVisible);
            if (mOverlayView != null) {
                mOverlayView.showOverlayView(isVisible);
            }
        }
    }


    private void destroyOverlayView() {
        // Nulling the field afterwards turns the later image, info, progress and visibility
        // helpers into no-ops.
        mOverlayView.destroy();
        mOverlayView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks, and a pending end of the unlock display, before the view is torn down.
        mHandler.removeCallbacksAndMessages(null);
        // Balances the registration in onCreate.
        unregisterReceiver(mOverlayReceiver);
        destroyOverlayView();
        stopForeground(true);
    }
}
