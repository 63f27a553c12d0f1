/*
 * Shared helpers for the call agent tests, built on ServerTest's app and server. start turns the
 * app's last launched intent into a running screen. The other readers pull rows, texts, toasts and
 * alarms out of what Robolectric records. serverAppointments asks the server directly, so a test
 * can compare what the user sees with what was stored.
 */
package com.kc.call01;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kc.call01.activity.NewMainActivity;
import com.kc.testing.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens the call agent's screens from the intents the app starts and reads what the user and the server see. */
public abstract class CallAgentTestBase extends ServerTest {

    /** Builds the screen the app has just started (the next started intent), after checking its class. */
    protected <T extends Activity> T start(Class<T> screen) {
        // Consumes the next started intent. If nothing was started, the test fails here, and a
        // different screen fails the class check.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the create, start and resume steps with that intent, as the app would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static List<String> rows(NewMainActivity agent) {
        ListView list = (ListView) agent.findViewById(R.id.lv_call);
        List<String> rows = new ArrayList<>();
        // The adapter's items are the row strings themselves, so rows returns exactly what is
        // shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first TextView under root showing this text. */
    protected static TextView label(View root, String text) {
        // Depth-first search in child order: the root is checked first, then each child subtree,
        // and the first match or null is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = label(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a toast carrying this text ends the wait; an earlier toast with other text
                // keeps it waiting.
                return ShadowToast.getLatestToast() != null && text.equals(toast());
            }
        });
    }

    protected static String toast() {
        // Toasts use a custom view whose text sits in the common module's textview.
        return text(ShadowToast.getLatestToast().getView(), com.kc.common.R.id.textview);
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /** The appointments the server keeps (k=list asked directly). */
    protected JSONArray serverAppointments() throws Exception {
        // Posts k=list as the form body to the bespeak endpoint; setDoOutput makes the request a
        // POST.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/common/bespeak").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("k=list".getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next return the whole body as one token, whose "data" array is
        // returned.
        try (InputStream in = http.getInputStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(body.next()).getJSONArray("data");
        }
    }
}
