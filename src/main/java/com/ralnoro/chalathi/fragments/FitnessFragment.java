/*
 * Shows one day of fitness data: steps against a goal, calories, distance, a progress arc and a
 * step bar chart, with arrows to move between days. Data arrives only by broadcast. onResume
 * registers mFitnessReceiver and broadcasts a current-day fetch, and each arrow tap broadcasts a
 * different-day fetch carrying the chosen day's time. Replies pass through processFitnessInfo,
 * updateFitnessInfo and updateFitnessBarChart. CURRENT_TIME_IN_MILLIS, UI_TIME_IN_MILLS and
 * CURRENT_UI_DISPLAY_STATE are shared across these methods and decide whether current-day replies
 * are drawn. Every view field is bound in onActivityCreated, before the init methods size and
 * style them.
 */
package com.ralnoro.chalathi.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.helpers.FitnessConstants;
import com.ralnoro.chalathi.helpers.IntentConstants;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.helpers.ProcessHelper;
import com.ralnoro.chalathi.services.FitnessControlService;
import com.ralnoro.chalathi.settings.SettingsActivity;
import com.ralnoro.chalathi.util.ChartItem;
import com.ralnoro.chalathi.util.UiUpdateItem;
import com.sasnee.scribo.DebugHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as its own click listener, but only for the previous-day and next-day arrows; the calorie
 * and distance rows get anonymous listeners in initWarningLayout.
 */
public class FitnessFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "FitnessFragment";
    /**
     * Identifier handed to MaterialShowcaseSequence; the library keys its record of the sequence
     * on it, so changing it makes it count as a different sequence.
     */
    private static final String SHOWCASE_ID = "FITNESS SHOWCASE";
    /**
     * Gates the DebugHelper call in requestUiUpdate; being a compile-time constant, setting it
     * false drops that call entirely.
     */
    private static final boolean showADBLogs = true;

    private LinearLayout mCaloireLinearParent, mDistanceLinearParent, mCreditLinearParent;
    private DecoView mFitnessProgressArc;
    private Handler mFitnessHandler;
    private TextView mCurrentStepCountText, mDailyStepGoal, mCurrentCalorieCountText, mCurrentDistanceText, mCurrentCreditCountText, mCurrentFitnessProgressText, mCurrentDateText;
    private ImageView mStepCountIcn, mCalorieCountIcn, mDistanceIcn, mCreditCountIcn, mDistanceWarningIcn, mCalorieWarningIcn, mPreviousDayIcon, mNextDayIcon;
    private View mCreditLineView;
    private BarChart mFitnessBarChart;
    private SharedPreferences mAppSettings;
    private PreferenceHelper mPreferenceHelper;
    private ProcessHelper mProcessHelper;
    private Context mContext;
    /**
     * Filled in onActivityCreated from the default display; every pixel size here, including those
     * in the location dialog, derives from its widthPixels.
     */
    private DisplayMetrics mScreen = new DisplayMetrics();
    private int mChartDisplayHeight, mDecoViewDisplayHeight;
    /**
     * Divisors of the screen width. On a 1080 px wide screen the chart is 1080/1.5 = 720 px tall,
     * the arc 1080/3 = 360 px tall, and the arc tube 1080/50 = 21.6 px wide.
     */
    private final double CHART_DISPLAY_WIDTH = 1.5, DECO_VIEW_DISPLAY_WIDTH = 3.0, DECO_VIEW_TUBE_WIDTH = 50; private float mDecoViewTubeWidth;
    /**
     * Indexes returned by DecoView.addSeries; only foregroundSeriesIndex is read again, to aim
     * progress events at the moving arc.
     */
    private int foregroundSeriesIndex, backgroundSeriesIndex;
    /**
     * CURRENT_TIME_IN_MILLIS is the moment initDateView last ran, standing for today;
     * UI_TIME_IN_MILLS is the day on screen and moves one day per arrow tap.
     */
    private long CURRENT_TIME_IN_MILLIS, UI_TIME_IN_MILLS;
    /**
     * The two UI_STATE values are plain instance fields used as constants; the receiver compares
     * CURRENT_UI_DISPLAY_STATE against UI_STATE_SAME_DAY.
     */
    private int CURRENT_UI_DISPLAY_STATE, UI_STATE_SAME_DAY = 1, UI_STATE_DIFFERENT_DAY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fitness, container, false);
    }


    /**
     * Order matters here: mScreen must hold the display metrics before initDisplayConstants
     * divides its width, and mAppSettings must exist before setUserDailyStepGoal reads from it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        mProcessHelper = new ProcessHelper(mContext);
        mPreferenceHelper = new PreferenceHelper(mContext);
        mFitnessHandler = new Handler();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mScreen);
        mAppSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Views are looked up through the activity rather than the fragment's own root, so these
        // ids must be unique across the activity's whole view hierarchy.
        mFitnessBarChart = (BarChart) getActivity().findViewById(R.id.fitnessBarChart);
        mFitnessProgressArc = (DecoView) getActivity().findViewById(R.id.fitnessProgressArc);
        mCurrentFitnessProgressText = (TextView) getActivity().findViewById(R.id.fitnessCurrentProgressText);
        mCurrentStepCountText = (TextView) getActivity().findViewById(R.id.currentStepCountText);
        mDailyStepGoal = (TextView) getActivity().findViewById(R.id.dailyStepCountGoalText);
        mCurrentCalorieCountText = (TextView) getActivity().findViewById(R.id.currentCalorieCountText);
        mCurrentDistanceText = (TextView) getActivity().findViewById(R.id.currentDistanceText);
        mCurrentCreditCountText = (TextView) getActivity().findViewById(R.id.currentCreditText);
        mStepCountIcn = (ImageView) getActivity().findViewById(R.id.stepCountIcn);
        mCalorieCountIcn = (ImageView) getActivity().findViewById(R.id.calorieCountIcn);
        mDistanceIcn = (ImageView) getActivity().findViewById(R.id.distanceIcn);
        mCreditCountIcn = (ImageView) getActivity().findViewById(R.id.creditCountIcn);
        mCalorieWarningIcn = (ImageView) getActivity().findViewById(R.id.caloireWarning);
        mDistanceWarningIcn = (ImageView) getActivity().findViewById(R.id.distanceWarning);
        mCurrentDateText = (TextView) getActivity().findViewById(R.id.currentDateText);
        mPreviousDayIcon = (ImageView) getActivity().findViewById(R.id.previousDaySelect_icn);
        mNextDayIcon = (ImageView) getActivity().findViewById(R.id.nextDaySelect_icn);
        mCreditLineView = getActivity().findViewById(R.id.creditLineView);
        mCreditLinearParent = (LinearLayout) getActivity().findViewById(R.id.creditLinearLayout);
        mDistanceLinearParent = (LinearLayout) getActivity().findViewById(R.id.distanceLinearLayout);
        mCaloireLinearParent = (LinearLayout) getActivity().findViewById(R.id.calorieLinearLayout);

        // Set User daily step count goals
        setUserDailyStepGoal();

        // Init UI constants
        initDisplayConstants();

        // Init fitness arc
        initFitnessArc();

        // Init Bar chart ui and style
        initFitnessBarChart();

        // Init Date View
        initDateView();

        // Update Credit Based View
        initCreditView();

        // Call warning layout
        initWarningLayout();
  }

    /**
     * The goal is kept as a String preference and shown as is, never parsed; "20000" is used when
     * the key is absent.
     */
    private void setUserDailyStepGoal(){
        String userDailyStepGoal = mAppSettings.getString("user_daily_goals_pref", "20000");
        mDailyStepGoal.setText(userDailyStepGoal);
    }

    /**
     * Every size is a fraction of the screen width, so the layout scales with the device. On 1080
     * px: the total step text is 81 px, other text 48.6 px, the step icon 118 px, the small icons
     * 67 px (67.5 truncated), and the warnings 54 px.
     */
    private void initDisplayConstants() {
        int displayWidth = mScreen.widthPixels;
        int displayHeight = mScreen.heightPixels;

        // Integer casts truncate, so sizes round down to whole pixels.
        mChartDisplayHeight = (int) (displayWidth/CHART_DISPLAY_WIDTH);
        mDecoViewDisplayHeight = (int) (displayWidth/DECO_VIEW_DISPLAY_WIDTH);
        mDecoViewTubeWidth = (float) (displayWidth /DECO_VIEW_TUBE_WIDTH);
        float stepCountTotalTextSize = (float) (displayWidth * 0.075);
        float stepCountTextSize = (float) (displayWidth * 0.045);
        int stepCountIconSize = (int) (displayWidth * 0.11);
        int carlorieIcnSize = (int) (displayWidth * 0.0625);
        int warningIcnSize = (int) (displayWidth * 0.05);

        // COMPLEX_UNIT_PX makes these raw pixels, so the user's font-scale setting does not
        // enlarge them.
        mCurrentStepCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stepCountTotalTextSize);
        mDailyStepGoal.setTextSize(TypedValue.COMPLEX_UNIT_PX, stepCountTextSize);
        mCurrentCalorieCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stepCountTextSize);
        mCurrentDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stepCountTextSize);
        mCurrentFitnessProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stepCountTextSize);
        mCurrentDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stepCountTextSize);

        // The existing LayoutParams objects are edited in place rather than replaced.
        mStepCountIcn.getLayoutParams().width = stepCountIconSize;
        mStepCountIcn.getLayoutParams().height = stepCountIconSize ;

        mCalorieCountIcn.getLayoutParams().width = carlorieIcnSize;
        mCalorieCountIcn.getLayoutParams().height = carlorieIcnSize;

        mDistanceIcn.getLayoutParams().width = carlorieIcnSize;
        mDistanceIcn.getLayoutParams().height = carlorieIcnSize;

        mPreviousDayIcon.getLayoutParams().height = carlorieIcnSize;
        mPreviousDayIcon.getLayoutParams().width = carlorieIcnSize;

        mNextDayIcon.getLayoutParams().height = carlorieIcnSize;
        mNextDayIcon.getLayoutParams().width = carlorieIcnSize;

        mDistanceWarningIcn.getLayoutParams().height = warningIcnSize;
        mDistanceWarningIcn.getLayoutParams().width = warningIcnSize;

        mCalorieWarningIcn.getLayoutParams().width = warningIcnSize;
        mCalorieWarningIcn.getLayoutParams().height = warningIcnSize;
    }

    /**
     * Stacks two series on one DecoView: a full grey ring as the track, and a foreground arc that
     * starts empty and is moved by updateFitnessProgress.
     */
    private void initFitnessArc() {
        mFitnessProgressArc.getLayoutParams().height = mDecoViewDisplayHeight;

        // setRange takes min, max and initial value, so the track starts full at 100 of 100.
        SeriesItem backGroundArc = new SeriesItem.Builder(getResources().getColor(R.color.background_arc))
                .setRange(0, 100, 100)
                .setLineWidth(mDecoViewTubeWidth)
                .build();

        backgroundSeriesIndex = mFitnessProgressArc.addSeries(backGroundArc);

        // Starts at 0 of 100 and hidden; setShowPointWhenEmpty lets a zero value draw as a dot
        // instead of nothing.
        SeriesItem foregroundArc = new SeriesItem.Builder(Color.parseColor("#FF999999"))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setLineWidth(mDecoViewTubeWidth)
                .setCapRounded(true)
                .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, Color.parseColor("#22000000"), 0.3f))
                .setShowPointWhenEmpty(true)
                .build();

        foregroundSeriesIndex = mFitnessProgressArc.addSeries(foregroundArc);
    }

    /**
     * Shows only the left Y axis and a bottom X axis, in white, with the legend on, so the "Step
     * Count" label from updateFitnessBarChart appears.
     */
    private void initFitnessBarChart() {
        mFitnessBarChart.getLayoutParams().height = mChartDisplayHeight;
        mFitnessBarChart.getAxisLeft().setEnabled(true);
        mFitnessBarChart.getAxisRight().setEnabled(false);
        mFitnessBarChart.getXAxis().setEnabled(true);
        mFitnessBarChart.getXAxis().setDrawLabels(true);
        mFitnessBarChart.getDescription().setEnabled(false);
        mFitnessBarChart.getAxisLeft().setDrawGridLines(false);
        mFitnessBarChart.getLegend().setEnabled(true);
        mFitnessBarChart.getLegend().setTextColor(getResources().getColor(R.color.white));
        mFitnessBarChart.getXAxis().setAxisLineColor(Color.WHITE);
        mFitnessBarChart.getAxisLeft().setAxisLineColor(Color.WHITE);

        // Init Xaxis style
        XAxis xAxis = mFitnessBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);

        // Init Y axis style
        YAxis yAxis = mFitnessBarChart.getAxisLeft();
        yAxis.setDrawGridLines(true);
        yAxis.setTextColor(Color.WHITE);
    }

    /**
     * Resets both times to now, so the screen returns to today whichever day was being browsed. It
     * runs from onActivityCreated and again from every onResume.
     */
    private void initDateView() {
        Calendar c = Calendar.getInstance();

        // "MMM dd" uses the default locale, so month names follow the device language.
        SimpleDateFormat df = new SimpleDateFormat("MMM dd");
        String formattedDate = df.format(c.getTime());
        CURRENT_TIME_IN_MILLIS = c.getTimeInMillis();
        UI_TIME_IN_MILLS = c.getTimeInMillis();
        mCurrentDateText.setText(formattedDate);
        // setOnClickListener makes a view clickable again, so updateArrowVisibility must run after
        // this to disable the next arrow on today.
        mPreviousDayIcon.setOnClickListener(this);
        mNextDayIcon.setOnClickListener(this);

        CURRENT_UI_DISPLAY_STATE = UI_STATE_SAME_DAY;

        updateArrowVisibility();
    }

    /**
     * Lets the user move forward only up to today. When the shown day equals the current day, the
     * next arrow is faded to 20% and made unclickable, and the state is marked same-day. The
     * previous arrow is never disabled.
     */
    private void updateArrowVisibility(){
        if(compareTime(CURRENT_TIME_IN_MILLIS, UI_TIME_IN_MILLS)){
            mNextDayIcon.setAlpha(0.2f);
            mNextDayIcon.setClickable(false);
            CURRENT_UI_DISPLAY_STATE = UI_STATE_SAME_DAY;
        } else{
            mNextDayIcon.setAlpha(1.0f);
            mNextDayIcon.setClickable(true);
            CURRENT_UI_DISPLAY_STATE = UI_STATE_DIFFERENT_DAY;

        }
    }

    /**
     * Compares calendar days, not instants, by formatting both as yyyyMMdd in the default time
     * zone. For example, 23:59 on one day and 00:01 the next give different strings, so the result
     * is false even though only two minutes apart.
     */
    private boolean compareTime(long currentTimeInMillis, long uiTimeInMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(currentTimeInMillis);
        Calendar storedTime = Calendar.getInstance();
        storedTime.setTimeInMillis(uiTimeInMillis);

        return dateFormat.format(currentTime.getTime()).equals(dateFormat.format(storedTime.getTime()));
    }

    /**
     * The flag is fixed at false, so the credit row and its divider are always GONE.
     */
    private void initCreditView() {
        boolean showCreditCountUi = false;
        mCreditLineView.setVisibility(showCreditCountUi ? View.VISIBLE : View.GONE);
        mCreditLinearParent.setVisibility(showCreditCountUi ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.previousDaySelect_icn: updateUiTime(true); break;
            case R.id.nextDaySelect_icn: updateUiTime(false); break;
        }
    }
    /**
     * Shifts the shown day by one. Calendar.add handles month and year rollover, so going back
     * from Mar 01 gives the last day of February. The broadcast carries the shifted instant,
     * keeping the time of day, not midnight, as a decimal string of millis.
     */
    private void updateUiTime(boolean backTrack){
        int updateCount = backTrack ? -1 : 1;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(UI_TIME_IN_MILLS);
        c.add(Calendar.DATE, updateCount);

        SimpleDateFormat df = new SimpleDateFormat("MMM dd");
        String formattedDate = df.format(c.getTime());
        UI_TIME_IN_MILLS = c.getTimeInMillis();
        mCurrentDateText.setText(formattedDate);

        String startTime = String.valueOf(UI_TIME_IN_MILLS);
        // This is always a different-day fetch, even when the next arrow brings the screen back to
        // today; updateArrowVisibility then marks the state same-day again.
        Intent fetchNewDataIntent = new Intent(IntentConstants.DIFFERENT_DAY_FITNESS_INFO_FETCH);
        fetchNewDataIntent.putExtra(IntentConstants.DIFFERENT_DAY_FITNESS_INFO_START_TIME_EXTRA, startTime);
        getActivity().sendBroadcast(fetchNewDataIntent);

        // Must follow the UI_TIME_IN_MILLS update so the arrow and state reflect the new day.
        updateArrowVisibility();
    }

    /**
     * Makes the calorie and distance rows tappable. Each opens a dialog only when its data is
     * unavailable, and does nothing otherwise.
     */
    private void initWarningLayout() {
        mCaloireLinearParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isUserHeightUpdated = mPreferenceHelper.getIsUserHeightInfoUpdated();
                boolean isUserWeightUpdate = mPreferenceHelper.getIsUserWeightInfoUpdated();

                // Calories need both height and weight, so either one missing triggers the prompt
                // to open settings.
                if(!isUserWeightUpdate || !isUserHeightUpdated){
                    MaterialDialog userInfoWarningDialog = new MaterialDialog.Builder(mContext)
                            .title(R.string.title_update_info)
                            .content(R.string.msg_update_height_weight)
                            .positiveText(R.string.action_go_to_settings)
                            .negativeText(R.string.action_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    startSettingsPage();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).build();

                    userInfoWarningDialog.show();
                }
            }
        });

        mDistanceLinearParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The distance row's dialog appears only while the location permission is not
                // granted.
                if(!mProcessHelper.checkRunTimeLocationPermission()){
                    MaterialDialog locationJustificationDialog = new MaterialDialog.Builder(mContext)
                            .title(R.string.title_permission)
                            .customView(R.layout.location_justification_dialog, false)
                            .positiveText(R.string.action_i_agree)
                            .negativeText(R.string.action_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    ((NewMainActivity)getActivity()).checkForMarshmallowPermissions();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).build();

                    // Sizes the dialog's custom view the same way as the main screen. On 1080 px
                    // the three texts are 37.8 px and the icon 64 px.
                    int displayWidth = mScreen.widthPixels;

                    // These lookups work before show() because the dialog's custom view is
                    // inflated when build() runs.
                    TextView permissionTitleText = (TextView) locationJustificationDialog.findViewById(R.id.permissionTitleText);
                    TextView permissionJustificationText = (TextView) locationJustificationDialog.findViewById(R.id.permissionJustificationText);
                    TextView persmissionName = (TextView) locationJustificationDialog.findViewById(R.id.permissionName);
                    ImageView permissionIcon = (ImageView) locationJustificationDialog.findViewById(R.id.permissionLocationIcon);


                    float permissionTitleTexSize = (float) (displayWidth * 0.035);
                    float permissionJustificationTexSize = (float) (displayWidth * 0.035);
                    float persmissionNameTextSize = (float) (displayWidth * 0.035);
                    int persmissionIconSize = (int) (displayWidth * 0.06);


                    permissionTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, permissionTitleTexSize);
                    permissionJustificationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, permissionJustificationTexSize);
                    persmissionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, persmissionNameTextSize);
                    permissionIcon.getLayoutParams().height = persmissionIconSize;
                    permissionIcon.getLayoutParams().width = persmissionIconSize;

                    locationJustificationDialog.show();
                }
            }
        });
    }

    private void startSettingsPage(){
        Intent intent = new Intent(mContext, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * The receiver is registered before requestUiUpdate broadcasts, so the reply has a listener;
     * onPause balances it. sendBroadcast is asynchronous, so the reply arrives after initDateView
     * has already reset the state to same-day, and the current-day data is therefore drawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentConstants.CURRENT_DAY_MAIN_SCREEN_UPDATE_INTENT);
        intentFilter.addAction(IntentConstants.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_INTENT);
        intentFilter.addAction(NewMainActivity.FITNESS_SHOWCASE_DISPLAY_INTENT);
        getActivity().registerReceiver(mFitnessReceiver, intentFilter);

        requestUiUpdate();
        checkUserInfoStatus();
        initDateView();

    }

    private void requestUiUpdate() {
        if(showADBLogs) DebugHelper.logRequest(TAG, "requestUiUpdate: Requesting Ui Updates", true, 8);
        Intent requestIntent = new Intent(IntentConstants.CURRENT_DAY_FITNESS_INFO_FETCH);
        getActivity().sendBroadcast(requestIntent);
    }

    /**
     * Adapts a UiUpdateItem to updateFitnessInfo. Credits are always passed empty, so the credit
     * text is never touched. Float.parseFloat throws NumberFormatException on a non-numeric
     * progress string.
     */
    private void processFitnessInfo(UiUpdateItem uiUpdateItem) {
        String stepCount = uiUpdateItem.getDailyStepCount();
        String calorieCount = uiUpdateItem.getDailyCalorieCount();
        String distance = uiUpdateItem.getDailyDistanceCount();
        String credits = "";
        float progress = Float.parseFloat(uiUpdateItem.getDailyProgressCount());

        updateFitnessInfo(stepCount, calorieCount, distance, credits, progress);
    }

    /**
     * Re-reads the goal preference on each update so a change made in settings shows without
     * recreating the view. It appends units to the values, then dims rows whose source data is
     * unavailable.
     */
    private void updateFitnessInfo(String currentStepCount, String currentCalorieCount, String currentDistance, String currentCreditLeft, float currentProgress) {
        IconicsDrawable warningDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_exclamation_circle).color(Color.parseColor("#FF4081")).sizeDp(20);
        String userDailyStepGoal = mAppSettings.getString("user_daily_goals_pref", "20000");

        mDailyStepGoal.setText(userDailyStepGoal);
        mCurrentCalorieCountText.setText(currentCalorieCount+" Cal");
        mCurrentDistanceText.setText(currentDistance+" Kms");
        mCurrentStepCountText.setText(currentStepCount+" / ");
        updateFitnessProgress(currentProgress);

        if(!currentCreditLeft.isEmpty()) mCurrentCreditCountText.setText(currentCreditLeft);

        //Update distance based on user location permissions
        if(mProcessHelper.checkRunTimeLocationPermission()){
            mDistanceWarningIcn.setVisibility(View.GONE);
            mDistanceIcn.setAlpha(1.0f);
            mCurrentDistanceText.setAlpha(1.0f);
        } else {
            mDistanceWarningIcn.setVisibility(View.VISIBLE);
            mDistanceWarningIcn.setImageDrawable(warningDrawable);
            mDistanceIcn.setAlpha(0.3f);
            mCurrentDistanceText.setAlpha(0.3f);
        }

        //Setting Ui based on user data avaiable or not
        boolean isUserHeightUpdated = mPreferenceHelper.getIsUserHeightInfoUpdated();
        boolean isUserWeightUpdate = mPreferenceHelper.getIsUserWeightInfoUpdated();
        // Calories need both height and weight; if either is missing, the row is dimmed and warned
        // like distance.
        if(isUserHeightUpdated && isUserWeightUpdate){
            mCalorieCountIcn.setAlpha(1.0f);
            mCurrentCalorieCountText.setAlpha(1.0f);
            mCalorieWarningIcn.setVisibility(View.GONE);
        } else {
            mCalorieCountIcn.setAlpha(0.3f);
            mCurrentCalorieCountText.setAlpha(0.3f);
            mCalorieWarningIcn.setVisibility(View.VISIBLE);
            mCalorieWarningIcn.setImageDrawable(warningDrawable);
        }
    }

    /**
     * Animates the foreground arc to currentProgress, on the 0 to 100 scale set in initFitnessArc,
     * after a 100 ms delay and recolored white. The label uses the formatter shared from
     * FitnessControlService, followed by " %".
     */
    private void updateFitnessProgress(float currentProgress){
        mFitnessProgressArc.addEvent(new DecoEvent.Builder(currentProgress)
                .setIndex(foregroundSeriesIndex)
                .setDelay(100)
                .setColor(getResources().getColor(R.color.white))
                .build());
        String progressValue = FitnessControlService.stringFormater.format(currentProgress);
        String userProgress = progressValue+" %";
        mCurrentFitnessProgressText.setText(userProgress);
    }

    /**
     * Each ChartItem becomes one bar, with the key on x and the value on y. A bar width of 0.9
     * x-units leaves a small gap when keys are one apart. Value labels are off, and invalidate
     * forces a redraw with the new data.
     */
    private void updateFitnessBarChart(ArrayList<ChartItem> fitnessChart){
        ArrayList<BarEntry> barChartList = new ArrayList<>();
        for (ChartItem chartItem : fitnessChart){
            barChartList.add(new BarEntry(chartItem.getChartKey(), chartItem.getChartValue()));
        }

        BarDataSet barDataSet = new BarDataSet(barChartList, "Step Count");
        barDataSet.setColor(getResources().getColor(R.color.white));
        barDataSet.setValueTextColor(getResources().getColor(R.color.white));
        barDataSet.setDrawValues(false);

        BarData data = new BarData(barDataSet);
        data.setValueTextSize(10f);
        data.setBarWidth(0.9f);
        mFitnessBarChart.setData(data);

        mFitnessBarChart.invalidate();
    }

    /**
     * Runs a one-item walkthrough pointing at the daily goal text. Dismissing item 0 broadcasts
     * GOOGLE_CLIENT_BUILD_INTENT, so that broadcast waits until the user has acknowledged the
     * goal.
     */
    public void presentFitnessShowcaseSequence(){
        ShowcaseConfig config = new ShowcaseConfig();
        // Waits 500 ms before each showcase item appears.
        config.setDelay(500);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);

        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(final MaterialShowcaseView materialShowcaseView, final int i) {
                Log.i(TAG, "onDismiss: Dismissed Item is "+i);

                switch (i){
                    case 0: Log.i(TAG, "onDismiss: Sending Intent to build google client");
                        Intent googleIntent = new Intent(NewMainActivity.GOOGLE_CLIENT_BUILD_INTENT);
                        getActivity().sendBroadcast(googleIntent);
                        break;
                }
            }
        });

        sequence.setConfig(config);


        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(mDailyStepGoal)
                .setDismissText(mContext.getString(R.string.action_got_it))
                .setContentText(mContext.getString(R.string.msg_daily_step_goals))
                .build());
        sequence.start();
    }

    /**
     * Sends one fetch request for each missing measurement, so up to two broadcasts go out, each
     * tagged with its type through the same extra key.
     */
    private void checkUserInfoStatus(){
        boolean isUserHeightUpdated = mPreferenceHelper.getIsUserHeightInfoUpdated();
        boolean isUserWeightUpdate = mPreferenceHelper.getIsUserWeightInfoUpdated();

        if(!isUserHeightUpdated){
            Intent userHeightIntent = new Intent(IntentConstants.USER_INFO_FETCH_INTENT);
            userHeightIntent.putExtra(IntentConstants.USER_INFO_FETCH_TYPE_EXTRA, FitnessConstants.USER_INFO_HEIGHT);
            mContext.sendBroadcast(userHeightIntent);
        }
        if(!isUserWeightUpdate){
            Intent userWeightIntent = new Intent(IntentConstants.USER_INFO_FETCH_INTENT);
            userWeightIntent.putExtra(IntentConstants.USER_INFO_FETCH_TYPE_EXTRA, FitnessConstants.USER_INFO_WEIGHT);
            mContext.sendBroadcast(userWeightIntent);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws, so these two must stay paired.
        getActivity().unregisterReceiver(mFitnessReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A showcase still pending is dropped with the fragment.
        mFitnessHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Routes three actions. Current-day replies are drawn only while today is shown, so live
     * updates do not overwrite a past day. Different-day replies are drawn unconditionally. The
     * showcase request is deferred through mFitnessHandler. A null action would throw in the
     * String switch.
     */
    private BroadcastReceiver mFitnessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            switch (intentAction) {
                case IntentConstants.CURRENT_DAY_MAIN_SCREEN_UPDATE_INTENT:
                    UiUpdateItem currentDayUpdateItem = intent.getParcelableExtra(IntentConstants.CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA);
                    ArrayList<ChartItem> fitnessChart = intent.getParcelableArrayListExtra(IntentConstants.CURRENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA);

                    // Only refresh when today is the day on screen
                    if (CURRENT_UI_DISPLAY_STATE == UI_STATE_SAME_DAY) {
                        processFitnessInfo(currentDayUpdateItem);
                        updateFitnessBarChart(fitnessChart);
                    }
                    break;

                case IntentConstants.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_INTENT:
                    UiUpdateItem differentDayUpdateItem = intent.getParcelableExtra(IntentConstants.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_INFO_EXTRA);
                    ArrayList<ChartItem> dailyFitnessChart = intent.getParcelableArrayListExtra(IntentConstants.DIFFERENT_DAY_MAIN_SCREEN_UPDATE_FITNESS_GRAPH_EXTRA);

                    // The different-day branch has no state check, so whatever day this reply
                    // describes replaces the numbers and chart on screen.
                    processFitnessInfo(differentDayUpdateItem);
                    updateFitnessBarChart(dailyFitnessChart);
                    break;

                case NewMainActivity.FITNESS_SHOWCASE_DISPLAY_INTENT:
                    Runnable fitRun = new Runnable() {
                        @Override
                        public void run() {
                            presentFitnessShowcaseSequence();
                        }
                    };
                    // The 500 ms delay runs on the main-thread Handler; onDestroy clears it so the
                    // showcase cannot start after the fragment is gone.
                    mFitnessHandler.postDelayed(fitRun, 500);
                    break;
            }
        }
    };

}
