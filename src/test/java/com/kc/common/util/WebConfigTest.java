/*
 * Checks that WebConfig's getters read the fields of the row served at the user content URI. The
 * first test inserts one row through the app's resolver and reads every field back. The second
 * deletes all rows and checks what each getter falls back to.
 */
package com.kc.common.util;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WebConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri user = Uri.parse("content://com.kc.clouddesk/user");

    @Test
    public void readsEachFieldOfTheUserRow() {
        ContentValues row = new ContentValues();
        row.put("ticket", "T-9");
        row.put("hide", "1");
        row.put("userid", "7");
        row.put("webhost", "http://127.0.0.1:8080");
        // Stored as the string "2", msg_type comes back from getSendMsgType as the int 2.
        row.put("msg_type", "2");
        row.put("custom_name", "某某公司");
        row.put("serialnumber", "SN-42");
        row.put("phonenumber", "13912345678");
        app.getContentResolver().insert(user, row);
        assertEquals("T-9", WebConfig.getAuthTicket(app));
        assertEquals("1", WebConfig.getNumberHide(app));
        assertEquals("http://127.0.0.1:8080", WebConfig.getWebHost(app));
        assertEquals(2, WebConfig.getSendMsgType(app));
        assertEquals("某某公司", WebConfig.getCustom(app));
        assertEquals("SN-42", WebConfig.getSerialNumber(app));
        assertEquals("13912345678", WebConfig.getPhoneNumber(app));
    }

    @Test
    public void fallbacksWithoutARow() {
        // With no row, ticket, custom name and phone number give an empty string, host, hide and
        // serial number give "-1", and the message type gives 1.
        app.getContentResolver().delete(user, null, null);
        assertEquals("", WebConfig.getAuthTicket(app));
        assertEquals("", WebConfig.getCustom(app));
        assertEquals("", WebConfig.getPhoneNumber(app));
        assertEquals("-1", WebConfig.getWebHost(app));
        assertEquals("-1", WebConfig.getNumberHide(app));
        assertEquals("-1", WebConfig.getSerialNumber(app));
        assertEquals(1, WebConfig.getSendMsgType(app));
    }
}
