package com.ralnoro.chalathi.util;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the lists show it: its name, icon, package name and whether it is checked.
 */
public class AppListItem {
    private String appName;
    private Drawable appIcon;
    private String appPackageName;
    private boolean checked;

    public AppListItem(String appName, Drawable appIcon, String appPackageName, boolean checked) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.appPackageName = appPackageName;
        this.checked = checked;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
