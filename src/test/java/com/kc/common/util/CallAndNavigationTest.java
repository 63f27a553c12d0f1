/*
 * Checks the intents that GetAppInfo.callPhone and ActivityHelper start, and the SPUtils keys that
 * callPhone leaves behind. next() pops one intent from Robolectric's queue of started activities,
 * so each action is followed by exactly one read.
 */
package com.kc.common.util;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallAndNavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next() {
        // This returns null when nothing was started, so a missing intent fails at the first
        // getAction on the result.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void callPhoneUsesTheChosenSimAndKeepsTheNumber() {
        // With sdcard_use at 1, slot 1 is used directly. The dialled number is stored under
        // hostory_call as the last number called.
        SPUtils.put("sdcard_use", 1);
        GetAppInfo.callPhone("13800138000", app);
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals("13800138000", SPUtils.get("hostory_call", ""));
    }

    @Test
    public void alternatingSimsSwitchOnEachCall() {
        // With sdcard_use at 2, the slot alternates, and the slot just used is stored in
        // sdcard_prv_use. From an empty store, the first call goes on slot 1 and stores 1, and the
        // next goes on slot 0 and stores 0. The two reads use different defaults, so neither check
        // can pass on a default.
        SPUtils.put("sdcard_use", 2);
        GetAppInfo.callPhone("10086", app);
        assertEquals(1, next().getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(1, SPUtils.get("sdcard_prv_use", 0));
        GetAppInfo.callPhone("10010", app);
        assertEquals(0, next().getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(0, SPUtils.get("sdcard_prv_use", 1));
        assertEquals("10010", SPUtils.get("hostory_call", ""));
    }

    @Test
    public void systemTargets() {
        // startCall gives a DIAL intent, not CALL, with FLAG_ACTIVITY_NEW_TASK set, since no
        // activity is passed to start it from.
        ActivityHelper.startCall("10086");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityHelper.startSms("10086", "你好");
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("你好", sms.getStringExtra("sms_body"));

        ActivityHelper.startHome();
        Intent home = next();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
