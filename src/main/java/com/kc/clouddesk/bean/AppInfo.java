/*
 * Immutable value built from a ResolveInfo in MainActivity; packageName is what gets matched
 * against the server's apkname to pick a local icon.
 */
package com.kc.clouddesk.bean;

import android.graphics.drawable.Drawable;

/**
 * 手机上安装的一个可启动应用
 */
public class AppInfo {
    private String packageName;
    private String name;
    private Drawable icon;

    public AppInfo(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
