/*
 * Shared base for the browser tests, built on ServerTest, whose server and app it uses. A @Before
 * hook empties FileProvider's static cache, open fills activity, webView and bridge for the test,
 * and the remaining helpers read Robolectric's shadows: the clipboard, broadcasts, started
 * intents, the main looper and toasts.
 */
package com.kc.miniweb;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.kc.common.R;
import com.kc.common.util.ActivityHelper;
import com.kc.miniweb.activity.BroswerActivity;
import com.kc.miniweb.utils.CommonWebInterface;
import com.kc.testing.ServerTest;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the browser the way the app does (ActivityHelper.startWebApp → ARouter) on a page of the server
 * stand-in and hands the tests the bridge object the page sees under BroswerActivity.JS_NAME.
 */
public abstract class BrowserTestBase extends ServerTest {
    /**
     * Set by open; null until a test calls it, and replaced on each call.
     */
    protected BroswerActivity activity;
    protected WebView webView;
    /**
     * The same object the page calls; tests call its methods directly on the test thread unless
     * they go through BridgeTest.fromPage.
     */
    protected CommonWebInterface bridge;

    /** FileProvider keeps the roots it read first, and each test has its own temporary directories. */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // Reached by reflection because the field is private and static; get(null) reads the
        // static map, and a missing field makes every test fail with NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected void open(String path) {
        ActivityHelper.startWebApp("callrecord", server.url() + path);
        // No activity is run by startWebApp here: its intent is taken from the queue, checked, and
        // built with setup, which runs create, start and resume.
        Intent intent = nextStarted();
        assertEquals(BroswerActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(BroswerActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(com.kc.miniweb.R.id.mw_webview);
        // The object is looked up by the name the activity registered, and the cast holds only
        // because that object is a CommonWebInterface.
        bridge = (CommonWebInterface) shadowOf(webView).getJavascriptInterface(BroswerActivity.JS_NAME);
    }

    protected String clip() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; throws if nothing has been copied in this
        // test.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected Intent lastBroadcast(String action) {
        Intent last = null;
        // Scans every broadcast sent so far and keeps the last one with this action; assertNotNull
        // uses the action as its failure message.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        assertNotNull(action, last);
        return last;
    }

    protected static String loadedUrl(BroswerActivity browser) {
        return shadowOf((android.webkit.WebView) browser.findViewById(com.kc.miniweb.R.id.mw_webview)).getLastLoadedUrl();
    }

    protected Intent nextStarted() {
        // Removes and returns the latest started intent; a second call gives the start before it,
        // and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void idle() {
        // Runs only tasks already due; delayed ones need idleFor with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the toasts shown so far (ToastUtil's own view). */
    protected List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // Every toast is read through ToastUtil's custom view, so a toast without
            // R.id.textview would throw here.
            texts.add(((TextView) toast.getView().findViewById(R.id.textview)).getText().toString());
        }
        return texts;
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // null when no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textview)).getText().toString();
    }
}
