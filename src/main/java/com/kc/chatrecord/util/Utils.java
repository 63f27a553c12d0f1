/*
 * Independent, stateless device and text helpers. They read this app's version name through
 * BaseApplication.context, find the package of the default home app and open system settings. They
 * also normalize empty text, mask phone numbers and build a number-plus-timestamp string.
 */
package com.kc.chatrecord.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.kc.chatrecord.BaseApplication;

public class Utils {

    public static final String TAG = "utils";

    /**
     * Returns an empty string if the package manager cannot find this package.
     */
    public static String getAppVersion() {
        String versionName = "";
        try {
            PackageManager pm = BaseApplication.context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(BaseApplication.context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 获取默认桌面
     */
    public static String getDefaultHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo.activityInfo == null)
            return "";
        // With several launchers and no default, resolveActivity returns the system chooser, whose
        // package is android; that case and a missing activityInfo both give an empty string.
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            Log.e(TAG, "resolveActivity--->" + "无默认设置");// 有多个桌面程序存在，且未指定默认项时；
            return "" ;
        } else {
            Log.e(TAG, "默认桌面为：" + resolveInfo.activityInfo.packageName + "." +
                    resolveInfo.activityInfo.name);
            return resolveInfo.activityInfo.packageName;
        }
    }


    public static void jumpSettingsUI(Activity activity) {
        Intent jumpAddIntent = new Intent();
        //打开系统设置界面
        jumpAddIntent.setAction(Settings.ACTION_SETTINGS);
        activity.startActivity(jumpAddIntent);
    }

    /**
     * null, an empty string and the literal text null all give an empty string; anything else is
     * returned as is.
     */
    public static String textIsEmpty(String text) {

        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.equals("null")) {
            return "";
        }


        return text;


    }

    /**
     * 处理带国家码的号码，是否显示区号
     */
    public static String formatPhoneNumber(boolean isShow, String text) {
        // new String(text) throws NullPointerException on null input; when isShow is false this
        // unchanged copy is returned.
        String str = new String(text);
        if (isShow) {

            // + 86的去掉前面+86
            if (text.startsWith("+86")) {
                // The +86 prefix is removed before the length checks, so they apply to the
                // remaining digits.
                str = text = text.substring(3, text.length());
            }
            // A number starting with 1 and longer than 10 keeps its first 3 characters and
            // everything from index 7, so 13800000000 becomes 138****0000.
            if (text.startsWith("1") && text.length() > 10) {
                //大陆号码去掉中间四位
                str = text.substring(0, 3) + "****" + text
                        .substring(7, text.length());

            } else {
                //号码长度大于7的去掉中间三位
                if (text.length() > 7) {
                    // Keeps 4 leading characters and everything from index 7, so indices 4 to 6
                    // are replaced: 02012345678 becomes 0201***5678. Numbers of 7 or fewer
                    // characters are returned unchanged.
                    str = text.substring(0, 4) + "***" + text
                            .substring(7, text.length());
                }

            }


        } else {
            return str;
        }


        return str;
    }
    public static String genNumber(String number){
        // Passes the current time and the pattern yyyyMMddHHmmss to the common module's
        // DateUtils.dateToString and joins its result to number with an underscore.
        return number+"_"+ com.kc.common.util.DateUtils.dateToString(System.currentTimeMillis(),"yyyyMMddHHmmss");
    }
}
