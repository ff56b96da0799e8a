/*
 * Runs the app usage tab: it sizes and draws a two-series DecoView arc of today's usage against
 * the daily limit plus top-up, lists up to five stored controlled apps in a three-column grid, and
 * drives a switch that turns usage control on or off. onActivityCreated looks up the views and
 * must finish before onResume, which reads preferences to refresh the arc and rebuilds the app
 * grid on every resume. A broadcast receiver registered in onResume and unregistered in onPause
 * starts a three-step showcase tour. Dismissing the tour's item at position 2 may broadcast a
 * one-time troubleshooting request back to the activity.
 */
package com.ralnoro.chalathi.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.adapters.MyRecyclerAdapter;
import com.ralnoro.chalathi.helpers.ApplicationConstants;
import com.ralnoro.chalathi.helpers.DatabaseHelpers;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.helpers.ProcessHelper;
import com.ralnoro.chalathi.model.domain.AppControlDomain;
import com.ralnoro.chalathi.services.FitnessControlService;
import com.ralnoro.chalathi.util.AppListItem;
import com.sasnee.scribo.DebugHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * This fragment is the main app usage fragment and would be managing all UI
 * elements and updates in the app usage tab .
 */
public class AppUsageFragment extends Fragment {

    /**
     * Compile-time switch for the Log and DebugHelper calls below; because it is a constant, the
     * guarded calls cost nothing when it is false.
     */
    private final static boolean showADBLogs = true;
    private final static String TAG = "AppUsageFragment";
    private final static String SHOWCASE_ID="APP USAGE SHOWCASE";

    private SwitchCompat mAppControlToggle;
    private LinearLayout mAppControlToggleLinear;
    private TextView mAppControlToggleText, mAppUsageTitleText;
    private RelativeLayout mAppUsageRelataiveParent;
    private RecyclerView mRecyclerView;
    private MyRecyclerAdapter mControlledAppAdapter;
    private ArrayList<AppListItem> mControlledAppList;
    private PreferenceHelper mPreferenceHelper;
    private ProcessHelper mProcessHelper;
    private Context mContext;
    private DisplayMetrics mScreen;
    private PackageManager mPackageManager;
    private DatabaseHelpers mDatabaseHelpers;
    private TextView mDailyLimitText, mCurrentUsageText,mCurrentProgressText;
    private DecoView mAppUsageArc;

    /**
     * Arc height in pixels and the two series indices returned by addSeries;
     * updateAppUsageProgress needs the foreground index to animate the right series.
     */
    private int mDecoViewDisplayHeight,backgroundSeriesIndex,foregroundSeriesIndex;
    private float mDecoViewTubeWidth;

    /**
     * Both constants are divisors of the screen width in pixels, so a 1080 px screen gives a 360
     * px arc height and a 21.6 px tube.
     */
    private final double DECO_VIEW_DISPLAY_WIDTH=3.0;       // Value is Screen_Width/Key
    private final double DECO_VIEW_TUBE_WIDTH=50.0;         // Value is Screen_Width/Key


    /**
     * Only allocates the metrics holder; it stays empty until onActivityCreated fills it from the
     * default display.
     */
    public AppUsageFragment() {
        mScreen = new DisplayMetrics();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_usage, container, false);
    }

    /**
     * Views are found through the activity rather than the inflated fragment view, which works
     * because the fragment's layout is attached by the time this callback runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        // Fills mScreen in place; initDisplayConstants reads widthPixels from it, so this must run
        // before that call.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mScreen);
        mPackageManager = getActivity().getPackageManager();


        mDatabaseHelpers = new DatabaseHelpers(mContext);
        mPreferenceHelper = new PreferenceHelper(mContext);
        mProcessHelper = new ProcessHelper(mContext);
        mControlledAppList= new ArrayList<>();

        mAppControlToggle = (SwitchCompat) getActivity().findViewById(R.id.appControlToggleSwitch);
        mAppControlToggleLinear = (LinearLayout) getActivity().findViewById(R.id.appControlToggleLinear);
        mAppUsageArc = (DecoView) getActivity().findViewById(R.id.appUsageArcView);
        mDailyLimitText = (TextView) getActivity().findViewById(R.id.dailyLimitText);
        mCurrentUsageText = (TextView) getActivity().findViewById(R.id.currentDailyUsageText);
        mCurrentProgressText=(TextView)getActivity().findViewById(R.id.currentProgressText);


        mAppUsageTitleText= (TextView) getActivity().findViewById(R.id.appUsageTitleText);
        mAppControlToggleText= (TextView) getActivity().findViewById(R.id.appControlToggleText);

        mAppUsageRelataiveParent= (RelativeLayout) getActivity().findViewById(R.id.appUsageRelativeParent);

        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.appControlGrid);
        int numberOfColumns=3;
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, numberOfColumns));

        // initDisplayConstants must come before initAppUsageArc because the arc series are built
        // with mDecoViewTubeWidth, which would otherwise still be 0.
        initDisplayConstants();
        initAppUsageArc();
        initToggleSwitch();
    }

    private void initDisplayConstants() {

        int screenWidth=mScreen.widthPixels;
        // Integer cast truncates, so a 1000 px width gives 333 px rather than 333.3.
        mDecoViewDisplayHeight=(int) (screenWidth/DECO_VIEW_DISPLAY_WIDTH);
        mDecoViewTubeWidth=(float)(screenWidth/DECO_VIEW_TUBE_WIDTH);
        mAppUsageArc.getLayoutParams().height=mDecoViewDisplayHeight;

        // Text sizes scale with width in raw pixels (COMPLEX_UNIT_PX): on a 1080 px screen these
        // are 75.6, 54 and 43.2 px; the progress percentage text keeps its layout size.
        float dailyUsageTextSize= (float) (screenWidth*0.07);
        float appUsageTextSize= (float) (screenWidth*0.05);
        float otherTextSize= (float) (screenWidth*0.04);

        mCurrentUsageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,dailyUsageTextSize);
        mDailyLimitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,otherTextSize);
        mAppUsageTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,appUsageTextSize);
        mAppControlToggleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,appUsageTextSize);
    }

    private void initAppUsageArc() {

        // Full-range background series at value 100, so the whole track is always drawn behind the
        // foreground arc.
        SeriesItem backGroundArc = new SeriesItem.Builder(getResources().getColor(R.color.background_arc))
                .setRange(0, 100, 100)
                .setLineWidth(mDecoViewTubeWidth)
                .build();

        backgroundSeriesIndex = mAppUsageArc.addSeries(backGroundArc);

        // Foreground series starts at 0 and hidden; its first DecoEvent in updateAppUsageProgress
        // moves it to the current percentage.
        SeriesItem foregroundArc = new SeriesItem.Builder(Color.parseColor("#FF999999"))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setLineWidth(mDecoViewTubeWidth)
                .setCapRounded(true)
                .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, Color.parseColor("#22000000"), 0.3f))
                .setShowPointWhenEmpty(true)
                .build();
        foregroundSeriesIndex = mAppUsageArc.addSeries(foregroundArc);
    }

    /**
     * This method is responsible for initializing the toggle switch and recieve
     * switch change events which is used to enable and disable app usage control
     */
    private void initToggleSwitch() {

        // The switch is set before the listener is attached so restoring the saved state does not
        // open the confirmation dialog.
        boolean isAppControllable = mPreferenceHelper.getAppUsageControlEnabled();
        mAppControlToggle.setChecked(isAppControllable);

        // The usage panel is dimmed to 30% opacity whenever control is off, here and in the
        // listener below.
        float initializationAlpha = (isAppControllable) ? 1.0f : 0.3f;
        mAppUsageRelataiveParent.setAlpha(initializationAlpha);

        mAppControlToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on only opens the dialog; the preference is written as enabled solely in
                // the dialog's positive callback, while turning off takes effect at once.
                if (isChecked)
                    displayToggleWarning();
                else {
                    mAppUsageRelataiveParent.setAlpha(0.3f);
                    mPreferenceHelper.setAppUsageControlEnabled(false);
                }
            }
        });
    }

    /**
     * Task of this method is to display a user warning to either enable or disable the
     * app control feature
     */
    private void displayToggleWarning() {
        // Not cancelable, so the user must choose a button; otherwise the switch could stay
        // checked while the preference stays disabled.
        MaterialDialog confirmDialog = new MaterialDialog.Builder(mContext).content(R.string.msg_app_control)
                .positiveText(R.string.action_agree)
                .negativeText(R.string.action_disagree)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        mAppUsageRelataiveParent.setAlpha(1.0f);
                        mPreferenceHelper.setAppUsageControlEnabled(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Unchecking the switch fires the change listener with false, which dims
                        // the panel and stores the disabled state, so the declined case shares the
                        // turn-off path.
                        mAppControlToggle.setChecked(false);
                    }
                })
                .build();
        confirmDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Progress and the app list are rebuilt on every resume so changes made elsewhere (limit,
        // top-up, stored apps) show up when the tab returns.
        updateProgressInfo();
        updateAppList();
        // Registered here and removed in onPause, so the showcase request is only handled while
        // the fragment is resumed; the two calls must stay paired, as unregistering a receiver
        // that was never registered throws.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(NewMainActivity.APP_USAGE_SHOWCASE_DISPLAY_INTENT);
        getActivity().registerReceiver(mUsageFragmentReceiver,intentFilter);

        if(showADBLogs)
            Log.i(TAG, "onResume: Intent Receiver Regisetered");
    }

    /**
     * Dispatches by action string; only the showcase display action is registered, so that is the
     * only case handled.
     */
    private BroadcastReceiver mUsageFragmentReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction=intent.getAction();
            if(showADBLogs)
                Log.i(TAG, "onReceive: INtent recvied "+intentAction);

            switch(intentAction){
                case NewMainActivity.APP_USAGE_SHOWCASE_DISPLAY_INTENT:presentShowcaseSequence();break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mUsageFragmentReceiver);
    }

    private void updateProgressInfo() {

        // The effective limit is the daily limit plus any top-up, e.g. 60 plus 30 gives 90, and
        // usage of 45 then shows 50 %.
        float currentDailyLimit = mPreferenceHelper.getAppUsageDailyLimit();
        float currentTopUp=mPreferenceHelper.getAppUsageTopUp();
        float totalDailyLimit=currentDailyLimit+currentTopUp;

        float currentAppUsage = mPreferenceHelper.getAppUsageDailyConsumption();

        if(showADBLogs)
            Log.i(TAG, "updateProgressInfo: Current Usage is "+currentAppUsage+" Daily Limit is "+totalDailyLimit);

        String updatedDailyLimit = mProcessHelper.getTimeinUserReadableForm((long) totalDailyLimit);
        String updatedAppUsage = mProcessHelper.getTimeinUserReadableForm((long) currentAppUsage);
        // Float division: a total limit of 0 yields Infinity (or NaN when usage is also 0) instead
        // of throwing, and that value flows into the text and the arc.
        float currentProgress = (currentAppUsage / totalDailyLimit) * 100.0f;

        mDailyLimitText.setText(updatedDailyLimit + " Hr");
        mCurrentUsageText.setText(updatedAppUsage + " / ");

        // Formatting goes through the shared static formatter on FitnessControlService so the
        // percentage matches that class's formatting.
        String userProgress = FitnessControlService.stringFormater.format(currentProgress) + " %";
        mCurrentProgressText.setText(userProgress);

        updateAppUsageProgress(currentProgress);
    }

    /**
     * Formats milliseconds as HH:MM by subtracting whole hours from total minutes, e.g. 5,400,000
     * ms is 1 hour and 90 minutes, giving "01:30".
     */
    private String getTimeInHours(long timeinMillis) {

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeinMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeinMillis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeinMillis))
        );
    }

    private void updateAppUsageProgress(float progress) {

        // Animates the foreground series to the given percentage after 100 ms and recolors it
        // white; the series range is 0 to 100, matching the percentage scale.
        mAppUsageArc.addEvent(new DecoEvent.Builder(progress)
                .setIndex(foregroundSeriesIndex)
                .setDelay(100)
                .setColor(getResources().getColor(R.color.white))
                .build());

        // The toast is raised on every call at or above 100, so it reappears on each resume while
        // the limit stays reached.
        if (progress >= 100) {
            Toast.makeText(mContext, R.string.msg_usage_limit_reached, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is responsible for updating the list of apps which are controlled by this application.
     * The list is restricted to 5 apps.
     */
    private void updateAppList() {
        // The list is rebuilt from scratch each time, and a new adapter is created below, so no
        // stale items carry over between resumes.
        mControlledAppList.clear();

        List<ApplicationInfo> packages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo packageInfo : packages) {
            try {
                // Keeps only packages with a launcher intent, so services and other non-launchable
                // packages cannot match stored entries.
                if (mPackageManager.getLaunchIntentForPackage(packageInfo.packageName) != null)
                    filteredList.add(packageInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Case-insensitive sort by label, loading labels on each comparison; the final grid order
        // still follows the stored list because of the nested loop below.
        Collections.sort(filteredList, new Comparator<ApplicationInfo>()
        {
            public int compare(final ApplicationInfo object1, final ApplicationInfo object2)
            {
                return (object1.loadLabel(mPackageManager).toString().compareToIgnoreCase(object2.loadLabel(mPackageManager).toString()));
            }
        } );

        // Only the first five stored entries are considered, e.g. 8 stored gives 5 and 3 stored
        // gives 3.
        List<AppControlDomain> storedAppList = mDatabaseHelpers.getAllAppControlItems();

        int storedAppSize = storedAppList.size();
        int displayAppListSize = (storedAppSize > 5) ? 5 : storedAppSize;

        // For each stored entry in stored order, scan the launchable apps; an entry whose package
        // is not installed or not launchable adds nothing, so fewer than five items can appear
        // even when more are stored, and a package stored twice appears twice.
        for (int i = 0; i < displayAppListSize; i++) {
            for (ApplicationInfo applicationInfo : filteredList) {
                String packageName = applicationInfo.packageName;
                String storedPackageName = storedAppList.get(i).getAppPackageName();

                if (storedPackageName.equals(packageName)) {
                    String appName = applicationInfo.loadLabel(mPackageManager).toString();
                    Drawable appIcon = applicationInfo.loadIcon(mPackageManager);
                    mControlledAppList.add(new AppListItem(appName, appIcon, packageName, false));
                }
            }
        }

        // A trailing plus tile is always appended with empty name and package and the last flag
        // set to true, so the grid has at least one item even with nothing stored.
        IconicsDrawable plusIcon=new IconicsDrawable(mContext).icon(CommunityMaterial.Icon.cmd_plus).color(Color.WHITE).paddingDp(10);
        mControlledAppList.add(new AppListItem("",plusIcon,"",true));

        mControlledAppAdapter=new MyRecyclerAdapter(mContext,mControlledAppList);
        mRecyclerView.setAdapter(mControlledAppAdapter);
    }

    /**
     * Builds a three-item tour over the control switch, the daily limit text and the current usage
     * text, each shown after a 500 ms delay and keyed by SHOWCASE_ID.
     */
    public void presentShowcaseSequence() {

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);

        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                Log.i(TAG, "onDismiss: Position is "+position);
                // Position 2 refers to the third item added below, the current usage step; its
                // dismissal is the only one that triggers the troubleshooting check.
                if(position==2){
                    updateXiaomiTroubleShoot();
                }
            }
        });
        sequence.setConfig(config);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(mAppControlToggleLinear)
                .setDismissText(mContext.getString(R.string.action_ok))
                .setContentText(mContext.getString(R.string.msg_control_selected_app))
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(mDailyLimitText)
                .setDismissText(mContext.getString(R.string.action_ok))
                .setContentText(mContext.getString(R.string.msg_daily_app_usage_limit))
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(mCurrentUsageText)
                .setDismissText(mContext.getString(R.string.action_got_it))
                .setContentText(mContext.getString(R.string.msg_current_app_usage))
                .build()
        );

        sequence.start();
    }

    /**
     * Compares the manufacturer string exactly (case-sensitive) with the constant, and acts only
     * while the stored first-time flag is still true.
     */
    private void updateXiaomiTroubleShoot() {
        boolean isXiaomiFirst=mPreferenceHelper.getIsXiaomiTroubleshootFirst();
        boolean isDeviceXiaomi=Build.MANUFACTURER.equals(ApplicationConstants.XIAOMI_DEVICE);

        if(isDeviceXiaomi && isXiaomiFirst){
            // The flag is cleared before broadcasting so the troubleshooting message is requested
            // at most once, even if the tour is shown again.
            mPreferenceHelper.setIsXiaomiTroubleshootFirst(false);

            if(showADBLogs)
                DebugHelper.logRequest(TAG,"updateXiaomiTroubleShoot: Sending Intent to Show Xioami Warning Message",true,8);

            Intent xiaomiIntent=new Intent(NewMainActivity.XIAOMI_TROUBLESHOOT_DISPLAY);
            getActivity().sendBroadcast(xiaomiIntent);
        }
    }
}
