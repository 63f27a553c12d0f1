/*
 * Reports whether an active network is connected, through ConnectivityManager; checkNet adds a red
 * toast for the offline case, so a caller can bail out with one check.
 */
package com.kc.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * 没有网络时提示并返回 false
     */
    public static boolean checkNet(Context context) {
        if (!isConnected(context)) {
            ToastUtil.showToastRED(context, "网络不可用，请检查网络");
            return false;
        }
        return true;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
