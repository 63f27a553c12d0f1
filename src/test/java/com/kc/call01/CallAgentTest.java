/*
 * Robolectric tests of the call agent's main screen against the test server. They cover the forms
 * its start intent takes, the filter round trip, appointments being kept, alarmed and notified,
 * and the call action in the appointment list. Each test opens the screen through routing or
 * ActivityHelper and builds it from the intent that was started. It then checks rows, badges,
 * alarms, notifications and the server's list.
 */
package com.kc.call01;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.kc.call01.activity.AppointmentActivity;
import com.kc.call01.activity.FilterActivity;
import com.kc.call01.activity.NewMainActivity;
import com.kc.call01.receiver.ShowDialogReceiver;
import com.kc.call01.utli.DeviceUtils;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.SPUtils;
import com.kc.contact.enity.CallBean;
import com.kc.contact.enity.CallListBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallAgentTest extends CallAgentTestBase {

    /**
     * Navigates by route as the desk does, then builds the screen that this navigation started.
     */
    private NewMainActivity openFromDesk() {
        ARouter.getInstance().build("/callagent/activity/main").navigation(app);
        return start(NewMainActivity.class);
    }

    /**
     * Polls until the appointment badge is visible and shows exactly count. The count arrives only
     * after the server answers, so a single read could see the old value.
     */
    private void waitBadge(final NewMainActivity agent, final String count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView badge = (TextView) agent.findViewById(R.id.tv_appo_count);
                return badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals(count);
            }
        });
    }

    /**
     * Builds a customer bean with only the name and number set.
     */
    private static CallBean person(String name, String phone) {
        CallBean bean = new CallBean();
        bean.setName(name);
        bean.setPhoneNumber(phone);
        return bean;
    }

    @Test
    public void opensFromTheDeskAndEachStartFormAndATapCalls() {
        NewMainActivity desk = openFromDesk();
        assertTrue(rows(desk).isEmpty());
        assertEquals(View.VISIBLE, desk.findViewById(R.id.tv_empty).getVisibility());

        CallListBean customers = new CallListBean();
        customers.setData(Arrays.asList(person("张伟", "17866453392"), person("李娜", "13098134544")));
        // A customer list passed as JSON, with 1 as the third argument, gives one row per
        // customer, with the name and number joined by two spaces.
        ActivityHelper.startCallAgent(new Gson().toJson(customers), "", 1);
        assertEquals(Arrays.asList("张伟  17866453392", "李娜  13098134544"), rows(start(NewMainActivity.class)));

        // A unit with several numbers gives one row per number, each labelled with the unit.
        ActivityHelper.startCallAgent("{'unit':'恒通物流', 'numbers':['19475096671','010-88886666']}", "", 1);
        assertEquals(Arrays.asList("恒通物流  19475096671", "恒通物流  010-88886666"), rows(start(NewMainActivity.class)));

        // A bare number with an id gives a single row showing the number alone. Tapping that row
        // starts ACTION_CALL on a tel: URI.
        ActivityHelper.startCallAgent("17866453392", "1001");
        NewMainActivity one = start(NewMainActivity.class);
        assertEquals(Arrays.asList("17866453392"), rows(one));
        shadowOf((ListView) one.findViewById(R.id.lv_call)).performItemClick(0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:17866453392", call.getDataString());
    }

    @Test
    public void filterButtonOpensTheClueFilterWhoseResultAddsRows() throws Exception {
        NewMainActivity agent = openFromDesk();
        agent.findViewById(R.id.tv_filter).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(agent).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The filter is asked for with type 0.
        assertEquals(0, asked.intent.getIntExtra("type", -1));

        final FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, asked.intent).setup().get();
        // The filter's options come from the server, so the test waits for the label to appear
        // before clicking it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return label(filter.findViewById(R.id.contentview), "北京") != null;
            }
        });
        label(filter.findViewById(R.id.contentview), "北京").performClick();
        filter.findViewById(R.id.iv_opre).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filter.isFinishing();
            }
        });
        // Hands the filter's result back to the main screen directly, because each screen is built
        // separately here.
        shadowOf(agent).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The rows now come from the filter's answer.
        assertEquals(Arrays.asList("秦朗  19475096671", "陶然  15153453132"), rows(agent));
    }

    @Test
    public void keepsTheServerAppointmentsSetsAlarmsAndADueOneNotifies() throws Exception {
        NewMainActivity agent = openFromDesk();
        waitBadge(agent, "5");
        // The server's answer is kept whole under the "myFlag" preference, and its data array
        // holds all five appointments.
        assertEquals(5, new JSONObject((String) SPUtils.get("myFlag", "")).getJSONArray("data").length());
        // one of the five is already overdue: no alarm for it
        assertEquals(4, alarms().getScheduledAlarms().size());

        // The earliest alarm targets ShowDialogReceiver. Firing it and then idling the looper runs
        // the receiver.
        ShadowAlarmManager.ScheduledAlarm due = alarms().peekNextScheduledAlarm();
        Intent fired = shadowOf(due.operation).getSavedIntent();
        assertEquals(ShowDialogReceiver.class.getName(), fired.getComponent().getClassName());
        alarms().fireAlarm(due);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under id 5, and its content intent must open the
        // appointment list.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("您有一个新的预约", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppointmentActivity.class.getName(), opens.getComponent().getClassName());
        boolean deskTold = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The desk is also told, through a broadcast that carries type 1.
            deskTold |= "com.desk.unread.receiver".equals(sent.getAction()) && sent.getIntExtra("type", 0) == 1;
        }
        assertTrue(deskTold);
    }

    @Test
    public void appointmentListCallsBackRemovesAndShowsTheMemo() throws Exception {
        final NewMainActivity agent = openFromDesk();
        waitBadge(agent, "5");
        agent.findViewById(R.id.ly_appo).performClick();
        AppointmentActivity list = start(AppointmentActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.ListView);
        shadowOf(listView).populateItems();
        assertEquals(5, listView.getCount());

        // sorted by expiry: the overdue one first
        View overdue = listView.getChildAt(0);
        // The overdue row comes first and is labelled as overdue. A long press on it shows its
        // memo in a dialog.
        assertEquals("已逾期", text(overdue, R.id.three));
        listView.getOnItemLongClickListener().onItemLongClick(listView, overdue, 0, 0);
        assertEquals("备注:约见面谈", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        View next = listView.getChildAt(1);
        assertEquals("张伟", text(next, R.id.two));
        // Calling from the second row closes the list, cancels that row's alarm (four alarms
        // become three), deletes the appointment on the server and starts the call. The badge then
        // drops to 4.
        next.findViewById(R.id.item_call).performClick();
        assertTrue(list.isFinishing());
        assertEquals(3, alarms().getScheduledAlarms().size());
        // The deletion reaches the server asynchronously, so the test waits for the list to shrink
        // to four.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverAppointments().length() == 4;
            }
        });
        assertFalse(serverAppointments().toString().contains("17866453392"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals("tel:17866453392", call.getDataString());
        waitBadge(agent, "4");
    }

    /**
     * The timeout bounds the command run. The check expects a dash after each output line, so the
     * last two of seq's 30000 lines end the string.
     */
    @Test(timeout = 30000)
    public void deviceNumberFromAnEmptySerialAndALongCommandOutput() throws Exception {
        // no serial here, as on recent systems: the length digit and its letters alone
        assertTrue(DeviceUtils.getNumber(app).matches("0[A-Za-z]{1,3}[1-3]"));
        // more output than a pipe holds is read while the command runs
        assertTrue(DeviceUtils.execCommandandReturn("seq 1 30000").endsWith("-29999-30000-"));
    }
}
