/*
 * Tests CallListenerService the way the phone drives it. setUp lets the app draw overlays and
 * installs CallLogProvider; startService creates and starts the service and settles its requests;
 * call feeds call states to the listener the service registered with its TelephonyManager. The
 * service's call window is read back as the last view on the window manager, its key presses as
 * broadcasts recorded by the application shadow, and its blacklist from the xdtx greenDAO
 * database. The tests cover the caller window online and offline, a destroyed service, blacklist
 * hang-ups, hang-up SMS, the call agent, the window buttons and the chosen SIM card.
 */
package com.kc.clouddesk.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.kc.call01.CallAgentTestBase;
import com.kc.call01.activity.NewMainActivity;
import com.greendaodemo.gen.BlackListBeanDao;
import com.greendaodemo.gen.DaoMaster;
import com.kc.clouddesk.CallLogProvider;
import com.kc.clouddesk.R;
import com.kc.clouddesk.Requests;
import com.kc.clouddesk.activity.SimCardSettingActivity;
import com.kc.testing.ServerTest;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallListenerServiceTest extends ServerTest {
    private CallLogProvider callLog;
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        // Overlay drawing is reported as allowed for every test, since the call window is read
        // from the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        // Installed before any service starts, so the service's call log queries reach this table.
        callLog = CallLogProvider.install();
    }

    /** Starts the call service as the desk does and waits for the blacklist and the SMS templates. */
    private ServiceController<CallListenerService> startService() throws Exception {
        ServiceController<CallListenerService> controller = Robolectric.buildService(CallListenerService.class,
                new Intent(app, CallListenerService.class)).create().startCommand(0, 1);
        // The shadow belongs to the service's own TelephonyManager, so getListener returns the
        // listener the service registered.
        phone = shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE));
        Requests.settle();
        return controller;
    }

    /** The phone reports a call state to the service's listener. */
    private void call(int state, String number) throws Exception {
        // Invokes the listener directly, so each state arrives exactly once; settling then lets
        // the lookups it starts answer.
        phone.getListener().onCallStateChanged(state, number);
        Requests.settle();
    }

    /** Hangs up and lets the service's delayed work after the call run. */
    private void hangUp() throws Exception {
        call(TelephonyManager.CALL_STATE_IDLE, "");
        // Three seconds of looper time let the service's delayed work after the call run, and
        // settling finishes any requests that work makes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Requests.settle();
    }

    private View window() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // The last added view is taken as the call window; null once every view is removed, which
        // the tests use to see that the window has closed.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private String text(int id) {
        return ((TextView) window().findViewById(id)).getText().toString();
    }

    private void setHide(String hide) {
        Uri uri = Uri.parse("content://com.kc.clouddesk/user");
        // Copies every column of the first user row as text, changes only hide, and writes the row
        // back through insert, so the other fields keep their values.
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        ContentValues row = new ContentValues();
        for (String column : cursor.getColumnNames()) {
            row.put(column, cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        row.put("hide", hide);
        app.getContentResolver().insert(uri, row);
    }

    private List<String> broadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Each broadcast becomes its action plus :key when it carries a key extra, for example
            // com.accessibility.key:500; clearing afterwards means each call returns only what was
            // sent since the previous one.
            out.add(intent.getAction() + (intent.hasExtra("key") ? ":" + intent.getIntExtra("key", 0) : ""));
        }
        shadowOf(app).clearBroadcastIntents();
        return out;
    }

    private BlackListBeanDao blacklist() {
        // Opens the xdtx database again on each call, so counts reflect what the service has
        // written.
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, "xdtx", null).getWritableDatabase()).newSession().getBlackListBeanDao();
    }

    @Test
    public void incomingCallShowsTheCallerFromTheServerAndFromTheCacheOffline() throws Exception {
        // a second person with 张伟's number (a VIP customer), added on the server's customer_add page
        okhttp3.Request add = new okhttp3.Request.Builder().url(server.url() + "/web/customer_add")
                .post(new okhttp3.FormBody.Builder().add("name", "张伟二").add("phone", "17866453392").build()).build();
        // Posted straight to the server, so one number now belongs to two people.
        OkGo.getInstance().getOkHttpClient().newCall(add).execute().close();
        // With hide set to 1 the window masks the middle of the number, as the next assertion
        // shows.
        setHide("1");
        startService();

        call(TelephonyManager.CALL_STATE_RINGING, "17866453392");
        assertEquals("178****3392", text(R.id.tx_number));
        // While the phone is ringing the operation area stays hidden; it shows only once the call
        // is answered.
        assertEquals(View.GONE, window().findViewById(R.id.fl_oper).getVisibility());
        assertEquals("联系人（1/2）", text(R.id.tv_refresh));
        assertEquals("张伟", text(R.id.tx_name));
        assertEquals("北京华信科技有限公司", text(R.id.tx_company));
        assertEquals(View.VISIBLE, window().findViewById(R.id.icon_vip).getVisibility());
        // The last-contact line depends on today's date, so only its shape is checked.
        assertTrue(text(R.id.tx_content), text(R.id.tx_content).matches("王磊在(昨天|前天|\\d+月\\d+日) \\d\\d:\\d\\d最后电话联系，共联系\\d+次"));

        window().findViewById(R.id.tv_refresh).performClick();
        assertEquals("联系人（2/2）", text(R.id.tv_refresh));
        assertEquals("张伟二", text(R.id.tx_name));
        assertEquals(View.GONE, window().findViewById(R.id.icon_vip).getVisibility());

        // answered: the window opens fully
        call(TelephonyManager.CALL_STATE_OFFHOOK, "17866453392");
        assertEquals(View.VISIBLE, window().findViewById(R.id.fl_oper).getVisibility());
        hangUp();
        assertNull(window());

        // With the server down, the second ring must show what the service kept from the first
        // lookup.
        server.stop();
        call(TelephonyManager.CALL_STATE_RINGING, "17866453392");
        assertEquals("联系人（1/2）", text(R.id.tv_refresh));
        assertEquals("张伟", text(R.id.tx_name));
        hangUp();

        // a new caller with nothing kept: the refresh shows none of the last caller's contacts
        call(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        window().findViewById(R.id.tv_refresh).performClick();
        Requests.settle();
        assertEquals("", text(R.id.tx_name));
    }

    @Test
    public void aDestroyedServiceNoLongerAnswersCalls() throws Exception {
        startService().destroy();
        // Unlike call, this goes through the shadow's registered listeners, so a listener the
        // destroyed service has dropped is not called and no window appears.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "17866453392");
        Requests.settle();
        assertNull(window());
    }

    @Test
    public void blacklistedNumberIsHungUpAndTheListIsRefreshedAfterTheCall() throws Exception {
        startService();
        assertEquals(4, blacklist().count());
        // keep only ids 1 and 2: the refresh after the call asks for the rows above 2
        blacklist().queryBuilder().where(BlackListBeanDao.Properties.BlackListId.gt(2)).buildDelete().executeDeleteWithoutDetachingEntities();
        // Drains the broadcasts sent during start so the next assertion sees only those from the
        // ring.
        broadcasts();

        call(TelephonyManager.CALL_STATE_RINGING, "95500123");
        assertEquals(Arrays.asList("com.accessibility.cancel_timer", "com.accessibility.key:500"), broadcasts());
        call(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals("黑名单用户，已自动挂断", text(R.id.tx_states));
        // Four seconds of looper time, then the refresh request; afterwards the window is gone and
        // the two deleted rows are back, one of them 02188886666.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Requests.settle();
        assertNull(window());
        assertEquals(4, blacklist().count());
        assertEquals(1, blacklist().queryBuilder().where(BlackListBeanDao.Properties.Phonenumber.eq("02188886666")).count());
    }

    @Test
    public void hangUpSmsGoesOutByCallTypeAndDuration() throws Exception {
        // the phone's SMS service, which the platform's SmsManager asks for the SIM to send with
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        startService();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        String[][] calls = {
                // number, type, duration, the template expected
                {"13900000001", "" + CallLog.Calls.INCOMING_TYPE, "30", "感谢您的来电，如有需要请随时联系我。"},
                {"13900000002", "" + CallLog.Calls.INCOMING_TYPE, "5", null},
                {"13900000003", "" + CallLog.Calls.MISSED_TYPE, "0", "抱歉刚才未能接听您的电话，稍后给您回电。"},
                {"13900000004", "" + CallLog.Calls.OUTGOING_TYPE, "30", null},  // out_connect is empty
                {"13900000005", "" + CallLog.Calls.OUTGOING_TYPE, "0", "您好，刚才给您打电话未接通，方便时请回电，谢谢！"}};
        for (String[] c : calls) {
            // Each row is stamped with the current time and written before its call, so the latest
            // log entry is the call that follows.
            callLog.add(c[0], Integer.parseInt(c[1]), Integer.parseInt(c[2]), System.currentTimeMillis());
            // Cleared so that a call which must send nothing is not judged by the previous call's
            // message.
            sms.clearLastSentMultipartTextMessageParams();
            // Outgoing calls go straight off-hook; the other types ring first.
            call(Integer.parseInt(c[1]) == CallLog.Calls.OUTGOING_TYPE ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_RINGING, c[0]);
            hangUp();
            if (c[3] == null) {
                assertNull(c[0], sms.getLastSentMultipartTextMessageParams());
            } else {
                assertEquals(c[0], sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
                // Only the first part is compared, which holds the whole template text here.
                assertEquals(c[3], sms.getLastSentMultipartTextMessageParams().getParts().get(0));
            }
        }
    }

    @Test
    public void callAgentIsAskedForAfterACallNotFromTheApp() throws Exception {
        startService();

        call(TelephonyManager.CALL_STATE_RINGING, "18245909953");
        hangUp();
        Intent agent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), agent.getComponent().getClassName());
        // The agent opens with the caller's id in the id extra, and its rows list the number that
        // called.
        assertEquals("1002", agent.getStringExtra("id"));
        assertEquals(Arrays.asList("18245909953"), CallAgentTestBase.rows(Robolectric.buildActivity(NewMainActivity.class, agent).setup().get()));

        // a colleague (data_type 2): no call agent
        call(TelephonyManager.CALL_STATE_RINGING, "17252992312");
        hangUp();
        assertNull(shadowOf(app).getNextStartedActivity());

        // a call the app made itself: no call agent
        call(TelephonyManager.CALL_STATE_OFFHOOK, "18245909953");
        // Sent while the call is off-hook, before hang-up, which marks the call as the app's own.
        app.sendBroadcast(new Intent("com.call580.callin.msgreceiver").addCategory(Intent.CATEGORY_DEFAULT));
        hangUp();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void windowButtonsSendTheirKeysAndDialCalls() throws Exception {
        startService();
        call(TelephonyManager.CALL_STATE_RINGING, "18245909953");
        call(TelephonyManager.CALL_STATE_OFFHOOK, "18245909953");
        broadcasts();

        window().findViewById(R.id.fl_info).performClick();
        // fl_info and fl_next each select their label and broadcast their key code, in the order
        // they were tapped.
        assertTrue(window().findViewById(R.id.tx_audio).isSelected());
        window().findViewById(R.id.fl_next).performClick();
        assertTrue(window().findViewById(R.id.tx_input).isSelected());
        assertEquals(Arrays.asList("com.accessibility.key:" + CallListenerService.KEY_CODE_AUDIO,
                "com.accessibility.key:" + CallListenerService.KEY_CODE_QUICK), broadcasts());

        // a digit opens the in-call keypad first, the key follows
        window().findViewById(R.id.tx_five).performClick();
        // The digit key goes out after a delay, so 600 ms of looper time pass before both
        // broadcasts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("com.accessibility.key:" + CallListenerService.KEY_CODE_INPUT,
                "com.accessibility.key:" + CallListenerService.KEY_CODE_FIVE), broadcasts());
        // Type 1 reports the keypad as already open, so the next key goes out alone, without the
        // keypad key first.
        app.sendBroadcast(new Intent("com.kc.callin.input").putExtra("type", 1).addCategory(Intent.CATEGORY_DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        broadcasts();
        window().findViewById(R.id.tx_jing).performClick();
        assertEquals(Arrays.asList("com.accessibility.key:" + CallListenerService.KEY_CODE_POUND), broadcasts());

        window().findViewById(R.id.btn2).performClick();
        // The end-call button cancels the timer first, then sends the end-call key.
        assertEquals(Arrays.asList("com.accessibility.cancel_timer", "com.accessibility.key:" + CallListenerService.KEY_END_CALL), broadcasts());

        window().findViewById(R.id.btn3).performClick();
        // btn3 redials the current caller with ACTION_CALL.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:18245909953", dial.getDataString());
    }

    @Test
    public void chosenSimCardIsKeptAndShownInTheCallWindow() throws Exception {
        // Two SIM cards in slots 0 and 1 with subscription ids 11 and 12, each with its own
        // TelephonyManager answering an IMSI and a line number; READ_PHONE_STATE lets the settings
        // screen read them.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo()));
        ShadowTelephonyManager phones = shadowOf(app.getSystemService(TelephonyManager.class));
        phones.setTelephonyManagerForSubscriptionId(11, sim("460001234567890", "13800000001"));
        phones.setTelephonyManagerForSubscriptionId(12, sim("460011234567890", "13100000002"));
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);

        SimCardSettingActivity screen = Robolectric.buildActivity(SimCardSettingActivity.class).setup().get();
        assertEquals("移动-13800000001", ((TextView) screen.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("联通-13100000002", ((TextView) screen.findViewById(R.id.tv_info2)).getText().toString());
        screen.findViewById(R.id.rl_sim2).performClick();
        screen.findViewById(R.id.tv_commit).performClick();
        // Commit saves the choice and closes the screen; a fresh screen showing the second box
        // ticked proves the choice was stored.
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(SimCardSettingActivity.class).setup().get();
        ImageView second = (ImageView) screen.findViewById(R.id.SelectorImageView2);
        assertEquals(app.getDrawable(R.drawable.check_box).getConstantState(), second.getDrawable().getConstantState());

        startService();
        call(TelephonyManager.CALL_STATE_OFFHOOK, "18245909953");
        assertEquals("卡2-联通", text(R.id.call_card));
        // the card shown is the card dialled: slot 2
        window().findViewById(R.id.btn3).performClick();
        // The slot extra counts from zero, so card 2 is sent as 1.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("slot", -1));
    }

    private TelephonyManager sim(String imsi, String number) {
        // Builds a TelephonyManager with no real device behind it; its shadow answers only the
        // IMSI and line number set here.
        TelephonyManager tm = Shadow.newInstanceOf(TelephonyManager.class);
        ShadowTelephonyManager shadow = shadowOf(tm);
        shadow.setSubscriberId(imsi);
        shadow.setLine1Number(number);
        return tm;
    }
}
