/*
 * Lets the user choose which launchable installed apps belong to a stored app-control list.
 * onCreate sets up the screen and shows a progress dialog that cannot be cancelled. After a
 * two-second delay, updateUi fills mAppDisplayList from the package manager and the database,
 * hands it to a new adapter and dismisses the dialog. Search text filters that list through the
 * adapter. The save action compares the checked items with the database rows, inserts and deletes
 * rows to match, and then leaves the screen. mAppDisplayList is the shared state read by the
 * adapter setup, the search filter and the save diff.
 */
package com.ralnoro.chalathi.activites;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.adapters.AppListAdapter;
import com.ralnoro.chalathi.constants.ColorConstants;
import com.ralnoro.chalathi.helpers.ApplicationConstants;
import com.ralnoro.chalathi.helpers.DatabaseHelpers;
import com.ralnoro.chalathi.helpers.DefaultExceptionHandler;
import com.ralnoro.chalathi.model.domain.AppControlDomain;
import com.ralnoro.chalathi.util.AppListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the search view's query listener, so each keystroke in the toolbar search box reaches
 * onQueryTextChange.
 */
public class AppListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = "AppListActivity";

    //List of AppInfo and their Information for displaying : No Database
    private ArrayList<AppListItem> mAppDisplayList;

    //Interface Componnents
    private Toolbar mToolbar;
    /**
     * Stays null until the delayed updateUi call creates it, which happens about two seconds after
     * onCreate.
     */
    private AppListAdapter mAppListAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Assigned in showProgressDialog and dismissed by updateUi once the list is loaded.
     */
    private MaterialDialog mProgressDialog;

    //Database Helper
    private DatabaseHelpers mDatabaseHelpers;

    //Package Manager of the Applicaiton
    private PackageManager mPackageManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        //Setting uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        //Setting up the screen orientaion and reverse portrait disabled
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /* Setup the toolbar */
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar installed on the line above, which is why it can
        // be dereferenced directly here.
        getSupportActionBar().setTitle(R.string.title_app_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Updating status bar colour
        updateStatusBarColor();

        mRecyclerView = (RecyclerView) findViewById(R.id.list);

        int numberOfColumns = 2;
        // Lays the app items out in a two-column grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));

        // Starts empty; getAppList clears and refills this same list instance each time it runs.
        mAppDisplayList = new ArrayList<>();
        mPackageManager = getPackageManager();

        mDatabaseHelpers = new DatabaseHelpers(this);

        //Progress Dialog
        showProgressDialog();
    }

    private void updateStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop (API 21) and above
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The map holds a color resource id that ContextCompat resolves to a color value;
            // clearing the translucent flag and adding the draw-backgrounds flag lets
            // setStatusBarColor take effect, and the surrounding API 21 guard is needed because
            // setStatusBarColor exists only from that level.
            int statusBarColor = ContextCompat.getColor(this,ColorConstants.colorMap.get(ColorConstants.APP_USAGE_FRAGMENT_COLOR));
            window.setStatusBarColor(statusBarColor);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_list, menu);

        //Setting up the search options
        MenuItem item = menu.findItem(R.id.action_search);
        //Setting the Search Icon
        IconicsDrawable searchIcon = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_search)
                .color(Color.WHITE)
                .sizeDp(20);
        //apply the icon to menu
        menu.findItem(R.id.action_search).setIcon(searchIcon);


        // The action view of the search item is a SearchView, and this activity becomes its query
        // listener.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        //Setting the Save Icon
        IconicsDrawable saveIcon = new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_content_save)
                .color(Color.WHITE)
                .sizeDp(20);
        //Apply the icon to menu
        menu.findItem(R.id.action_save).setIcon(saveIcon);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result= true;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            // updateAppControlList writes the changes to the database and itself calls
            // onBackPressed, so the screen closes before the super call below returns its result.
            updateAppControlList();
            result = super.onOptionsItemSelected(item);
        }else if (id == R.id.action_search){

        }

        else if (id == android.R.id.home) {
            // The toolbar's up arrow behaves the same as the system back button.
            onBackPressed();
        }else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    //******************************************************************************************************************
    //Code pertaining to the UI
    //******************************************************************************************************************

    //Progress Dialog Handing
    private void showProgressDialog(){
        // progress(true, 100) makes the progress bar indeterminate, and cancelable(false) keeps
        // the user from dismissing it before the list is loaded.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(R.string.msg_fetch_list)
                .progress(true, 100)
                .cancelable(false)
                .build();

        mProgressDialog.show();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() { // this is just a runnable
            @Override
            public void run() {
                // call once progress is complete
                updateUi();
            }
        };
        // The Handler is bound to the thread running onCreate, which is the main thread, so
        // updateUi and all the package and database queries in it run on the UI thread after a
        // fixed 2000 ms wait.
        handler.postDelayed(runnable, 2000); // here you can define how long you want to load
    }

    private void dismissProgressDialog(){
        // Dismisses only a dialog that exists and is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    private void updateUi() {

        // The list must be built before the adapter is constructed, because the adapter receives
        // mAppDisplayList itself.
        getAppList();

        mAppListAdapter = new AppListAdapter(this, mAppDisplayList);
        mRecyclerView.setAdapter(mAppListAdapter);

        dismissProgressDialog();
    }

    /*This function if for sending the List of current apps to populating the screen*/
    private void getAppList() {
        //Clearing the list
        mAppDisplayList.clear();

        PackageManager pm = getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> checkedList = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo packageInfo : packages) {
            try {
                // Only packages that have a launch intent are kept, and this app's own package is
                // left out; an exception for one package is printed and that package is skipped.
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    if(!packageInfo.packageName.equals(ApplicationConstants.CURRENT_APP_PACKAGE_NAME)) {
                        checkedList.add(packageInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Collections.sort(checkedList, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo o1, ApplicationInfo o2) {

                // Sorts case-insensitively by visible label; loadLabel is called again on every
                // comparison.
                return o1.loadLabel(pm).toString().compareToIgnoreCase(o2.loadLabel(pm).toString());
            }
        });

        //Build the display items, marking the packages already in the database as checked
        for (ApplicationInfo applicationInfo : checkedList) {

            String appPackageName = applicationInfo.packageName;
            boolean isChecked = false;

            //Check the database to see if the package exists
            AppControlDomain appControlDomain = mDatabaseHelpers.getAppControlItemByPackageName(appPackageName);

            // A package counts as checked when the database already holds a row for it, which
            // costs one lookup per listed app.
            if (appControlDomain != null){
                isChecked = true;
            }

            String appNametext = applicationInfo.loadLabel(mPackageManager).toString();
            Drawable appIconRes = applicationInfo.loadIcon(mPackageManager);

            AppListItem newAppItem = new AppListItem(appNametext, appIconRes, appPackageName, isChecked);

            mAppDisplayList.add(newAppItem);
        }

        // Collections.sort is stable, so this moves checked items to the front while keeping the
        // alphabetical order inside each group; for example, [A unchecked, B checked, C unchecked]
        // becomes [B, A, C], because comparing A with B returns 1.
        Collections.sort(mAppDisplayList, new Comparator<AppListItem>() {
            @Override
            public int compare(AppListItem lhs, AppListItem rhs) {
                return (rhs.isChecked() ? 1 : 0) - (lhs.isChecked() ? 1 : 0);
            }
        });

    }

    /**
     * Brings the database in line with the checked items. For example, with checked {a, b} and
     * database {b, c}, the combined set is {a, b, c}, a is inserted, c is deleted, and b is left
     * alone.
     */
    private void updateAppControlList() {
        List<String> updatedCheckList  = new ArrayList<>();

        //Preparing a list of only checked items for further processing
        for (AppListItem appListItem:mAppDisplayList){
            if (appListItem.isChecked()) {
                updatedCheckList.add(appListItem.getAppPackageName());
            }
        }

        List<AppControlDomain> appControlList = mDatabaseHelpers.getAllAppControlItems();
        List<String> databaseList = new ArrayList<>();

        for(AppControlDomain appControlDomain: appControlList){
            databaseList.add(appControlDomain.getAppPackageName());
        }

        List<String> combinedList = combineLists(updatedCheckList, databaseList);
        List<String> addList = subtractLists(combinedList, databaseList);
        List<String> deleteList = subtractLists(combinedList, updatedCheckList);

        //Have to Add these appPackageName values to database
        for (String packageName : addList) {
            AppControlDomain appControl = new AppControlDomain(packageName);
            mDatabaseHelpers.createAppControlItem(appControl);
        }

        //Have to Delete these appPackageName values from database
        for (String packageName : deleteList) {
            AppControlDomain appControlDb =
                    mDatabaseHelpers.getAppControlItemByPackageName(packageName);
            // The row is looked up again by package name because deletion takes the row id as a
            // string.
            mDatabaseHelpers.deleteAppControlItem(String.valueOf(appControlDb.getAppControlId()));
        }

        // getAllAppControlItems is read again here so the log shows the state after the inserts
        // and deletes.
        Log.i(TAG, "updateAppControlList: Updated List of Apps is "+mDatabaseHelpers.getAllAppControlItems());

        displaySucessToast();
        // Saving also closes the screen, after the toast is shown.
        onBackPressed();
    }

    private void displaySucessToast() {
        String toastMessage = getString(R.string.msg_app_control_list_updated);
        StyleableToast st = new StyleableToast(this, toastMessage, Toast.LENGTH_LONG);
        st.setBackgroundColor(getResources().getColor(R.color.grey_800));
        st.setTextColor(getResources().getColor(R.color.yellow_500));
        st.setMaxAlpha();
        st.show();
    }

    /**
     * The HashSet removes duplicates, so the returned list holds each value once, in no particular
     * order.
     */
    public <T> List<T> combineLists(List<T> list1, List<T> list2) {
        Set<T> set = new HashSet<>();

        set.addAll(list1);
        set.addAll(list2);

        return new ArrayList<>(set);
    }

    /**
     * Works on copies so that neither argument list is changed; removeAll drops every element of
     * the first copy that is equal to any element of the second.
     */
    public <T> List<T> subtractLists(List<T> list1, List<T> list2) {
        List<T> newList1=new ArrayList<>();
        List<T> newList2=new ArrayList<>();

        //Creating a new List such that existing list is not edited.
        newList1.addAll(list1);
        newList2.addAll(list2);

        newList1.removeAll(newList2);

        return newList1;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering always starts from the full mAppDisplayList, not from the previous result, so
        // deleting characters widens the matches again; an empty query matches every item.
        final List<AppListItem> filteredModelList = filter(mAppDisplayList, newText);
        Log.v("App",newText+", "+mAppDisplayList.size()+", "+filteredModelList.size());
        // The adapter moves to the filtered list, and scrolling to position 0 keeps the first
        // match in view.
        mAppListAdapter.animateTo(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    private List<AppListItem> filter(List<AppListItem> items, String query) {
        // Both the query and the app names are lowercased, so matching is a case-insensitive
        // substring test; for example, "cal" matches "Calendar" and "Local Notes".
        query = query.toLowerCase();

        final List<AppListItem> filteredAppList = new ArrayList<>();
        for (AppListItem appListItem : items) {
            final String appName = appListItem.getAppName().toLowerCase();
            if (appName.contains(query)) {
                filteredAppList.add(appListItem);
            }
        }
        return filteredAppList;
    }
}
