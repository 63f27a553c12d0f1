/*
 * Reads the IMSI and line number of each active SIM and maps an IMSI to a carrier label.
 * getSubscriberId builds a map whose keys end in a slot suffix, and putSim fills one slot's pair
 * from a per-subscription TelephonyManager. getServiceChannel is independent: it takes one IMSI
 * string and returns a carrier label, for example an IMSI read from that map.
 */
package com.kc.clouddesk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.kc.common.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUtils {

    /**
     * 各卡的 imsi 和号码，名字与设置页、来电窗一样交叉：imsi2/phonenumber2 为卡槽1（拨号的卡 0），
     * imsi1/phonenumber1 为卡槽2（拨号的卡 1）；读不到的不放。
     */
    public static Map<String, String> getSubscriberId(Context context) {
        Map<String, String> map = new HashMap<>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<SubscriptionInfo> infos = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    // The suffix is 2 minus the slot index, so slot index 0 gives
                    // "imsi2"/"phonenumber2" and slot index 1 gives "imsi1"/"phonenumber1".
                    // createForSubscriptionId gives a manager bound to that one SIM, so each entry
                    // reads its own card.
                    putSim(map, String.valueOf(2 - info.getSimSlotIndex()), tm.createForSubscriptionId(info.getSubscriptionId()));
                }
            }
        } else {
            // Below Android N there is no per-subscription manager, so the default manager's
            // values go under suffix "2", the key used for slot index 0 above.
            putSim(map, "2", tm);
        }
        return map;
    }

    private static void putSim(Map<String, String> map, String slot, TelephonyManager tm) {
        // Both puts share one try. If the IMSI read succeeds but the number read throws, the map
        // keeps the IMSI without a phone number.
        try {
            map.put("imsi" + slot, tm.getSubscriberId());
            map.put("phonenumber" + slot, tm.getLine1Number());
        } catch (SecurityException e) {
            // A missing phone permission is logged to the local file and the slot is skipped, so
            // the method never fails for that reason.
            LogUtils.saveToSDCard(e);
        }
    }

    /**
     * 由 imsi 得运营商：移动、联通、电信，其它或为空时 "未知"
     */
    public static String getServiceChannel(String imsi) {
        if (imsi == null) {
            return "未知";
        }
        // Prefixes are tested in this order and the first match wins; a null or unmatched IMSI
        // returns "未知".
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                || imsi.startsWith("46007") || imsi.startsWith("46008")) {
            return "移动";
        }
        if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
            return "联通";
        }
        if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            return "电信";
        }
        return "未知";
    }
}
