/*
 * settle waits until OkGo's OkHttp dispatcher has no running or queued calls, then idles the main
 * looper so the response callbacks run. Those callbacks may start new requests, so it repeats
 * until the dispatcher is still empty after an idle.
 */
package com.kc.clouddesk;

import android.os.Looper;

import com.kc.testing.ServerTest;
import com.lzy.okgo.OkGo;

import java.util.concurrent.Callable;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's requests to the server stand-in. */
public class Requests {

    /** Runs the main looper until no request is in flight, including those the answers start. */
    public static void settle() throws Exception {
        final Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        do {
            ServerTest.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0);
    }
}
