/* Stand-in for Crashlytics (see README): the crash-reporting service is not rebuilt; this kit does nothing. */
package com.crashlytics.android;

public class Crashlytics {
}
