/*
 * Runs a long-lived Android service that connects to the Google Fit Recording and History APIs,
 * subscribes to step, calorie and (with location permission) distance recording, and repeatedly
 * reads the current day's totals. onCreate builds and connects the shared client and registers a
 * broadcast receiver; onConnected then requests the subscriptions, starts the self-rescheduling
 * fetch runnable and checks whether height and weight exist in the history. Reads and inserts run
 * inside AsyncTasks that block for up to one minute, and their results flow into
 * processDailyDataWithActivitySegment. That method sums walking and running buckets into daily
 * totals and an hourly chart, stores current-day totals and step credits through PreferenceHelper,
 * and sends package-restricted UI broadcasts. Incoming broadcasts trigger on-demand fetches for
 * today or another day, and height or weight inserts.
 */
package com.ralnoro.chalathi.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessStatusCodes;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;
import com.ralnoro.chalathi.helpers.ApplicationConstants;
import com.ralnoro.chalathi.helpers.DefaultExceptionHandler;
import com.ralnoro.chalathi.helpers.FitnessConstants;
import com.ralnoro.chalathi.helpers.IntentConstants;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.helpers.ProcessHelper;
import com.ralnoro.chalathi.util.ChartItem;
import com.ralnoro.chalathi.util.UiUpdateItem;
import com.sasnee.scribo.DebugHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for all Google Processing
 * Handles all the Google History and recording client functionalities
 * This service is where google fit client is configured and fitness data are subscribed and fetched
 *
 */

public class FitnessControlService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "FitnessControlService";
    private static final boolean showADBLogs = true;

    /**
     * Single client shared by every Recording and History call, including those made from the
     * AsyncTask worker threads; it is created in onCreate and disconnected in onDestroy.
     */
    private GoogleApiClient mClient = null;
    private PreferenceHelper mPreferenceHelper;
    private ProcessHelper mProcessHelper;
    /**
     * Delay between runs of dailyCumulativeRunnable. With 30000 ms, today's totals are re-read and
     * re-broadcast about every 30 seconds for as long as the service runs.
     */
    private long DAILY_CUMULATIVE_FETCH_INTERVAL = 30000; /*in milliseconds*/
    private long MAIN_UI_UPDATE_INTERVAL = 30000; /* in milliseconds*/
    private Context mContext;
    private SharedPreferences mAppSettings;
    /**
     * Daily step goal used as the divisor for progress percentages. It is re-parsed from the
     * "user_daily_goals_pref" setting (default "20000") before each progress calculation, so a
     * changed goal applies without restarting the service.
     */
    private double USER_STEP_COUNT = ApplicationConstants.DEFAULT_USER_STEP_COUNT;
    /**
     * While false, processDailyDataWithActivitySegment still computes the new credit total but
     * does not write it to preferences.
     */
    private boolean IS_APP_CREDIT_BASED = false;
    private ArrayList<ChartItem> chartItemList;
    /**
     * Created without a Looper argument, so it is bound to the thread running onCreate.
     * dailyCumulativeRunnable therefore runs there, and it only starts an AsyncTask.
     */
    private Handler mHandler;
    /**
     * Uses no decimal places and is used for step and calorie strings; e.g. 1234.6 formats as
     * "1235".
     */
    public static NumberFormat stringFormater = new DecimalFormat("#0");
    /**
     * Uses one decimal place and is used for kilometre distances; e.g. 2310 m divided by 1000
     * formats as "2.3".
     */
    public static NumberFormat distanceFormater = new DecimalFormat("#0.0");

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no binder. The service is driven through its broadcast receiver and the
        // handler loop instead.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed. The start
        // intent itself is ignored, because all work comes from onCreate, the connection callbacks
        // and broadcasts.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        DebugHelper.init(this, "chalathi", false);
        mPreferenceHelper = new PreferenceHelper(this);
        mAppSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // The goal is stored as a string preference and parsed here. A non-numeric value would
        // throw NumberFormatException during onCreate.
        USER_STEP_COUNT = Double.parseDouble(mAppSettings.getString("user_daily_goals_pref", "20000"));

        chartItemList = new ArrayList<>();
        mHandler = new Handler();
        mProcessHelper = new ProcessHelper(mContext);

        // Replaces the process-wide handler for uncaught exceptions on every thread, not only for
        // this service.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        // Connecting is asynchronous. The subscriptions and the periodic fetch start only when
        // onConnected is called.
        buildGoogleHistoryClient();

        // Four actions are accepted, and each is dispatched in mFitnessControlReciver.
        // Registration happens after the helpers and client exist, because the receiver's tasks
        // use them.
        IntentFilter mFilter = new IntentFilter(IntentConstants.CURRENT_DAY_FITNESS_INFO_FETCH);
        mFilter.addAction(IntentConstants.DIFFERENT_DAY_FITNESS_INFO_FETCH);
        mFilter.addAction(IntentConstants.FITNESS_SETTINGS_UPDATE_INTENT);
        mFilter.addAction(IntentConstants.USER_INFO_FETCH_INTENT);
        registerReceiver(mFitnessControlReciver, mFilter);

    }

    /**
     * Requests the recording and history APIs with write scopes for activity, body and location
     * data. It registers this service for both the success and failure callbacks, then starts the
     * connection.
     */
    private void buildGoogleHistoryClient(){

        mClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mClient.connect();

    }

    /**
     * Connection callbacks
     * Called when Google Client connected successfully
     * Subscribe to cloud data
     * Post scheduled task to get step count, distance and calorie data
     * @param bundle
     */

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        String connectionStatus = "Google Api Client Connected Successfully ";
        DebugHelper.logRequest(TAG, "onConnected:" + connectionStatus, true, 8);
        // The order matters: subscriptions are requested first, then the first fetch is posted,
        // then the height and weight check runs. All three need the client that has just
        // connected.
        subscribeToData();
        // Posting rather than calling directly runs the first fetch on the handler's thread after
        // this callback returns. After that, the runnable reschedules itself every
        // DAILY_CUMULATIVE_FETCH_INTERVAL.
        mHandler.post(dailyCumulativeRunnable);
        checkUserInfoStatus();
    }

    @Override
    public void onConnectionSuspended(int cause) {

        String connectionStatus = "";
        // The cause is only logged; any other cause value leaves the text empty. No reconnect is
        // requested here.
        if (cause == CAUSE_NETWORK_LOST) {
            connectionStatus = "Network Lost";
        } else if (cause == CAUSE_SERVICE_DISCONNECTED) {
            connectionStatus = "Service Disconnected";
        }
        DebugHelper.logRequest(TAG, "onConnectionSuspended: Google Service Connection Suspended. Cause - " + connectionStatus, true, 8);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {

        // The failure is only logged and no resolution is started. Because only onConnected posts
        // the periodic runnable, the periodic fetch does not begin after a failure.
        String connectionStatus = result.toString();
        DebugHelper.logRequest(TAG, "onConnectionFailed: Connection failed " + connectionStatus, true, 8);
    }

    /**
     * Requests cumulative step, calories-expended and, when permitted, cumulative distance
     * recording, then lists the active subscriptions. Every result arrives in an asynchronous
     * callback and is only logged.
     */
    private void subscribeToData() {
        //Subscribe to step count data
        Fitness.RecordingApi.subscribe(mClient, DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            // A successful status can carry the already-subscribed code. Because
                            // that case is treated as success, repeating these subscriptions on
                            // every connection only produces a log line.
                            if (status.getStatusCode() == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                                String success = "Existing subscription for activity detected. Step Count ";
                                DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);

                            } else {
                                String success = "Successfully subscribed! Step Count ";
                                DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);
                            }
                        } else {
                            String success = "There was a problem subscribing. Step Count ";
                            DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);
                        }
                    }
                });
        // Subscribe to distance data only if location is enabled
        if (mProcessHelper.checkRunTimeLocationPermission()) {
            try {
                Fitness.RecordingApi.subscribe(mClient, DataType.TYPE_DISTANCE_CUMULATIVE)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                if (status.isSuccess()) {
                                    if (status.getStatusCode() == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                                        String success = "Existing subscription for activity detected. Distance ";
                                        DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);

                                    } else {
                                        String success = "Successfully subscribed! Distance ";
                                        DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);
                                    }
                                } else {
                                    String success = "There was a problem subscribing. Distance ";
                                    DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);
                                }
                            }
                        });
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // Subscribe to calories data
        Fitness.RecordingApi.subscribe(mClient, DataType.TYPE_CALORIES_EXPENDED)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            if (status.getStatusCode() == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                                String success = "Existing subscription for activity detected. Calories ";
                                DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);

                            } else {
                                String success = "Successfully subscribed! Calories ";
                                DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);
                            }
                        } else {
                            String success = "There was a problem subscribing. Calories ";
                            DebugHelper.logRequest(TAG, "onResult: " + success, true, 8);
                        }
                    }
                });
        // Fetch the subscribed list
        Fitness.RecordingApi.listSubscriptions(mClient)
                .setResultCallback(new ResultCallback<ListSubscriptionsResult>() {
                    @Override
                    public void onResult(ListSubscriptionsResult listSubscriptionsResult) {
                        // Logs each active subscription's data type name; nothing is stored.
                        for (Subscription sc : listSubscriptionsResult.getSubscriptions()) {
                            DataType dt = sc.getDataType();
                            DebugHelper.logRequest(TAG, "onResult: Active Subscription for Data Type " + dt.getName(), true, 8);

                        }
                    }
                });

    }

    /**
     * Removes all three recordings that subscribeToData may create, with distance removed without
     * a permission check. Each outcome is only logged.
     */
    private void unSubscribeToData() {
        //Unsubscribe step count data
        Fitness.RecordingApi.unsubscribe(mClient, DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.i(TAG, "Successfully unsubscribed - Step Count");
                        } else {
                            // Subscription not removed
                            Log.i(TAG, "Failed to unsubscribe for data type:  Step Count");
                        }
                    }
                });
        //Unsubscribe to distance data
        Fitness.RecordingApi.unsubscribe(mClient, DataType.TYPE_DISTANCE_CUMULATIVE)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.i(TAG, "Successfully unsubscribed - Distance");
                        } else {
                            // Subscription not removed
                            Log.i(TAG, "Failed to unsubscribe for data type: Distance " );
                        }
                    }
                });
        //Unsubscribe to calories data
        Fitness.RecordingApi.unsubscribe(mClient, DataType.TYPE_CALORIES_EXPENDED)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.i(TAG, "Successfully unsubscribed - Calories");
                        } else {
                            // Subscription not removed
                            Log.i(TAG, "Failed to unsubscribe for data type: Calories");
                        }
                    }
                });
    }

    /**
     * Builds a raw, non-aggregated read of one data type. The range runs from a hard-coded
     * calendar date at midnight to the current moment, so any value stored after that start is
     * returned.
     */
    private DataReadRequest createUserInfoDataRequest(DataType dataType){

        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.set(Calendar.YEAR, 2014);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        // Milliseconds are not cleared, so the start time keeps the current sub-second offset.
        cal.set(Calendar.SECOND, 0);
        long startTime = cal.getTimeInMillis();

        DateFormat dateFormat = DateFormat.getDateInstance();
        Log.i(TAG, "Range Start: " + dateFormat.format(startTime));
        Log.i(TAG, "Range End: " + dateFormat.format(endTime));

        return new DataReadRequest.Builder()
                .read(dataType)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

    }

    /**
     * Returns true if any data set holds a data point whose type declares at least one field. With
     * no data sets, or only empty ones, it stays false.
     */
    private boolean isUserInfoUpdated(DataReadResult result){
        boolean isUpdated = false;
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        if (result.getDataSets().size() > 0) {
            for (DataSet dataSet : result.getDataSets()) {
                for (DataPoint dp : dataSet.getDataPoints()) {
                    for (Field field : dp.getDataType().getFields()) {
                        isUpdated = true;
                    }
                }
            }
        }
        return isUpdated;
    }

    /**
     * Wraps one value in a raw data set sourced from this app's package. The value is stamped with
     * the current time as a zero-length interval, which is the form UpdateUserInfo inserts.
     */
    public DataSet createDataForRequest(DataType dataType, Object post) {
        // The data point is stamped with the current time as both start and end.
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long time = cal.getTimeInMillis();

        // Create a data source
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(this)
                .setDataType(dataType)
                .setType(DataSource.TYPE_RAW)
                .build();

        // Create a data set
        DataSet dataSet = DataSet.create(dataSource);
        // Single data point holding the given value, as int or float.
        DataPoint dataPoint =
                dataSet.createDataPoint().setTimeInterval(time,time,TimeUnit.MILLISECONDS);
        // Any non-Integer value is cast to Float, so another boxed type such as Double would throw
        // ClassCastException. UpdateUserInfo passes float values, which autobox to Float.
        if (post instanceof Integer)
            dataPoint = dataPoint.setIntValues((Integer) post);
        else
            dataPoint = dataPoint.setFloatValues((Float) post);

        dataSet.add(dataPoint);

        return dataSet;
    }

    /**
     *  Method to build request which to retrieve all subscribed data since midnight this morning
     * This request is bucketed by activity segments of at least one minute
     */

    private DataReadRequest getDailyDataWithActivitySegment(){

        // The range runs from today's local midnight (hour, minute and second cleared,
        // milliseconds kept) to the current moment.
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        long startTime = cal.getTimeInMillis();

        // Distance is aggregated only when location permission is granted, matching the
        // conditional distance subscription. Without it, buckets carry only steps and calories,
        // and the distance total stays 0.
        boolean isLocationEnabled = mProcessHelper.checkRunTimeLocationPermission();
        DataReadRequest readRequest;
        if(isLocationEnabled){
            // Each bucket covers one activity segment lasting at least one minute. For example, a
            // 10-minute walk followed by a 3-minute run gives two buckets, whose activity names
            // are filtered during processing.
            readRequest = new DataReadRequest.Builder()
                    .aggregate(DataType.TYPE_STEP_COUNT_DELTA,DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .aggregate(DataType.TYPE_DISTANCE_DELTA,DataType.AGGREGATE_DISTANCE_DELTA)
                    .aggregate(DataType.TYPE_CALORIES_EXPENDED,DataType.AGGREGATE_CALORIES_EXPENDED)
                    .bucketByActivitySegment(1, TimeUnit.MINUTES)
                    .setTimeRange(startTime,endTime,TimeUnit.MILLISECONDS)
                    .build();
        }else {
            readRequest = new DataReadRequest.Builder()
                    .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                    .bucketByActivitySegment(1, TimeUnit.MINUTES)
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build();
        }
        return readRequest;
    }
    /**
     *  Method to build request which to retrieve all subscribed data for provided date
     * This request is bucketed by activity segments of at least one minute
     */
    private DataReadRequest getDailyDataWithActivitySegment(long startTimeInMillis){

        // The window starts at local midnight of the day containing the given timestamp and ends
        // one calendar day later. For example, a 15:30 timestamp gives midnight to the next
        // midnight. Adding DAY_OF_MONTH keeps calendar days, so a daylight-saving change yields a
        // 23- or 25-hour window.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTimeInMillis);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        long startTime = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_MONTH,1);
        long endTime = cal.getTimeInMillis();

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        DebugHelper.logRequest(TAG, "getDailyDataWithActivitySegment: -------------------------------------------", true, 8);
        DebugHelper.logRequest(TAG, "getDailyDataWithActivitySegment: User Has Requested info for the following", true, 8);
        DebugHelper.logRequest(TAG, "getDailyDataWithActivitySegment: Start Date/Time " + dateFormat.format(startTime), true, 8);
        DebugHelper.logRequest(TAG, "getDailyDataWithActivitySegment: End Date/Time " + dateFormat.format(endTime), true, 8);

        DataReadRequest.Builder readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA,DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_CALORIES_EXPENDED,DataType.AGGREGATE_CALORIES_EXPENDED)
                .bucketByActivitySegment(1, TimeUnit.MINUTES)
                .setTimeRange(startTime,endTime,TimeUnit.MILLISECONDS);
        // Distance needs the location permission, as in the current day's request.
        if (mProcessHelper.checkRunTimeLocationPermission())
            readRequest.aggregate(DataType.TYPE_DISTANCE_DELTA,DataType.AGGREGATE_DISTANCE_DELTA);
        return readRequest.build();
    }

    /**
     *  When the request was bucketed by activity segments, this will contain a list of buckets,
     *  one for each response
     * This method processes step count, distance and calories expended from those buckets
     */

    private void processDailyDataWithActivitySegment(DataReadResult resultData,boolean isCurrentDay){

        // Totals are kept as floats because steps arrive as ints while distance and calories
        // arrive as floats.
        float dailyStepCountData = 0,dailyDistanceData = 0,dailyCaloireData = 0;
        ArrayList<ChartItem> hourlyStepChart = new ArrayList<>();
        // Pre-fills 24 slots for hours 0 to 23, so each hour can be indexed directly by its
        // number. Hours with no walking or running steps stay 0.
        for(int i= 0; i < 24; i++ )
            hourlyStepChart.add(i,new ChartItem(i,0));
        // "HH" yields the 24-hour hour in the default time zone, used as the chart index. For
        // example, a point starting at 14:05 adds to slot 14.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH");

        if (resultData.getBuckets().size() > 0) {
            for (Bucket bucket : resultData.getBuckets()) {
                String activityType = bucket.getActivity();
                for (DataSet dataSet : bucket.getDataSets()) {
                    for (DataPoint dp : dataSet.getDataPoints()) {
                        DataType dt = dataSet.getDataType();
                        // The field to read for each data type is looked up in
                        // FitnessConstants.supportedFieldValues, keyed by the data set's type.
                        Value myvalue = dp.getValue(FitnessConstants.supportedFieldValues.get(dt));
                        float fieldValue = 0;
                        // Only float and int32 formats are converted. Any other format leaves
                        // fieldValue at 0, so it adds nothing to the totals.
                        int fieldValueFormat = myvalue.getFormat();
                        if(fieldValueFormat == Field.FORMAT_FLOAT )
                            fieldValue = myvalue.asFloat();
                        else if( fieldValueFormat == Field.FORMAT_INT32)
                            fieldValue = myvalue.asInt();

                        // Only walking and running segments count. Steps, distance and calories in
                        // buckets with any other activity are ignored entirely, including for the
                        // hourly chart.
                        if(activityType.equals(FitnessConstants.FITNESS_ACTIVITY_TYPE_WALKING) || activityType.equals(FitnessConstants.FITNESS_ACTIVITY_TYPE_RUNNING)) {
                            if (dt.equals(DataType.TYPE_STEP_COUNT_DELTA)) {
                                dailyStepCountData = dailyStepCountData + fieldValue;

                                // Steps are binned by the data point's start time, so a point
                                // spanning two hours is counted wholly in the hour where it began.
                                int currentHour = Integer.parseInt(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
                                ChartItem currentHourSteps = hourlyStepChart.get(currentHour);
                                // The ChartItem is updated in place. The set call below stores the
                                // same reference back at the same index.
                                currentHourSteps.setChartValue(currentHourSteps.getChartValue() + fieldValue);
                                hourlyStepChart.set(currentHour, currentHourSteps);

                            } else if (dt.equals(DataType.TYPE_DISTANCE_DELTA)) {
                                dailyDistanceData = dailyDistanceData + fieldValue;

                            } else if (dt.equals(DataType.TYPE_CALORIES_EXPENDED)) {
                                dailyCaloireData = dailyCaloireData + fieldValue;

                            }
                        }
                    }
                }
            }
        }

        // The current-day path stores totals and credits in preferences, and updateCurrentDayUi
        // then reads them back. The other-day path leaves preferences untouched and broadcasts
        // formatted values directly.
        if(isCurrentDay){
            // A zero total (for example just after midnight, or an empty result) resets both the
            // stored total and the previous-count baseline. The next positive reading then adds
            // credit counted from zero.
            if(dailyStepCountData == 0){
                mPreferenceHelper.setFitnessDailyCumulativeStepCount(0);
                mPreferenceHelper.setFitnessPreviousStepCount(0);
            }else {
                mPreferenceHelper.setFitnessDailyCumulativeStepCount(dailyStepCountData);
                float previousDailyStepCount = mPreferenceHelper.getFitnessPreviousStepCount();
                float cumulativeCreditCount = mPreferenceHelper.getCreditCumulativeCount();
                float newCumulativeCreditCount;
                // Credit grows by the rise since the last reading; e.g. previous 1200, now 1500,
                // credit 50 becomes 350. If the count fell (previous 9000, now 300, as on a new
                // day), the whole new total is added: 100 becomes 400.
                if( previousDailyStepCount<= dailyStepCountData) {
                    newCumulativeCreditCount = cumulativeCreditCount + dailyStepCountData - previousDailyStepCount;
                }
                else {
                    newCumulativeCreditCount = cumulativeCreditCount + dailyStepCountData;
                }
                // The baseline is saved whether or not credits are stored, so the next reading is
                // compared against this one.
                mPreferenceHelper.setFitnessPreviousStepCount(dailyStepCountData);
                if(IS_APP_CREDIT_BASED)
                    mPreferenceHelper.setCreditCumulativeCount(newCumulativeCreditCount);
            }
            // Distance and calories are stored in both branches, including zero values.
            mPreferenceHelper.setFitnessDailyCumulativeDistance(dailyDistanceData);
            mPreferenceHelper.setFitnessDailyCumulativeCalorie(dailyCaloireData);
            updateCurrentDayUi(hourlyStepChart);
        }else {
            // Distance is converted from metres to kilometres before formatting; e.g. 4321 m
            // becomes "4.3". Steps and calories are rounded to whole numbers.
            String previousDayStepCount = stringFormater.format(dailyStepCountData);
            String previousDayDistance = distanceFormater.format(dailyDistanceData/1000);
            String previousDayCalorie = stringFormater.format(dailyCaloireData);
            // The goal is re-read so that a changed setting applies. Progress is a percentage with
            // no cap: e.g. 5000 steps against 20000 gives 25.0, and 30000 steps gives 150.0.
            USER_STEP_COUNT = Double.parseDouble(mAppSettings.getString("user_daily_goals_pref", "20000"));
            float previousDayUserProgress = (float)(dailyStepCountData/USER_STEP_COUNT) * 100;

            UiUpdateItem differentDayItem = new UiUpdateItem(previousDayStepCount,previousDayDistance,previousDayCalorie,String.valueOf(previousDayUserProgress));
            DebugHelper.logRequest(TAG, "processDailyDataWithActivitySegment: Different day info " + differentDayItem + " " + hourlyStepChart, true, 8);
            DebugHelper.logRequest(TAG, "processDailyDataWithActivitySegment: -------------------------------------------", true, 8);
            updateDifferentDayUi(differentDayItem,hourlyStepChart);
        }
    }

    /**
     * This task is scheduled to run at regular intervals
     * Requests client to fetch step count, distance and calorie data
     */
    Runnable dailyCumulativeRunnable = new Runnable() {
        @Override
        public void run() {
            // The fetch only starts an AsyncTask, and the next run is scheduled immediately
            // without waiting for that fetch to finish.
            fetchDailyCumulativeData();
            mHandler.postDelayed(this,DAILY_CUMULATIVE_FETCH_INTERVAL);
        }
    };

    /**
     * Helper method called by runnable
     * Fetches the current day fitness data
     */

    private void fetchDailyCumulativeData(){

        //runs asynchronously
        new DailyFitnessFetch().execute(IntentConstants.CURRENT_DAY_FITNESS_INFO_FETCH,"0");

    }

    private void updateCurrentDayUi(ArrayList<ChartItem> stepCountList){

        // Uses the values just stored by processDailyDataWithActivitySegment rather than the local
        // totals. Distance is converted from metres to kilometres, as on the other-day path.
        String cumulativeStepCount = stringFormater.format(mPreferenceHelper.getFitnessDailyCumulativeStepCount());
        String cumulativeDistance = distanceFormater.format(mPreferenceHelper.getFitnessDailyCumulativeDistance()/1000);
        String cumulativeCalorie = stringFormater.format(mPreferenceHelper.getFitnessDailyCumulativeCalorie());
        float userProgress = calculateUserProgress();
        UiUpdateItem currentDayItem = new UiUpdateItem(cumulativeStepCount,cumulativeDistance,cumulativeCalorie,String.valueOf(userProgress));

        Intent currentDayUIUpdateIntent = new Intent(IntentConstants.CURRENT_DAY_MAIN_SCREEN_UPDATE_INTENT);
        // setPackage limits delivery to receivers inside this app. Both the summary item and the
        // 24-entry hourly chart travel as extras.
        currentDayUIUpdateIntent.setPackage(getPackageName());
        currentDayUIUpdateIntent.putExtra(IntentConstants.CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA,currentDayItem);
        currentDayUIUpdateIntent.putParcelableArrayListExtra(IntentConstants.CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA,stepCountList);
        sendBroadcast(currentDayUIUpdateIntent);
    }

    private void updateDifferentDayUi(UiUpdateItem differentDayItem,ArrayList<ChartItem> stepCountList){

        // Carries the already formatted other-day item and chart. This broadcast uses separate
        // action and extra keys, so the screen can tell it apart from the periodic current-day
        // updates.
        Intent differentDayUIUpdateIntent = new Intent(IntentConstants.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_INTENT);
        differentDayUIUpdateIntent.setPackage(getPackageName());
        differentDayUIUpdateIntent.putExtra(IntentConstants.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA,differentDayItem);
        differentDayUIUpdateIntent.putParcelableArrayListExtra(IntentConstants.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA,stepCountList);
        sendBroadcast(differentDayUIUpdateIntent);

    }

    private float calculateUserProgress() {
        // Returns the stored step total as a percentage of the freshly read goal; e.g. 15000 steps
        // with a goal of 20000 gives 75.0.
        USER_STEP_COUNT = Double.parseDouble(mAppSettings.getString("user_daily_goals_pref", "20000"));
        float dailyStepCount = mPreferenceHelper.getFitnessDailyCumulativeStepCount();
        return (float)(dailyStepCount/USER_STEP_COUNT) * 100;
    }

    private float calculateCreditAvailable(){
        // Available credit is earned credit minus recorded usage; e.g. 800 earned and 300 used
        // gives 500.
        float cumulativeCreditCount = mPreferenceHelper.getCreditCumulativeCount();
        float cummulativeCreditUsage = mPreferenceHelper.getCreditCumulativeUsageCount();
        return cumulativeCreditCount- cummulativeCreditUsage;
    }
    /** Method to call Asynctask
     * If height or weight is not yet marked as stored in the cloud,
     * it calls the Asynctask to check the stored height and weight data
     */
    private void checkUserInfoStatus() {

        // These flags are written by FetchUserInfo. False means no value was found at the last
        // check, or no check has completed yet.
        boolean isHeightUpdated = mPreferenceHelper.getIsUserHeightInfoUpdated();
        boolean isWeightUpdated = mPreferenceHelper.getIsUserWeightInfoUpdated();

        // Height and weight are checked by separate tasks, so either one can be queried alone.
        if(!isHeightUpdated) {
            DebugHelper.logRequest(TAG, "checkUserInfoStatus: Fetching User Height info", true, 8);
            //Check stored height
            new FetchUserInfo().execute(FitnessConstants.USER_INFO_HEIGHT);
        }
        if(!isWeightUpdated) {
            DebugHelper.logRequest(TAG, "checkUserInfoStatus: Fetching User Weight info", true, 8);
            //Check stored weight
            new FetchUserInfo().execute(FitnessConstants.USER_INFO_WEIGHT);
        }
    }

    /**
     * Helper task for Height and weight
     * Checks whether height or weight data is stored in the google history client
     * and saves the result in the shared preferences
     * Takes string as input to understand whether it is for height or Weight fetch
     */

    private class FetchUserInfo extends AsyncTask<String,Void,Void>{
        @Override
        protected Void doInBackground(String... params) {
            // The parameter selects height or weight. Any other value matches no case, so nothing
            // is read or stored.
            String fetchType = params[0];
            DataReadRequest readRequest;
            switch (fetchType){

                case FitnessConstants.USER_INFO_HEIGHT:
                    readRequest = createUserInfoDataRequest(DataType.TYPE_HEIGHT);
                    // await blocks the worker thread for up to one minute, which is why this read
                    // runs in an AsyncTask and not on the main thread.
                    DataReadResult heightFetchResult = Fitness.HistoryApi.readData(mClient,readRequest).await(1, TimeUnit.MINUTES);
                    boolean isHeightInfoUpdated  = isUserInfoUpdated(heightFetchResult);
                    DebugHelper.logRequest(TAG, "doInBackground: User Height Info is Updated ? " + isHeightInfoUpdated, true, 8);
                    // Storing false here means checkUserInfoStatus queries the history again on
                    // the next connection.
                    mPreferenceHelper.setIsUserHeightInfoUpdated(isHeightInfoUpdated);
                    break;
                case FitnessConstants.USER_INFO_WEIGHT:
                    readRequest = createUserInfoDataRequest(DataType.TYPE_WEIGHT);
                    DataReadResult weightFetchResult = Fitness.HistoryApi.readData(mClient,readRequest).await(1, TimeUnit.MINUTES);
                    boolean isWeightInfoUpdated  = isUserInfoUpdated(weightFetchResult);
                    DebugHelper.logRequest(TAG, "doInBackground: User Weight Info is Updated ? " + isWeightInfoUpdated, true, 8);
                    mPreferenceHelper.setIsUserWeightInfoUpdated(isWeightInfoUpdated);
                    break;

            }

            return null;
        }


    }

    /**Helper task for Height and weight
     * Inserts the height or weight from the app settings into the google history client
     * and on success requests a fetch of the stored info
     */
    private class UpdateUserInfo extends AsyncTask<String,Void,Void>{
        @Override
        protected Void doInBackground(String... params) {

            // The parameter is the setting name carried by FITNESS_SETTINGS_UPDATE_INTENT. If it
            // matches neither case, dataSet and infoToBeUpdated stay null when the insert runs.
            String updateType = params[0];
            String infoToBeUpdated = null;
            DataSet dataSet = null;

            switch (updateType){

                case FitnessConstants.FITNESS_SETTINGS_UPDATE_EXTRA_HEIGHT:
                    // The setting value is divided by 100 before insertion; e.g. the default
                    // "175.26" becomes 1.7526. A non-numeric setting throws NumberFormatException
                    // on this worker thread.
                    float userHeight = Float.parseFloat(mAppSettings.getString("user_height_pref","175.26"))/100;
                    DebugHelper.logRequest(TAG, "doInBackground: User Selected height is " + userHeight, true, 8);
                    infoToBeUpdated = FitnessConstants.USER_INFO_HEIGHT;
                    dataSet = createDataForRequest(DataType.TYPE_HEIGHT,userHeight);

                    break;

                case FitnessConstants.FITNESS_SETTINGS_UPDATE_EXTRA_WEIGHT:
                    // Weight is inserted as stored, with no conversion; e.g. the default "60"
                    // becomes 60.0.
                    float userWeight = Float.parseFloat(mAppSettings.getString("user_weight_pref","60"));
                    DebugHelper.logRequest(TAG, "doInBackground: User Selected Weight is " + userWeight, true, 8);
                    infoToBeUpdated = FitnessConstants.USER_INFO_WEIGHT;
                    dataSet = createDataForRequest(DataType.TYPE_WEIGHT,userWeight);
                    break;

            }

            // Insert the data through the History API and wait for the result, with a timeout.

            com.google.android.gms.common.api.Status insertStatus = Fitness.HistoryApi.insertData(mClient,dataSet).await(1, TimeUnit.MINUTES);

            // After a successful insert, the stored flag is refreshed rather than set directly.
            // The broadcast below reaches this service's own receiver, which starts a
            // FetchUserInfo for the same type.
            if (insertStatus.isSuccess()) {
                DebugHelper.logRequest(TAG, "doInBackground: User info update successful " + infoToBeUpdated, true, 8);
                DebugHelper.logRequest(TAG, "doInBackground: Fetching and Updating Shared Preference for " + infoToBeUpdated, true, 8);
                Intent infoFetch = new Intent(IntentConstants.USER_INFO_FETCH_INTENT);
                infoFetch.setPackage(getPackageName());
                infoFetch.putExtra(IntentConstants.USER_INFO_FETCH_TYPE_EXTRA,infoToBeUpdated);
                sendBroadcast(infoFetch);
            }
            return null;
        }
    }

    private class DailyFitnessFetch extends AsyncTask<String,Void,Void>{
        @Override
        protected Void doInBackground(String... params) {

            // The first parameter selects the request. The second is a millisecond timestamp
            // string; current-day fetches pass "0", which is parsed but not used. A null or
            // non-numeric value makes parseLong throw before either request is built.
            String fetchType = params[0];

            //second parameter is the requested start time
            long startTimeInMillis = Long.parseLong(params[1]);

            DataReadRequest readRequest;
            switch (fetchType){

                case IntentConstants.CURRENT_DAY_FITNESS_INFO_FETCH:
                    // The current-day request is rebuilt on every run, so its range always ends at
                    // the moment of the fetch.
                    readRequest = getDailyDataWithActivitySegment();
                    DataReadResult currentDayResult = Fitness.HistoryApi.readData(mClient, readRequest).await(1, TimeUnit.MINUTES);
                    // Processing, preference writes and the UI broadcast all happen on this
                    // background thread.
                    processDailyDataWithActivitySegment(currentDayResult,true);
                    break;

                    case IntentConstants.DIFFERENT_DAY_FITNESS_INFO_FETCH:
                        readRequest = getDailyDataWithActivitySegment(startTimeInMillis);
                        DataReadResult differentDayResult = Fitness.HistoryApi.readData(mClient, readRequest).await(1, TimeUnit.MINUTES);
                        processDailyDataWithActivitySegment(differentDayResult,false);
                        break;
            }

            return null;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The periodic task, the receiver and the connection are torn down here. AsyncTasks that
        // are already running are not cancelled.
        mHandler.removeCallbacks(dailyCumulativeRunnable);
        unregisterReceiver(mFitnessControlReciver);
        mClient.disconnect();
    }

    // INTENT Receiver
    private BroadcastReceiver mFitnessControlReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The IntentFilter registered in onCreate limits delivery to these four actions. Each
            // action starts one background task.
            String receivedAction = intent.getAction();
            String infoType;
            if(receivedAction.equals(IntentConstants.CURRENT_DAY_FITNESS_INFO_FETCH))
            {
                DebugHelper.logRequest(TAG,"onReceive: User has requested current day fitness info",true,8);
                // Lets the UI force an immediate current-day refresh between periodic runs, using
                // the same task and "0" placeholder as the periodic fetch.
                new DailyFitnessFetch().execute(IntentConstants.CURRENT_DAY_FITNESS_INFO_FETCH,"0");

            }else if(receivedAction.equals(IntentConstants.DIFFERENT_DAY_FITNESS_INFO_FETCH)){

                DebugHelper.logRequest(TAG,"onReceive: User has requested different day fitness info ",true,8);
                // The start time must arrive as a string of milliseconds, because
                // DailyFitnessFetch parses it with Long.parseLong.
                String startTimeMillis = intent.getStringExtra(IntentConstants.DIFFERENT_DAY_FITNESS_INFO_START_TIME_EXTRA);
                new DailyFitnessFetch().execute(IntentConstants.DIFFERENT_DAY_FITNESS_INFO_FETCH,startTimeMillis);


            }else if(receivedAction.equals(IntentConstants.FITNESS_SETTINGS_UPDATE_INTENT)){

                // The extra names the setting that changed. It must equal one of UpdateUserInfo's
                // case values for anything to be inserted.
                infoType = intent.getStringExtra(IntentConstants.FITNESS_SETTINGS_UPDATE_INTENT_EXTRA);
                DebugHelper.logRequest(TAG,"onReceive: User has updated " + infoType + " info",true,8);
                new UpdateUserInfo().execute(infoType);

            }else if(receivedAction.equals(IntentConstants.USER_INFO_FETCH_INTENT)){
                // Sent by UpdateUserInfo after a successful insert. Re-checking the history makes
                // the stored height or weight flag reflect the newly inserted value.
                infoType = intent.getStringExtra(IntentConstants.USER_INFO_FETCH_TYPE_EXTRA);
                new FetchUserInfo().execute(infoType);
            }
        }
    };
}
