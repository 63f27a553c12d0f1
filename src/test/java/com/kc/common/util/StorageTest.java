/*
 * Checks that SPUtils stores strings, ints and booleans, and that WxContactHelper keeps one friend
 * flag per phone number. Each test starts from an empty store, which the first reads depend on.
 */
package com.kc.common.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void spUtilsKeepsStringsIntsAndBooleans() {
        // Before any put, the default passed in is what comes back.
        assertEquals("none", SPUtils.get("serialnumber", "none"));
        assertEquals(5, SPUtils.get("sdcard_use", 5));
        SPUtils.put("serialnumber", "SN-3");
        SPUtils.put("sdcard_use", 1);
        SPUtils.put("is_start_record", true);
        assertEquals("SN-3", SPUtils.get("serialnumber", ""));
        assertEquals(1, SPUtils.get("sdcard_use", 0));
        assertEquals(true, SPUtils.get("is_start_record", false));
    }

    @Test
    public void wxContactHelperKeepsTheFriendFlagPerNumber() {
        // An unknown number reads as 0. Updates to one number leave the others alone.
        assertEquals(0, WxContactHelper.queryWxContact(app, "13800000001"));
        WxContactHelper.updateWxContact(app, 1, "13800000001");
        WxContactHelper.updateWxContact(app, 2, "13800000002");
        assertEquals(1, WxContactHelper.queryWxContact(app, "13800000001"));
        // Writing 0 replaces the earlier 1 for the same number rather than adding to it.
        WxContactHelper.updateWxContact(app, 0, "13800000001");
        assertEquals(0, WxContactHelper.queryWxContact(app, "13800000001"));
        assertEquals(2, WxContactHelper.queryWxContact(app, "13800000002"));
    }
}
