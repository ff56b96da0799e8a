package com.ralnoro.chalathi.activites;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.constants.ColorConstants;
import com.ralnoro.chalathi.helpers.DefaultExceptionHandler;
import com.ralnoro.chalathi.helpers.IntentConstants;
import com.ralnoro.chalathi.helpers.ProcessHelper;

import io.fabric.sdk.android.Fabric;

/**
 * Shows the version, then hands over to NewMainActivity after one second. When opened as the About
 * page, it stays until the user leaves.
 */
public class SplashActivity extends AppCompatActivity {

	private static final String TAG = "SplashActivity";

	private Context mContext;
	private ProcessHelper mProcessHelper;

	private boolean isAbout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.splashscreen);

		//Setting uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
		mContext = this;

		mProcessHelper = new ProcessHelper(mContext);

		//Figure out if this activity was opened as the About page
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getBoolean returns false when the key is absent, so a plain launch still proceeds to
			// the main screen.
			isAbout = extras.getBoolean(IntentConstants.ABOUT_PAGE_DISPLAY_INTENT);
		}

		versionInfo();
		displaySplashScreen();
		updateStatusBarColor();
	}

	private void updateStatusBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop (API 21) and above
			// Clearing the translucent flag and asking to draw system bar backgrounds is what lets
			// setStatusBarColor take effect.
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusBarColor = ContextCompat.getColor(this,ColorConstants.colorMap.get(ColorConstants.SPLASH_ACTIVITY_COLOR));
			window.setStatusBarColor(statusBarColor);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//Getting the application Version information in here.
	public void versionInfo(){
		String versionName = mProcessHelper.getVersionName();
		TextView version_info = (TextView) findViewById(R.id.version_info);
		version_info.setText(getString(R.string.title_version)+" : "+versionName);
	}

	public void displaySplashScreen() {
		//this isAbout Flag will prevent showing of Splash Activity
		//Every time the help, or about pages are shown
		if (!isAbout){
			/* Thread to show the splash screen and pass control to the main activity*/
			Thread background = new Thread() {
				public void run() {
					try {

						// Thread will sleep for 1000 = 1 second
						sleep(1 * 1000);

						// After a second start next activity
						Intent i = new Intent(getBaseContext(),NewMainActivity.class);

						startActivity(i);
						// Finishing the splash keeps the back button from returning to it from the
						// main screen.
						finish();

					} catch (Exception e) {
					}
				}
			};

			background.start();
		}
	}
}
