/*
 * Tests the appointment screen. AppointmentUtils.saveAppo stores the appointment JSON under
 * myFlag, AlertUtils.alert schedules alarms from that JSON, and AppointmentActivity lists it.
 * saveAppo must come before alert and openList, because both read what it kept. The first test
 * uses the server's list to follow a call back through server, store and alarms. The second builds
 * its own rows to check the time labels.
 */
package com.kc.contact;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kc.common.util.SPUtils;
import com.kc.contact.activity.AppointmentActivity;
import com.kc.contact.util.AlertUtils;
import com.kc.contact.util.AppointmentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The appointment list: kept appointments with their time left, the memo on a long press, and the
 * call back that removes one everywhere.
 */
public class AppointmentsTest extends ContactTestBase {

    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            seen.add(event);
        }
    }

    /**
     * The route is navigated first, and the activity is then built from the intent that navigation
     * started, so it gets the extras the route sets. populateItems creates the row views the tests
     * read.
     */
    private ListView openList() {
        ARouter.getInstance().build("/contacts/activity/appoiment").navigation(app);
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class, nextStarted(AppointmentActivity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void callBackRemovesTheAppointmentEverywhereAndLongPressShowsTheMemo() throws Exception {
        // Before the first sync nothing is kept and nothing is alarmed.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With nothing kept yet, alert schedules no alarm.
        AlertUtils.alert(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
        // What the call tab's sync keeps and alarms.
        AppointmentUtils.saveAppo(ask("/api/common/bespeak?rvid=&k=list").toString());
        AlertUtils.alert(app);
        // The alarm count after the sync is saved, because the call back must lower it by exactly
        // one.
        int alarmed = alarms.getScheduledAlarms().size();
        ListView list = openList();
        JsonArray kept = JsonParser.parseString((String) SPUtils.get("myFlag", "")).getAsJsonObject().getAsJsonArray("data");
        assertEquals(kept.size(), list.getAdapter().getCount());

        // This scans for a row labelled as overdue. A row other than it is called later, so the
        // removed row is one that can hold an alarm.
        int past = -1;
        for (int i = 0; i < kept.size(); i++) {
            if (text(list.getChildAt(i), R.id.three).equals("已逾期")) {
                past = i;
            }
        }
        assertTrue(past >= 0);

        // A long press on row 1 opens an AlertDialog whose message is the memo of the second kept
        // row with a prefix.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AlertDialog memo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("备注:" + kept.get(1).getAsJsonObject().get("rv_memo").getAsString(),
                ((TextView) memo.findViewById(android.R.id.message)).getText().toString());

        Events events = new Events();
        EventBus.getDefault().register(events);
        // If the overdue row is the first one, row 1 is called, and otherwise row 0.
        int row = past == 0 ? 1 : 0;
        JsonObject called = kept.get(row).getAsJsonObject();
        list.getChildAt(row).findViewById(R.id.item_call).performClick();
        assertEquals("tel:" + called.get("rv_phonenumber").getAsString(), nextStarted().getDataString());
        // The removal is awaited through the "delete" event before the server, the kept JSON and
        // the alarms are read.
        waitFor(() -> events.seen.contains("delete"));
        EventBus.getDefault().unregister(events);

        assertEquals(kept.size() - 1, rows("/api/common/bespeak?rvid=&k=list").size());
        assertTrue(!((String) SPUtils.get("myFlag", "")).contains(called.get("rv_memo").getAsString()));
        assertEquals(alarmed - 1, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // No alarm left may fire at the removed appointment's due time, so its alarm is the
            // one that was cancelled.
            assertTrue(alarm.triggerAtTime != com.kc.contact.util.AppDateMgr.string2Date(called.get("rv_expirytime").getAsString()).getTime());
        }
    }

    @Test
    public void timeLeftUsesTheLargestWholeUnit() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long now = System.currentTimeMillis();
        // Every row is created 3 days and 1 minute ago, so each row shows the same three-day label
        // in the five column.
        String created = format.format(new Date(now - 3 * 86400000L - 60000));
        // The due times pick the largest whole unit. 2 days 1 hour gives 2 days, 90 minutes gives
        // 1 hour, 150 s gives 2 minutes, 30 s falls to seconds, and 1 minute ago is overdue.
        // endsWith is used because the seconds count in front can drift.
        long[] due = {now + 2 * 86400000L + 3600000L, now + 90 * 60000L, now + 150000L, now + 30000L, now - 60000L};
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < due.length; i++) {
            // The rows are named 王0 to 王4, yet the one column must show only 王. Rows keep the JSON
            // order, so index i matches due[i].
            json.append(i == 0 ? "" : ",").append("{\"rv_id\":\"").append(i + 1).append("\",\"name\":\"王").append(i)
                    .append("\",\"rv_createtime\":\"").append(created).append("\",\"rv_expirytime\":\"")
                    .append(format.format(new Date(due[i]))).append("\"}");
        }
        AppointmentUtils.saveAppo(json.append("]}").toString());
        ListView list = openList();
        String[] left = {"2天后", "1小时后", "2分钟后", "秒后", "已逾期"};
        for (int i = 0; i < left.length; i++) {
            assertTrue(text(list.getChildAt(i), R.id.three).endsWith(left[i]));
            assertEquals("3天前", text(list.getChildAt(i), R.id.five));
            assertEquals("王", text(list.getChildAt(i), R.id.one));
        }
    }
}
