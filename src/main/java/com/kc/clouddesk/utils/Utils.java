package com.kc.clouddesk.utils;

import android.os.Build;

/**
 * The desk's helpers; textIsEmpty and the others come from the visit recorder's Utils.
 */
public class Utils extends com.kc.chatrecord.util.Utils {

    /**
     * 手机型号
     */
    public static String getXingHao() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
