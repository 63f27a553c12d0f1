/*
 * Starts phone calls on a chosen SIM and ends the current call. callPhone reads the slot setting
 * through SPUtils, so SPUtils.init must have run first. It saves the dialled number back through
 * SPUtils and launches an ACTION_CALL intent that names the slot in two ways: the vendor slot
 * extras always, and the matching call-capable phone account from Android M on.
 */
package com.kc.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.List;

public class GetAppInfo {
    // 各厂商双卡拨号用的卡槽参数
    private static final String[] SLOT_EXTRAS = {"com.android.phone.extra.slot", "slot"};

    /**
     * 直接拨打电话。卡由设置 "sdcard_use" 决定：0 卡1，1 卡2，2 两张卡轮流（上次用的卡存在
     * "sdcard_prv_use"）。号码存为 "hostory_call"。
     */
    public static void callPhone(String number, Context context) {
        int slot = (int) SPUtils.get("sdcard_use", 0);
        if (slot == 2) {
            // Alternating mode: a stored 0 gives slot 1, anything else gives slot 0, and the
            // choice is saved. Starting from the default 0, successive calls go 1, 0, 1, 0.
            slot = (int) SPUtils.get("sdcard_prv_use", 0) == 0 ? 1 : 0;
            SPUtils.put("sdcard_prv_use", slot);
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String extra : SLOT_EXTRAS) {
            intent.putExtra(extra, slot);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> accounts = telecomManager.getCallCapablePhoneAccounts();
            // The account list is indexed by slot, so slot 1 needs at least two call-capable
            // accounts; with fewer, no account handle is attached.
            if (accounts != null && accounts.size() > slot) {
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(slot));
            }
        }
        // The number is saved before the call starts, so it is stored even if the dial screen is
        // left at once.
        SPUtils.put("hostory_call", number);
        context.startActivity(intent);
    }

    /**
     * 挂断当前通话
     */
    public static void callPhoneEnd(Context context) {
        // Below Android P nothing happens, since TelecomManager.endCall only exists from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.endCall();
        }
    }
}
