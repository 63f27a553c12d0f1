/*
 * Helpers shared by the contact screen tests: they open screens through ARouter and Robolectric,
 * drive the main looper, fake touches and network loss, and read back text, toasts and menu
 * dialogs. Screen starts are not run by themselves. Each launch leaves an intent on the shadow
 * application, nextStarted pops those intents in order, and the test then builds the activity from
 * one. The ask and rows helpers read the test server over HTTP, so a test can compare a screen
 * with what the server holds at that moment.
 */
package com.kc.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kc.common.widget.MenuDialog;
import com.kc.contact.activity.MainActivity;
import com.kc.testing.ServerTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts tests: the server stand-in, the contact screens' openers and what their rows, menus and toasts show. */
public abstract class ContactTestBase extends ServerTest {
    /**
     * Active network saved by network(false) and put back by network(true); it stays null until
     * the network has been taken away once.
     */
    private NetworkInfo network;

    /** Opens /contacts/activity/main the way the desk does. */
    protected MainActivity openMain(String number) {
        // Navigation only records the start. The activity is then built from that recorded intent
        // so the number extra reaches it, and nextStarted fails if the route led to another
        // screen.
        ARouter.getInstance().build("/contacts/activity/main").withString("number", number).navigation(app);
        return Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
    }

    /**
     * Returns the first attached fragment that is an instance of cls, so the activity must be set
     * up and the tab shown first; if none matches, an AssertionError names the class.
     */
    protected static Fragment tab(MainActivity main, Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Each call takes the oldest started intent off the queue, so calls must follow launches one
     * for one.
     */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next started screen, which must be cls. */
    protected Intent nextStarted(Class<?> cls) {
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations (smooth scrolls, delayed posts) run. */
    protected static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis and runs each task as its time comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Takes the device's network away, or gives it back. */
    protected void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taking the network away first saves the active info, and giving it back reuses that
        // saved info, so calls pair off as off, then on.
        network = on ? network : manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    /** The content of a pull-to-refresh layout is back in place: no refresh or load-more spins. */
    protected static void assertSettled(View content) {
        // Half a second of looper time lets the header or footer animate back; a translation of
        // exactly zero then means nothing is offset.
        idleFor(500);
        assertEquals(0f, content.getTranslationY(), 0f);
    }

    /** No dialog is left on screen. */
    protected static void assertNoDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog + " still shown", !dialog.isShowing());
        }
    }

    /** Drags the finger up over a pull-to-load layout whose list is at its end. */
    protected static void pullUp(View refreshLayout) {
        float x = refreshLayout.getWidth() / 2f;
        // Example: on a 1000 px tall layout the finger goes down at y = 800, moves up 60 px every
        // 10 ms for ten steps to y = 200, and lifts at 120 ms, a 600 px drag.
        float y = refreshLayout.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
        idle();
    }

    /** Touches the side bar at letter index (0 "#", 1 "A" ... 26 "Z"). */
    protected static void touchLetter(View sideBar, int index) {
        // The bar is taken as 27 equal bands and the touch lands mid-band: with a height of 540,
        // index 1 gives (1 + 0.5) × 540 / 27 = 30.
        float y = (index + 0.5f) * sideBar.getHeight() / 27f;
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The text of the latest ToastUtil toast. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null until a toast has been shown since the last reset, so tests can poll for a non-null
        // value.
        return toast == null ? null : text(toast.getView(), com.kc.common.R.id.textview);
    }

    /** Taps item position of the MenuDialog on top. */
    protected static void chooseMenu(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or some other dialog; both fail here, with that dialog in
        // the message.
        if (!(dialog instanceof MenuDialog)) {
            throw new AssertionError("no menu shown: " + dialog);
        }
        ListView list = (ListView) dialog.findViewById(com.kc.common.R.id.cm_listview);
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** The "data" rows of a server answer; a "query" filter JSON is added when given. */
    protected JsonArray rows(String pathAndQuery, String... filter) throws Exception {
        // Only the first filter is used. It is URL-encoded and joined with &, so pathAndQuery must
        // already hold a ?, as in /api/common/search?k=customer.
        String query = filter.length == 0 ? "" : "&query=" + URLEncoder.encode(filter[0], "UTF-8");
        return ask(pathAndQuery + query).getAsJsonArray("data");
    }

    /** An answer of the server stand-in, asked directly (what the server now holds). */
    protected JsonObject ask(String pathAndQuery) throws Exception {
        // HttpURLConnection throws from getInputStream on an error status, so a refused request
        // fails the caller instead of returning a body.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + pathAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw.
            String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }
}
