/*
 * Runs the app's main screen, a two-page ViewPager with the app-usage page at index 0 and the
 * fitness page at index 1, and recolors the toolbar, tabs and status bar for whichever page is
 * selected. onCreate builds the pages, seeds the database once, broadcasts requests for missing
 * height and weight, emails the log journal if a crash was flagged and asks for the overlay
 * permission. onResume checks the accessibility service, may schedule the app-usage showcase
 * broadcast, and registers a receiver that onPause unregisters. A Google API fitness client is
 * built when the fitness page is revisited or when GOOGLE_CLIENT_BUILD_INTENT arrives, and a
 * successful connection starts the background services. One-time steps are gated by
 * PreferenceHelper flags, and IS_APP_USAGE_FRAGMENT_ACTIVE is shared by the page listener,
 * onResume and the showcase broadcasts.
 */
package com.ralnoro.chalathi.activites;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.constants.ColorConstants;
import com.ralnoro.chalathi.fragments.AppUsageFragment;
import com.ralnoro.chalathi.fragments.FitnessFragment;
import com.ralnoro.chalathi.helpers.ApplicationConstants;
import com.ralnoro.chalathi.helpers.DatabaseHelpers;
import com.ralnoro.chalathi.helpers.DefaultExceptionHandler;
import com.ralnoro.chalathi.helpers.FitnessConstants;
import com.ralnoro.chalathi.helpers.GMailSender;
import com.ralnoro.chalathi.helpers.IntentConstants;
import com.ralnoro.chalathi.helpers.PermissionChecker;
import com.ralnoro.chalathi.helpers.PreferenceHelper;
import com.ralnoro.chalathi.helpers.ProcessHelper;
import com.ralnoro.chalathi.model.domain.AppControlDomain;
import com.ralnoro.chalathi.services.FitnessControlService;
import com.ralnoro.chalathi.services.OverlayService;
import com.ralnoro.chalathi.settings.SettingsActivity;
import com.sasnee.scribo.DebugHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the Google API connection callbacks itself, so every client built in
 * buildGoogleHistoryClient reports back to onConnected, onConnectionSuspended and
 * onConnectionFailed on this activity.
 */
public class NewMainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "NewMainActivity";
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult. It must
     * stay distinct from 2121 (overlay permission), 0 (accessibility settings) and 11 (runtime
     * permissions).
     */
    private static final int RC_SIGN_IN_REQUIRED = 1001;
    private static final boolean showADBLogs = true;
    /**
     * Broadcast action handled by mainactivityRecevier, which opens troubleShootDialog while the
     * activity is resumed.
     */
    public static final String XIAOMI_TROUBLESHOOT_DISPLAY = "com.ralnoro.chalathi.activites.XIAOMI_TROUBLESHOOT_DISPLAY";


    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SharedPreferences mSharedPreference;
    /**
     * Location of the DebugHelper log journal. sendLog attaches whatever file is at this path.
     */
    private String mLogFilePath;
    private SharedPreferences mAppSettings;
    private Context mContext;
    private PermissionChecker mPermissionChecker;
    private ViewPagerAdapter adapter;
    /**
     * Any broadcast with this action received between onResume and onPause makes the activity
     * build a fresh Google API client.
     */
    public static final String GOOGLE_CLIENT_BUILD_INTENT = "com.ralnoro.chalathi.activites.GOOGLE_CLIENT_BUILD_INTENT";
    /**
     * Sent by broadcastShowcaseDisplay, but only while page 0 is active.
     */
    public static final String APP_USAGE_SHOWCASE_DISPLAY_INTENT = "com.ralnoro.chalathi.activites.APP_USAGE_SHOWCASE_DISPLAY_INTENT";
    /**
     * Sent by broadcastFitnessShowcaseDisplay, but only while page 1 is active.
     */
    public static final String FITNESS_SHOWCASE_DISPLAY_INTENT = "com.ralnoro.chalathi.activites.FITNESS_SHOWCASE_DISPLAY_INTENT";
    private PreferenceHelper mPreferenceHelper;
    private DatabaseHelpers mDatabaseHelpers;
    /**
     * Stays null until the first buildGoogleHistoryClient call. The RC_SIGN_IN_REQUIRED branch of
     * onActivityResult dereferences it, which works because that request is only started from
     * onConnectionFailed of an existing client.
     */
    private GoogleApiClient mClient = null;
    /**
     * Only onConnected sets this. It is not reset on suspension, on failure, or when
     * buildGoogleHistoryClient replaces the client.
     */
    private boolean IS_GOOGLE_API_CLIENT_CONNECTED = false;
    private ProcessHelper mProcessHelper;
    /**
     * Created on the UI thread in onCreate, so runnables posted to it by broadcastWithDelay run on
     * the UI thread.
     */
    private Handler mHandler;
    /**
     * Filled once in onCreate. redirectToAccessibility sizes its text and help image from
     * widthPixels.
     */
    private DisplayMetrics mScreen = new DisplayMetrics();
    /**
     * Keeps redirectToAccessibility from showing a second dialog while one is open. The dialog's
     * positive button clears it.
     */
    public boolean IS_DIRECT_SHOWING = false;
    /**
     * Starts true because the pager opens on page 0. onPageSelected keeps it in step with the
     * selected page.
     */
    public boolean IS_APP_USAGE_FRAGMENT_ACTIVE = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        // Installed before anything else so that failures later in onCreate, on any thread, also
        // go to DefaultExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        /**
         * Initializing class level attributes
         */
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Screen metrics are captured once here, in portrait, because orientation is locked on the
        // line before.
        getWindowManager().getDefaultDisplay().getMetrics(mScreen);
        mHandler = new Handler();
        mProcessHelper = new ProcessHelper(mContext);
        // Runs before initDatabase and the other calls below, which all log through
        // DebugHelper.logRequest.
        DebugHelper.init(this, "chalathiLogJournal", false);
        //Assigning Log file Absolute Path
        mLogFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppData/" + mContext.getApplicationInfo().processName + "/" + "chalathiLogJournal" + ".txt";
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Adding the fragments in this order fixes the page indexes: 0 is app usage and 1 is
        // fitness. onPageSelected, setupTabIcons and ColorConstants.colorMap all depend on those
        // indexes.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        AppUsageFragment mAppUsageFragment = new AppUsageFragment();
        FitnessFragment mFitnessFragment = new FitnessFragment();
        adapter.addFragment(mAppUsageFragment, "App Usage");
        adapter.addFragment(mFitnessFragment, "Fitness");
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page. This must run before setupTabIcons,
        // which calls getTabAt(0) and getTabAt(1).
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        updateTabDivider();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // colorMap is keyed by page index and yields a color resource id. A missing key
                // would unbox null and throw, so it needs an entry for every page.
                toolbar.setBackgroundResource(ColorConstants.colorMap.get(position));
                tabLayout.setBackgroundResource(ColorConstants.colorMap.get(position));
                updateStatusBarColor(position);
                boolean isFitnessShowcaseFirst = mPreferenceHelper.getIsFitnessShowcaseFirst();
                if (position == 0) {
                    IS_APP_USAGE_FRAGMENT_ACTIVE = true;
                } else if (position == 1) {
                    IS_APP_USAGE_FRAGMENT_ACTIVE = false;
                    // On the first fitness visit only the showcase is broadcast and the flag is
                    // cleared; no client is built then. Later visits build a client whenever none
                    // has connected yet.
                    if (isFitnessShowcaseFirst) {
                        DebugHelper.logRequest(TAG, "onPageSelected: Since this is first call of Fitness fragment, Showcase will be displayed", true, 8);
                        broadcastFitnessShowcaseDisplay();
                        mPreferenceHelper.setIsFitnessShowcaseFirst(false);
                    }else {
                        if (!IS_GOOGLE_API_CLIENT_CONNECTED) {
                            DebugHelper.logRequest(TAG, "onPageSelected: Not the first call of fitness fragment and api client is not connected,calling Google Client", true, 8);
                            buildGoogleHistoryClient();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The preference reads and helpers are created here, before initDatabase,
        // checkUserInfoStatus and reportCrashIssue, all of which depend on them.
        mAppSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferenceHelper = new PreferenceHelper(this);
        mDatabaseHelpers = new DatabaseHelpers(this);
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        initDatabase();
        // Asks for any height or weight that isn't stored yet. checkServiceState asks again after
        // a Google client connects.
        checkUserInfoStatus();
        reportCrashIssue();
        // Runs last, so the permission screen opens over the fully built main screen.
        checkForOverlayPermissions();
    }


    /** Code for updating color on status bar */
    private void updateStatusBarColor(int position) {
        // setStatusBarColor exists from API 21 on. Older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// Lollipop
            Window window = getWindow();
            // The window must stop drawing a translucent status bar and take over drawing the
            // system bar backgrounds, otherwise setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorConstants.colorMap.get(position)));
        }
    }

    /**
     * Draws a thin white line between tabs by putting a divider on the tab strip.
     */
    private void updateTabDivider() {
        // The TabLayout's first child is the horizontal strip that holds the tab views. The cast
        // depends on that internal layout.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // In the horizontal strip the drawable's intrinsic width of 3 px becomes the divider's
        // thickness, and its height spans the strip less the padding set below.
        drawable.setSize(3, 1);

        // Trims 10 px from the top and the bottom of each divider.
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);
    }

    /**
     * Seeds the app-control table with default entries on the first launch only.
     */
    private void initDatabase() {
        /** Checking ifRequired init is Required or not */
        boolean isFirst = mPreferenceHelper.getIsDatabaseFirstInit();
        /** If reuired, updating the respective default values */
        if (isFirst) {
            DebugHelper.logRequest(TAG, "initDatabase: Database Needs to be init since it is the first invocation", true, 8);
            // The flag is cleared before the inserts run, so later launches never seed again, even
            // if an insert fails partway.
            mPreferenceHelper.setIsDatabaseFirstInit(false);
            // One AppControlDomain per package-name constant. Each is inserted as its own row by
            // createAppControlItem.
            AppControlDomain netflixDomain = new AppControlDomain(ApplicationConstants.NETFLIX_PACKAGE_NAME);
            AppControlDomain youtubeDomain = new AppControlDomain(ApplicationConstants.YOUTUBE_PACKAGE_NAME);
            AppControlDomain hotstarDomain = new AppControlDomain(ApplicationConstants.HOTSTAR_PACKAGE_NAME);
            mDatabaseHelpers.createAppControlItem(netflixDomain);
            mDatabaseHelpers.createAppControlItem(youtubeDomain);
            mDatabaseHelpers.createAppControlItem(hotstarDomain);
            DebugHelper.logRequest(TAG, "initDatabase: Updated App List " + mDatabaseHelpers.getAllAppControlItems(), true, 8);
        }
    }

    /**
     * Applies the page-0 colors up front because onPageSelected is not called for the initial
     * page, then gives each tab a 20 dp white icon.
     */
    private void setupTabIcons() {
        toolbar.setBackgroundResource(ColorConstants.colorMap.get(ColorConstants.APP_USAGE_FRAGMENT_COLOR));
        tabLayout.setBackgroundResource(ColorConstants.colorMap.get(ColorConstants.APP_USAGE_FRAGMENT_COLOR));
        updateStatusBarColor(ColorConstants.APP_USAGE_FRAGMENT_COLOR);
        IconicsDrawable fitnessDrawable = new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_walk)
                .color(Color.WHITE)
                .sizeDp(20);
        IconicsDrawable appUsageDrawable = new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_google_play)
                .color(Color.WHITE)
                .sizeDp(20);

        // The tab indexes match the order of the addFragment calls in onCreate.
        tabLayout.getTabAt(0).setIcon(appUsageDrawable);
        tabLayout.getTabAt(1).setIcon(fitnessDrawable);
    }

    /**
     * Serves the pre-built fragments by position. The two lists are filled in parallel by
     * addFragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added earlier rather than creating a new one, so position must
            // be below the number of addFragment calls.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Call order decides the page position: the first call is page 0.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returning null leaves the tabs created by setupWithViewPager with no text, only the
            // icons from setupTabIcons.
            return null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        String deviceManufacturer = Build.MANUFACTURER;
        Log.i(TAG, "onCreateOptionsMenu: Device Manufacturer is " + deviceManufacturer);
        // Exact, case-sensitive match of Build.MANUFACTURER against
        // ApplicationConstants.XIAOMI_DEVICE. This is the only place the troubleshoot item is made
        // visible.
        if (deviceManufacturer.equals(ApplicationConstants.XIAOMI_DEVICE)) {
            DebugHelper.logRequest(TAG, "onCreateOptionsMenu: Build Manufactuerr is Xiaomi", true, 8);
            MenuItem menuItem = menu.findItem(R.id.action_troubleshoot);
            menuItem.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dispatches by item id. Every path, handled or not, still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startSettingsPage();
        } else if (id == R.id.emailLogs) {
            emailLogs();
        } else if (id == R.id.action_share) {
            shareApplication();
        } else if (id == R.id.action_troubleshoot) {
            troubleShootDialog();
        } else if (id == R.id.action_about) {
            // About opens SplashActivity with the ABOUT_PAGE_DISPLAY_INTENT extra set to true.
            Intent showIntroductionIntent = new Intent(this, SplashActivity.class);
            showIntroductionIntent.putExtra(IntentConstants.ABOUT_PAGE_DISPLAY_INTENT, true);
            startActivity(showIntroductionIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every flag is read before any of them is cleared, so the log line and the branches below
        // see the values from entry.
        boolean isAppFirstInit = mPreferenceHelper.getIsAppFirstInit();
        boolean isAccessibilityEnabled = isAccessibilityEnabled();
        boolean isAppUsageShowcaseFirst = mPreferenceHelper.getIsAppUsageShowcaseFirst();
        DebugHelper.logRequest(TAG, "onResume: Is App First Time ? " + isAppFirstInit + " Is Accessibility Enabled ? " + isAccessibilityEnabled, true, 8);
        // On the very first resume the only step is the accessibility check, which may open the
        // redirect dialog. The showcase has to wait for a later resume.
        if (isAppFirstInit) {
            mPreferenceHelper.setIsAppFirstInit(false);
            checkForAccessibilityService();
            DebugHelper.logRequest(TAG, "onResume: Since this is app init,it needs to redirected to accessibility", true, 8);
        } else {
            if (isAccessibilityEnabled) {
                if (IS_APP_USAGE_FRAGMENT_ACTIVE) {
                    if (isAppUsageShowcaseFirst) {
                        Log.i(TAG, "onResume: Broadcasting Intent for showcase");
                        // The flag is cleared before the delayed broadcast fires. If the user
                        // leaves page 0 within that second, broadcastShowcaseDisplay sends nothing
                        // and the showcase is not tried again.
                        mPreferenceHelper.setIsAppUsageShowcaseFirst(false);
                        broadcastWithDelay();
                    }
                }
            } else {
                DebugHelper.logRequest(TAG, "onResume: Since accessbility is not enabled,promting the user for enabling", true, 8);
                checkForAccessibilityService();
            }
        }
        IntentFilter intentFilter = new IntentFilter(GOOGLE_CLIENT_BUILD_INTENT);
        intentFilter.addAction(XIAOMI_TROUBLESHOOT_DISPLAY);
        // Registered on every resume and unregistered in onPause, so the receiver is registered at
        // most once and handles broadcasts only while the activity is in front.
        registerReceiver(mainactivityRecevier, intentFilter);
    }

    /**
     * Routes the two registered actions to their handlers.
     */
    private BroadcastReceiver mainactivityRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // The filter admits only these two actions, so intentAction is never null here and one
            // of the first two cases always matches.
            switch (intentAction) {
                case GOOGLE_CLIENT_BUILD_INTENT:
                    buildGoogleHistoryClient();
                    break;
                case XIAOMI_TROUBLESHOOT_DISPLAY:
                    troubleShootDialog();
                    break;
                default:
                    break;
            }


        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(mainactivityRecevier);
    }


    /**
     * Redirects the user to the preferences/Setings page
     */
    private void startSettingsPage() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a dialog with the app's version name, read from PackageManager, and a date_info text
     * view.
     */
    public void aboutApp() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.version_layout, true)
                .negativeText(R.string.action_dismiss)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
        // linktowebsite
        TextView linkToWebsite = (TextView) dialog.getCustomView()
                .findViewById(R.id.date_info);
        // The link movement method is attached on the first tap of date_info, so links in it
        // respond only after that first tap.
        linkToWebsite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linkToWebsite != null) {
                    linkToWebsite
                            .setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView version_info = (TextView) dialog.getCustomView()
                .findViewById(R.id.version_info);
        // Displays as the version title, " : ", then PackageInfo.versionName.
        version_info.setText(getString(R.string.title_version) + " : "
                + info.versionName);
    }

    /**
     * Capturing error logs
     */
    private void emailLogs() {
        // Confirms before mailing the log journal. Yes calls sendLog(false); No only dismisses.
        MaterialDialog emailLog = new MaterialDialog.Builder(mContext).title(R.string.title_email_logs).content(R.string.msg_capture_email_logs).positiveText(R.string.action_yes).negativeText(R.string.action_no).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                sendLog(false);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        }).build();
        emailLog.show();
    }

    /**
     * Sending Email
     */
    private String emailSentSuccessfulMsg = null;

    /**
     * Mails the log journal. The subject carries the current time in dd-MM-yyyy HH:mm format, and
     * the body carries the device's ANDROID_ID, with a crash prefix when isCrashReport is true.
     */
    private void sendLog(boolean isCrashReport) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        final String currentDateTime = sdf.format(new Date());
        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String emailBody;
        if (isCrashReport) {
            emailBody = "Crash Report : Android Id -" + android_id + "\n\n Attached log file";
        } else {
            emailBody = " Android Id -" + android_id + "\n\n Attached log file";
        }
        // Mail is sent on a new thread because Android forbids network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The account's password is a setting, so none needs to be built into the app.
                    GMailSender sender = new GMailSender(System.getProperty("mail.smtp.user", "logs@mail.example"), System.getProperty("mail.smtp.password", "YOUR_PASSWORD"));
                    // Attaches the file at mLogFilePath, the journal DebugHelper writes to.
                    sender.addAttachment(mLogFilePath);
                    emailSentSuccessfulMsg = sender.sendMail("Chalathi LogJournal -" + currentDateTime, emailBody, "logs@mail.example", "support@mail.example");
                    DebugHelper.logRequest(TAG, "Report issue has been sent", 8);
                    // Toasts must be shown from the UI thread, so the result message is posted
                    // back with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewMainActivity.this, emailSentSuccessfulMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Log.e("SendMail", e.getMessage(), e);
                }
            }

        }).start();
    }

    private void buildGoogleHistoryClient() {
        // Each call builds a new client and replaces mClient, after disconnecting the old one. The
        // connection result arrives in onConnected or onConnectionFailed.
        if (mClient != null)
            mClient.disconnect();
        // Asks for the recording, history and sensors APIs with activity, body and location write
        // scopes. connect returns at once, and the outcome arrives through the callbacks.
        mClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SENSORS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        DebugHelper.logRequest(TAG, "onConnected:Google Api Client Connected Successfully,Checking Service State", true, 8);
        // Services are checked before the connected flag is set, and checkServiceState also
        // re-requests missing user info now that a client is connected.
        checkServiceState();
        IS_GOOGLE_API_CLIENT_CONNECTED = true;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Stays empty for causes other than the two handled here, so the log then shows no cause
        // text.
        String message = "";
        if (cause == CAUSE_NETWORK_LOST) {
            message = "Network Lost";
        } else if (cause == CAUSE_SERVICE_DISCONNECTED) {
            message = "Service Disconnected";
        }
        DebugHelper.logRequest(TAG, "onConnectionSuspended: Google Service Connection Suspended. Cause - " + message, true, 8);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        DebugHelper.logRequest(TAG, "onConnectionFailed: Connection failed " + connectionResult, true, 8);
        DebugHelper.logRequest(TAG, "onConnectionFailed: Resolving Connection issue .", true, 8);
        // With a resolution, the resolution screen (for example sign-in or consent) is launched
        // and its result returns to onActivityResult under RC_SIGN_IN_REQUIRED. Without one, the
        // failure is only logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, RC_SIGN_IN_REQUIRED);
                DebugHelper.logRequest(TAG, "onConnectionFailed: Start Resolution of Sign In Error", true, 8);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent can't be sent, the same client simply tries to connect
                // again.
                mClient.connect();
            }
        }
    }

    /**
     * Starts the fitness and overlay services when both preferences allow it (each defaults to
     * true). In every branch that starts services, the fitness service starts before the overlay.
     */
    private void checkServiceState() {
        boolean isOverlayServiceRunning = isServiceRunning(OverlayService.class.getName());
        boolean isFitnessServiceRunning = isServiceRunning(FitnessControlService.class.getName());
        boolean isOverlayEnabled = mSharedPreference.getBoolean("enable_overlay_icon_pref", true);
        boolean isFitnesEnabled = mSharedPreference.getBoolean("enable_fitness_service_pref", true);
        if (isOverlayEnabled && isFitnesEnabled) {
            if (!isOverlayServiceRunning && !isFitnessServiceRunning) {
                DebugHelper.logRequest(TAG, "checkServiceState: Starting Both Services, Since both are not running", true, 8);
                startService(new Intent(mContext, FitnessControlService.class));
                startService(new Intent(mContext, OverlayService.class));
            } else if (isOverlayServiceRunning && !isFitnessServiceRunning) {
                stopService(new Intent(mContext, OverlayService.class));
                DebugHelper.logRequest(TAG, "checkServiceState: Stopping Overlay Service", true, 8);
                DebugHelper.logRequest(TAG, "checkServiceState: Starting Both Services ", true, 8);
                startService(new Intent(mContext, FitnessControlService.class));
                startService(new Intent(mContext, OverlayService.class));
            } else if (isOverlayServiceRunning && isFitnessServiceRunning) {
                DebugHelper.logRequest(TAG, "checkServiceState: Since both services are running,no action is required", true, 8);
            }
        }
        checkUserInfoStatus();
    }

    private void checkForOverlayPermissions() {
        // Kept in a field because onActivityResult uses the same checker to re-test the
        // permission.
        mPermissionChecker = new PermissionChecker(this);
        if (!mPermissionChecker.isRequiredPermissionGranted()) {
            Intent intent = mPermissionChecker.createRequiredPermissionIntent();
            startActivityForResult(intent, 2121);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2121 is the code from checkForOverlayPermissions. After the user returns from the
        // permission screen, the permission is tested again and a toast is shown if it is still
        // missing.
        if (requestCode == 2121) {
            if (!mPermissionChecker.isRequiredPermissionGranted()) {
                Toast.makeText(this, R.string.msg_permission_not_granted,
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RC_SIGN_IN_REQUIRED) {
            if (resultCode == Activity.RESULT_OK) {
                DebugHelper.logRequest(TAG, "onActivityResult: user Granted all requested access and signed in.Connecting Api Client now", true, 8);
                // Connects only if the client is idle, so a connection already in progress is not
                // restarted.
                if (!mClient.isConnecting() && !mClient.isConnected()) {
                    mClient.connect();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                DebugHelper.logRequest(TAG, "onActivityResult: User Cancelled Request", true, 8);
            }
        }
    }

    /**
     * Requests storage and location at runtime on API 23 and above. The readable labels are only
     * logged; the request uses the permission names collected in permissionsList.
     */
    public void checkForMarshmallowPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            List<String> permissionsRequired = new ArrayList<>();
            if (!checkPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsRequired.add("Read External Storage");
            }
            if (!checkPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionsRequired.add("Location");
            }
            for (String s : permissionsRequired) {
                Log.i(TAG, "checkForMarshmallowPermissions: Permission Required is " + s);
            }
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 11);
            }
        }
    }

    /**
     * Adds the permission to the list whenever it isn't granted. It returns false only when it is
     * missing and no rationale is due, and true in every other case, including below API 23. So a
     * missing permission with a rationale due is still requested but not logged.
     */
    private boolean checkPermission(List permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                // Both permissions start as granted so that any permission left out of the
                // request, because it was already held, counts as granted. The actual results then
                // overwrite them.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for storage and location
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.msg_all_permission_granted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.msg_some_permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Opens the redirect dialog when the accessibility service is disabled, or when it is enabled
     * but isn't in the running-services list.
     */
    public void checkForAccessibilityService() {
        boolean isRedirectedRequired = false;
        boolean isAccessibilityEnabled = isAccessibilityEnabled();
        if (!isAccessibilityEnabled) {
            isRedirectedRequired = true;
            DebugHelper.logRequest(TAG, "checkForAccessibilityService: Since Accessibility Service is disabled,redirect required", true, 8);
        }
        // isServiceRunning matches by class name, so ACCESSBILITY_SERVICE_PACKAGE_NAME must hold
        // the service's fully qualified class name.
        boolean isAccessbilityRunning = isServiceRunning(ApplicationConstants.ACCESSBILITY_SERVICE_PACKAGE_NAME);
        if (isAccessibilityEnabled && !isAccessbilityRunning) {
            isRedirectedRequired = true;
            DebugHelper.logRequest(TAG, "checkForAccessibilityService: Since Accessibility Service is enabled but not running,redirect required", true, 8);
        }
        if (isRedirectedRequired) {
            redirectToAccessibility();
        }
    }


    private void redirectToAccessibility() {
        // The dialog can't be cancelled. Its only button clears IS_DIRECT_SHOWING and opens the
        // system accessibility settings with request code 0, which onActivityResult ignores.
        MaterialDialog redirectDialog = new MaterialDialog.Builder(mContext).title(R.string.title_accessibility).iconRes(R.drawable.access_2).limitIconToDefaultSize().positiveText(R.string.action_go_to_settings).customView(R.layout.accessbility_justification_dialog, false).cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                IS_DIRECT_SHOWING = false;
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, 0);
                DebugHelper.logRequest(TAG, "onClick: User is being redirected to the settings page", true, 8);
            }
        }).build();
        int displayWidth = mScreen.widthPixels;
        // Sizes scale with screen width. At 1080 px the title text is 37.8 px and the help image
        // is 864 px tall.
        float textSize = (float) (displayWidth * 0.035);
        int helScreenIconSize = (int) (displayWidth * 0.80);
        DebugHelper.logRequest(TAG, "redirectToAccessibility: Display Width is " + displayWidth, true, 8);
        TextView accessibilityTitleText = (TextView) redirectDialog.findViewById(R.id.accessbilityTitleText);
        accessibilityTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ImageView helpScreen = (ImageView) redirectDialog.findViewById(R.id.accessbilityHelpScreen);

        Log.i(TAG, "redirectToAccessibility: Width is " + helpScreen.getLayoutParams().width);
        // Only the height is changed. The width logged before and after is left as the layout set
        // it.
        helpScreen.getLayoutParams().height = helScreenIconSize;
        Log.i(TAG, "redirectToAccessibility: Width is " + helpScreen.getLayoutParams().width);
        // The dialog is built on every call but shown only if no earlier one is still open.
        if (!IS_DIRECT_SHOWING) {
            redirectDialog.show();
            IS_DIRECT_SHOWING = true;
        }
    }


    /**
     * Shows a long styled toast in dark grey with yellow text and the accessibility icon, at full
     * opacity.
     */
    private void displayAccessibilityInfoToast(String toastMessage) {
        StyleableToast st = new StyleableToast(this, toastMessage, Toast.LENGTH_LONG);
        st.setBackgroundColor(getResources().getColor(R.color.grey_800));
        st.setTextColor(getResources().getColor(R.color.yellow_500));
        st.setIcon(R.drawable.access);
        st.setMaxAlpha();
        st.show();
    }


    /**
     * Fetching Information about whether accessibility service is on
     *
     * @return True if the app's accessibility service is enabled
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        final String service = ApplicationConstants.CURRENT_APP_PACKAGE_NAME + "/" + ApplicationConstants.ACCESSBILITY_SERVICE_PACKAGE_NAME;
        boolean accessibilityFound = false;
        try {
            // If the setting is absent, accessibilityEnabled stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        // The enabled-services setting is a colon-separated list of package/class entries. For
        // example "a/b:pkg/Svc" splits into "a/b" and "pkg/Svc", and each entry is compared,
        // ignoring case, with CURRENT_APP_PACKAGE_NAME + "/" + ACCESSBILITY_SERVICE_PACKAGE_NAME.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();
                    Log.i(TAG, "isAccessibilityEnabled: " + accessabilityService);
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        accessibilityFound = true;
                        // Returns on the first match. A null setting value or no match gives
                        // false.
                        return accessibilityFound;
                    }
                }
            }
        } else {
            Log.d(TAG, "***ACCESSIBILIY IS DISABLED***");
        }
        return accessibilityFound;
    }

    /**
     * Checking If Service is running or Not
     *
     * @param serviceName Name of service
     * @return Flag whether the service is running or not
     */
    private boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();
            // Exact, case-sensitive comparison with the running service's class name, so callers
            // pass fully qualified class names.
            if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                serviceRunning = true;
                return serviceRunning;
            }
        }
        return serviceRunning;
    }

    /**
     * Share Application
     */
    private void shareApplication() {
        try {
            // Sends a plain-text share with a subject and the store link through a system chooser.
            // Any exception is logged and not shown to the user.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "myQol");
            String sAux = "https://play.google.com/store/apps/details?id=com.ralnoro.newmyqol \n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Share via"));
            DebugHelper.logRequest(TAG, "Sharing playstore url of App: " + sAux, true, 8);
        } catch (Exception e) {
            DebugHelper.logRequest(TAG, "shareApplication: " + e.toString(), true, 8);
        }
    }

    /**
     * Sends one USER_INFO_FETCH_INTENT broadcast for each piece of user info not yet recorded, so
     * zero, one or two broadcasts go out. It runs from onCreate and again from checkServiceState.
     */
    private void checkUserInfoStatus() {
        boolean isUserHeightUpdated = mPreferenceHelper.getIsUserHeightInfoUpdated();
        boolean isUserWeightUpdate = mPreferenceHelper.getIsUserWeightInfoUpdated();
        //Requesting Height Info
        if (!isUserHeightUpdated) {
            Intent userHeightIntent = new Intent(IntentConstants.USER_INFO_FETCH_INTENT);
            userHeightIntent.putExtra(IntentConstants.USER_INFO_FETCH_TYPE_EXTRA, FitnessConstants.USER_INFO_HEIGHT);
            sendBroadcast(userHeightIntent);
        }
        // Requesting Weight Info
        if (!isUserWeightUpdate) {
            Intent userWeightIntent = new Intent(IntentConstants.USER_INFO_FETCH_INTENT);
            userWeightIntent.putExtra(IntentConstants.USER_INFO_FETCH_TYPE_EXTRA, FitnessConstants.USER_INFO_WEIGHT);
            sendBroadcast(userWeightIntent);
        }
    }

    private void broadcastWithDelay() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                broadcastShowcaseDisplay();
            }
        };
        // Waits 1000 ms on the UI-thread handler before broadcasting.
        mHandler.postDelayed(runnable, 1000);
    }

    private void broadcastShowcaseDisplay() {
        // The active page is checked again when the delayed runnable fires, not when it was
        // scheduled.
        if(IS_APP_USAGE_FRAGMENT_ACTIVE) {
            Log.i(TAG, "broadcastShowcaseDisplay: Since APP Usage Fragment is active,sending Intent");
            Intent showcaseIntent = new Intent(APP_USAGE_SHOWCASE_DISPLAY_INTENT);
            sendBroadcast(showcaseIntent);
        }else {
            Log.i(TAG, "broadcastShowcaseDisplay: No Need to send the intent for showcase");
        }

    }

    private void broadcastFitnessShowcaseDisplay() {
        // Called from onPageSelected right after the flag is set to false, so the check passes on
        // that path.
        if(!IS_APP_USAGE_FRAGMENT_ACTIVE) {
            Log.i(TAG, "broadcastFitnessShowcaseDisplay: Since Fitness is active,sending Intent");
            Intent showcaseIntent = new Intent(FITNESS_SHOWCASE_DISPLAY_INTENT);
            sendBroadcast(showcaseIntent);
        }else {
            Log.i(TAG, "broadcastFitnessShowcaseDisplay: No Need to send the intent for showcase fitness");
        }

    }

    /**
     * Dialog Box for showing option troubleshoot
     */
    private void troubleShootDialog() {
        // The dialog can't be cancelled, so it closes only through its single positive button. It
        // opens from the troubleshoot menu item or from the XIAOMI_TROUBLESHOOT_DISPLAY broadcast.
        MaterialDialog troubleShootDialog = new MaterialDialog.Builder(mContext).title("Xiaomi Notification Problem !").content("On Xiaomi phones,it is necessary to grant 'Pop-up notifications or 'Display pop-up window' permission in your phone settings tp display notification.\n\nTo Enable - Open Settings > Permissions > Permissions > myQoL > Enable 'Display pop-window' option").positiveText("I Understand").cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).build();
        troubleShootDialog.show();
    }

    /** If a crash has been flagged, it emails the log file
     * and clears the flag in shared preference.
     */
    private void reportCrashIssue() {
        boolean isCrashReported = mPreferenceHelper.getIsCrashReported();
        if(isCrashReported){
            DebugHelper.logRequest(TAG, "reportCrashIssue: Crash Report is true and an email will be sent accordingly", true, 8);
            // The version name is only logged. It isn't added to the email.
            String versionName = mProcessHelper.getVersionName();
            DebugHelper.logRequest(TAG, "reportCrashIssue: App Version is " + versionName, true, 8);
            sendLog(true);
            // The flag is cleared right after the mail thread starts, not after the mail succeeds,
            // so a failed send is not retried on the next launch.
            mPreferenceHelper.setIsCrashReported(false);
        }
    }
}
