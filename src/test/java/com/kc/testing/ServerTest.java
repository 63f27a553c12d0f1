/*
 * Before every test it starts a new CrmServer, writes a user row through the app's content
 * provider with webhost set to that server, and points ARouter at this test's application; after
 * every test the server is stopped. JUnit runs a superclass's @Before methods before a subclass's,
 * so subclasses already find app and server set. waitFor is the shared way to await network
 * answers, since the paused main looper runs only when a test idles it.
 */
package com.kc.testing;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.kc.stubserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that reach the CRM server: starts the stand-in server on 127.0.0.1, points the user row's
 * webhost at it, and waits for the app's asynchronous answers on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected Application app;
    protected CrmServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CrmServer.start();
        ContentValues row = new ContentValues();
        row.put("ticket", "ticket-1");
        row.put("hide", "0");
        row.put("userid", "1");
        row.put("webhost", server.url());
        row.put("msg_type", "1");
        row.put("custom_name", "云桌面");
        row.put("serialnumber", "SN-1");
        row.put("phonenumber", "13800000000");
        app.getContentResolver().insert(Uri.parse("content://com.kc.clouddesk/user"), row);
        // ARouter starts once per JVM and keeps the first test's application for its context-free starts
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        // _ARouter and mContext are the library's internal names, found by reflection; set(null,
        // app) works because the field is static.
        context.setAccessible(true);
        context.set(null, app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second limit uses wall-clock time because the server answers on real threads.
        // Each round first idles the looper, so answers already posted are delivered before the
        // condition is checked, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
