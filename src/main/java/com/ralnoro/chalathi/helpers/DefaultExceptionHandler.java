package com.ralnoro.chalathi.helpers;

import android.content.Context;

import com.sasnee.scribo.DebugHelper;

//This class will catch  uncaught exceptions
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    // debug tag
    private static final String TAG = "DefaultExceptionHandler";

    // Flag to show ADB logs
    private  boolean showADBLogs = true;

    //Private application context
    private Context mContext;

    // Default exception handler
    private Thread.UncaughtExceptionHandler defaultUEH;

    //Preference helper
    private PreferenceHelper mPreferenceHelper ;

    public DefaultExceptionHandler(Context context) {
        // Captured once here; every crash is passed on to it at the end, so the handler in place
        // before this one still runs after the report is logged.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        mContext = context;
        mPreferenceHelper = new PreferenceHelper(context);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Update preference: uncaught exception data is available
        mPreferenceHelper.setIsCrashReported(true);

        //Save stacktrace as string
        StackTraceElement[] arr = e.getStackTrace();

        String report = e.toString()+"\n\n";
        report += "--------- Stack trace ---------\n\n";

        for (int i=0; i<arr.length; i++) {
            report += "    "+arr[i].toString()+"\n";
        }

        report += "-------------------------------\n\n";

        // getting the Cause of the Exception and printing it
        Throwable cause = e.getCause();

        // Only the direct cause is added; causes further down the chain are not included.
        if (cause != null) {
            report += "--------- Cause ---------\n\n";
            report += cause.toString()+"\n\n";
            arr = cause.getStackTrace();

            for (int i=0; i<arr.length; i++) {  // Printing the stack trace of the Cause
                report += "    "+arr[i].toString()+"\n";
            }
            report += "-------------------------\n\n";
        }
        DebugHelper.logRequest(TAG,"uncaughtException: Crash Report \n "+report,showADBLogs,1 );

        // Called last, after the log, since the previous handler may end the process.
        defaultUEH.uncaughtException(t, e);
    }
}
