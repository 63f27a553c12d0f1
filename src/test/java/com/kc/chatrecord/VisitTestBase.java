/*
 * Drives the chatrecord visit screen under Robolectric. Before each test, setUpDevice grants the
 * storage and microphone permissions and installs a paced AudioRecord source; after each test,
 * stopRecording destroys any service still held and removes that source. A test calls open to
 * launch MainActivity through its route. It calls nextService before the app binds, so the bind
 * receives that service's binder, and then uses startVisit, menu and pick to act on the screen.
 * The controller, main and service fields carry state between the helpers, so open must come
 * before any view helper, and nextService before anything that reads service.
 */
package com.kc.chatrecord;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kc.chatrecord.activity.MainActivity;
import com.kc.chatrecord.record.RecordService;
import com.kc.common.util.SPUtils;
import com.kc.common.widget.MenuDialog;
import com.kc.testing.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the visit screen the way the desk does, plays the system's part for the bound RecordService
 * (binder on bind, destroy once unbound), and gives the microphone silence in real time.
 */
public abstract class VisitTestBase extends ServerTest {
    /** Customer 1001 of the seed as MainActivity saves it when a visit starts. */
    protected static final String ZHANG_WEI = "{\"data_id\":1001,\"contact_name\":\"张伟\",\"wechat_number\":\"wx_17866453392\","
            + "\"phone_number\":\"17866453392,010-77530188,17909824854\"}";

    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    /**
     * Set by nextService and cleared by destroyUnboundService. It stays null if a test never calls
     * nextService, and waitRecording then fails with a NullPointerException.
     */
    protected ServiceController<RecordService> service;

    @Before
    public void setUpDevice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Every read pauses 20 ms and reports bytes read without writing to audioData, so
        // recording time advances with the wall clock while the buffer keeps its prior contents.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller of read can still see the
                    // interrupt after the pause was cut short.
                    Thread.currentThread().interrupt();
                }
                // Never reports more than was asked for: a 4096-byte request gets 1764, and a
                // 1000-byte request gets 1000.
                return Math.min(sizeInBytes, 1764);
            }
        });
    }

    @After
    public void stopRecording() {
        if (service != null) {
            // Destroys a service the test still holds so it does not outlive the test; after
            // destroyUnboundService the field is null and this is skipped.
            service.destroy();
        }
        // Removes the paced source so later tests get Robolectric's default AudioRecord.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Opens /chatrecord/activity/main through ARouter, with the customer json saved as a running visit
     * saves it ("" for none, null to keep what is saved).
     */
    protected MainActivity open(String savedCustomer) {
        // null leaves the saved userinfo untouched; any other value, the empty string included,
        // overwrites it.
        if (savedCustomer != null) {
            SPUtils.put("userinfo", savedCustomer);
        }
        ARouter.getInstance().build("/chatrecord/activity/main").navigation(app);
        // ARouter only records the start on the application, so the started intent is taken back
        // from the shadow and the activity gets exactly the extras the route added.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs create, start and resume, so the views are laid out before findViewById.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        return main;
    }

    /** The next RecordService the app binds to; segmentSecs shortens the 60 s segments. */
    protected RecordService nextService(int segmentSecs) throws Exception {
        service = Robolectric.buildService(RecordService.class).create();
        // The field is private, so it is set by reflection after create; any read of it during
        // onCreate still sees the default.
        Field segmentSeconds = RecordService.class.getDeclaredField("segmentSeconds");
        segmentSeconds.setAccessible(true);
        segmentSeconds.setInt(service.get(), segmentSecs);
        // onBind(null) is called directly because no system bind happens; registering its binder
        // means the app's bindService connection receives this instance rather than a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.get().onBind(null));
        return service.get();
    }

    /** What the system does when the last client unbinds. */
    protected void destroyUnboundService() {
        // Fails unless the app has unbound at least once, so the service is destroyed only after
        // the code has let go of it; clearing the field keeps stopRecording from destroying it
        // twice.
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
        service.destroy();
        service = null;
    }

    /** Long-presses the panel's round button and waits until the service records; returns the visit serial. */
    protected String startVisit() throws Exception {
        // The long press goes to tv_status inside the panel returned by swipeDown, not to a view
        // in main.
        swipeDown().findViewById(R.id.tv_status).performLongClick();
        waitRecording();
        // Empty string when the app saved no serial for the visit.
        return (String) SPUtils.get("serialnumber", "");
    }

    protected void waitRecording() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the time as text: with the fixed HH:mm:ss width, any elapsed second
                // such as 00:00:01 sorts after 00:00:00.
                return service.get().getRecordTime().compareTo("00:00:00") > 0;
            }
        });
    }

    protected static String toast() {
        // Reads the common module's textview in the latest toast, so it throws if no toast has
        // been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.kc.common.R.id.textview)).getText().toString();
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Swipes down on the screen and returns the visit panel. */
    protected View swipeDown() {
        View content = main.findViewById(R.id.fl_content);
        // A down at y 100 and a move to y 450 make a 350-pixel downward drag; no ACTION_UP
        // follows.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 450, 0));
        // The latest popup on the application is taken as the panel, and the assertion fails if
        // the drag left none showing.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    /** Taps a menu button and waits for its menu; returns the entries. */
    protected List<String> menu(int buttonId) throws Exception {
        // The dialog open before the tap is kept, so the wait ends only on a new MenuDialog and
        // not on one already showing.
        final Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(buttonId).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != before && d instanceof MenuDialog && d.isShowing();
            }
        });
        ListView list = menuList();
        List<String> items = new ArrayList<>();
        // Entries are read through the adapter, so rows not laid out on screen are included; each
        // item must be a String.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    /** Taps an entry of the menu on show. */
    protected void pick(String entry) throws Exception {
        ListView list = menuList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                // Fires the list's item click listener for the first entry equal to the text.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static ListView menuList() {
        // Always reads the latest dialog, so pick works only while the menu from menu() is still
        // the newest dialog.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(com.kc.common.R.id.cm_listview);
    }

    /** Runs the main looper with its clock going until the condition holds (timers and delayed posts run). */
    protected static void waitRunning(final Callable<Boolean> condition) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll first advances the main looper's clock by 50 ms and runs what falls
                // due, so conditions that wait on timers or delayed posts can become true.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }
}
