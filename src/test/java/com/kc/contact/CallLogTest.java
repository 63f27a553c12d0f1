/*
 * Tests the contacts screen and its call-log tab against the test server. open starts MainActivity
 * with a number, takes the CallRecordFragment view and waits for page 1. The helpers read from
 * that state: shownNumbers lists the adapter without its footer, cachedRows counts the greenDAO
 * callrecord table, and dialpad returns the popup showing the pad. Each test compares what is
 * shown with the server's own answers from ask and rows.
 */
package com.kc.contact;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.greendaodemo.gen.DaoMaster;
import com.kc.common.entry.CallRecordBean;
import com.kc.common.util.SPUtils;
import com.kc.contact.activity.AppointmentActivity;
import com.kc.contact.activity.MainActivity;
import com.kc.contact.fragment.CallRecordFragment;
import com.kc.contact.fragment.CustomFragment;
import com.kc.contact.receiver.ShowDialogReceiver;
import com.kc.contact.util.AppDateMgr;
import com.kc.miniweb.activity.BroswerActivity;
import com.kc.sms.activity.SmsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts screen and its call-log tab: the server's call log, search, the dial pad, the row
 * actions and the appointment sync with its alarms.
 */
public class CallLogTest extends ContactTestBase {
    /**
     * These are set by open and used by every helper, so each test calls open first.
     */
    private MainActivity main;
    private View record;
    private ListView list;

    /** Opens the contacts screen and waits for page 1 of the call log. */
    private void open(String number) throws Exception {
        main = openMain(number);
        record = tab(main, CallRecordFragment.class).getView();
        list = (ListView) record.findViewById(R.id.listview);
        // The footer is always one row, so a count above 1 means data has arrived.
        waitFor(() -> list.getAdapter().getCount() > 1);
    }

    private List<String> shownNumbers() {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) { // the last row is the footer
            numbers.add(((CallRecordBean) list.getAdapter().getItem(i)).getPhonenumber());
        }
        return numbers;
    }

    /**
     * A new DevOpenHelper on the "callrecord" database each time, so the count reflects what is
     * stored now.
     */
    private long cachedRows() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, "callrecord", null).getWritableDatabase())
                .newSession().getCallRecordBeanDao().count();
    }

    private View dialpad() {
        // The latest popup window is taken to be the dial pad, and it must be showing.
        PopupWindow pad = shadowOf(app).getLatestPopupWindow();
        assertTrue(pad.isShowing());
        return pad.getContentView();
    }

    @Test
    public void contactsScreenOpensWithBothTabsAndTheGivenNumber() throws Exception {
        // The given number is prefilled in the pad's input. idle lets the popup appear before it
        // is read.
        open("10086");
        assertEquals("通话记录", text(main, R.id.ct_tab_record));
        assertTrue(main.findViewById(R.id.ct_tab_record).isSelected());
        idle();
        assertEquals("10086", text(dialpad(), R.id.tx_input));

        // Switching tabs must show CustomFragment and hide the call-log fragment.
        main.findViewById(R.id.ct_tab_custom).performClick();
        idle();
        assertTrue(tab(main, CustomFragment.class).isVisible());
        assertFalse(tab(main, CallRecordFragment.class).isVisible());
    }

    @Test
    public void callLogPagesSearchAndTheKeptPageOffline() throws Exception {
        open("");
        EditText search = (EditText) record.findViewById(R.id.tx_search);
        // The search hint embeds the server's total count of call records.
        assertEquals("搜索" + ask("/api/common/search?k=call").get("total").getAsInt() + "条通话记录", search.getHint().toString());
        List<String> pageOne = shownNumbers();
        // A page holds 20 rows, and after the first load all 20 are stored locally.
        assertEquals(20, pageOne.size());
        assertEquals(20, cachedRows());
        list.setSelection(list.getCount() - 2); // the last row: the footer takes no selection
        idle();
        // Load-more without a network stops at once and asks for the same page the next time.
        network(false);
        pullUp(record.findViewById(R.id.refreshview));
        assertSettled(list);
        network(true);
        pullUp(record.findViewById(R.id.refreshview));
        // The second pull-up appends page 2, and rows 20 to 39 must match the server's start=2
        // reply in order.
        waitFor(() -> shownNumbers().size() == 40);
        List<String> pageTwo = new ArrayList<>();
        for (JsonElement row : rows("/api/common/search?k=call&start=2")) {
            pageTwo.add(row.getAsJsonObject().get("phonenumber").getAsString());
        }
        assertEquals(pageTwo, shownNumbers().subList(20, 40));
        assertEquals(20, cachedRows()); // only page 1 is kept

        // Search: the kept rows first; the server only when they hold no match.
        search.setText(pageOne.get(3));
        assertTrue(shownNumbers().size() > 0);
        for (String number : shownNumbers()) {
            assertEquals(pageOne.get(3), number);
        }
        // This keeps the last page-two number that is not on page one. The search that follows
        // depends on at least one such number.
        String wanted = null;
        for (JsonElement row : rows("/api/common/search?k=call&start=2")) {
            String number = row.getAsJsonObject().get("phonenumber").getAsString();
            wanted = pageOne.contains(number) ? wanted : number;
        }
        final String onlyOnPageTwo = wanted;
        search.setText(wanted);
        // The kept rows hold no match here, so the list fills only once the server replies, and it
        // must show as many rows as the server's keyword search.
        waitFor(() -> shownNumbers().size() > 0 && shownNumbers().get(0).equals(onlyOnPageTwo));
        assertEquals(rows("/api/common/search?k=call&keyword=" + wanted).size(), shownNumbers().size());

        // Without the server, the kept page is what the box lists.
        server.stop();
        search.setText("");
        assertEquals(20, shownNumbers().size());
        // A refresh that can't reach the server (as after a call) shows the kept page once.
        ShadowToast.reset();
        // The broadcast carries CATEGORY_DEFAULT, and the failure is seen through the error toast.
        // The list must still hold 20 rows, not 40.
        app.sendBroadcast(new Intent("com.kc.contact.refresh_record").addCategory(Intent.CATEGORY_DEFAULT));
        waitFor(() -> lastToast() != null && lastToast().startsWith("获取通话记录接口出错"));
        assertEquals(20, shownNumbers().size());
    }

    @Test
    public void theFooterTakesNoKeyAndTheTabTakesANewView() throws Exception {
        open("");
        // Down from the last row finds no row to go to; Enter calls the last row.
        list.requestFocus();
        // This selects the last data row, count minus 2, since the footer comes after it.
        list.setSelection(list.getCount() - 2);
        shadowOf(list).populateItems();
        // Each key is sent as a down/up pair, with idle after it. Down finds no row past the last
        // data row, so Enter dials that row.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            idle();
        }
        assertEquals("tel:" + shownNumbers().get(list.getCount() - 2), nextStarted().getDataString());

        Fragment tab = tab(main, CallRecordFragment.class);
        // After a detach and attach, the fragment's view must be the same object as before.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertSame(record, tab.getView());
    }

    @Test
    public void dialPadFiltersCallsRedialsAndOpensTheAppointments() throws Exception {
        open("");
        // Wait until the appointment sync has stored its JSON, so the badges hold their final
        // count.
        waitFor(() -> !((String) SPUtils.get("myFlag", "")).isEmpty());
        idle();
        View pad = dialpad();
        int appointments = rows("/api/common/bespeak?rvid=&k=list").size();
        // The qqdot_5 badge on both the pad and the tab shows how many appointments the server
        // lists.
        assertEquals(String.valueOf(appointments), text(pad, R.id.qqdot_5));
        assertEquals(String.valueOf(appointments), text(record, R.id.qqdot_5));

        String number = shownNumbers().get(0);
        // c - '0' indexes the button array. For a number starting 13800, this presses one, three,
        // eight, zero, zero.
        for (char c : number.substring(0, 5).toCharArray()) {
            pad.findViewById(new int[]{R.id.tx_zero, R.id.tx_one, R.id.tx_two, R.id.tx_three, R.id.tx_four,
                    R.id.tx_five, R.id.tx_six, R.id.tx_seven, R.id.tx_eight, R.id.tx_nine}[c - '0']).performClick();
        }
        // The filter keeps every row that contains the typed digits, and the first number must be
        // among them.
        assertTrue(shownNumbers().contains(number));
        for (String shown : shownNumbers()) {
            assertTrue(shown.contains(number.substring(0, 5)));
        }
        // The call key dials the typed digits, not a row.
        pad.findViewById(R.id.tx_call).performClick();
        assertEquals("tel:" + number.substring(0, 5), nextStarted().getDataString());

        // With no digits the call key brings back the last number dialled; a second press calls it.
        pad.findViewById(R.id.del).performLongClick();
        assertEquals("", text(pad, R.id.tx_input));
        SPUtils.put("hostory_call", "13900001111");
        // With the input empty, the first press copies hostory_call into it, and only the second
        // press dials.
        pad.findViewById(R.id.tx_call).performClick();
        assertEquals("13900001111", text(pad, R.id.tx_input));
        pad.findViewById(R.id.tx_call).performClick();
        assertEquals("tel:13900001111", nextStarted().getDataString());

        // fl_appo opens the appointment list, and tx_hide dismisses the pad.
        pad.findViewById(R.id.fl_appo).performClick();
        nextStarted(AppointmentActivity.class);
        pad.findViewById(R.id.tx_hide).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void rowCallsAndItsMenuSendsSmsAddsWeChatOrCalls() throws Exception {
        open("");
        CallRecordBean first = (CallRecordBean) list.getAdapter().getItem(0);
        String number = first.getPhonenumber();
        // A tap on a row dials its number.
        shadowOf(list).performItemClick(0);
        assertEquals("tel:" + number, nextStarted().getDataString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Menu item 1 opens SmsActivity, whose json extra lists the contact. The name falls back
        // to the number when the row has none.
        chooseMenu(1);
        Intent sms = nextStarted(SmsActivity.class);
        JsonObject contact = JsonParser.parseString(sms.getStringExtra("json")).getAsJsonObject()
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(number, contact.get("phone").getAsString());
        assertEquals(first.getName() == null || first.getName().isEmpty() ? number : first.getName(), contact.get("name").getAsString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Menu item 0 starts the LauncherUI component and sends a com.clouddesk.access broadcast
        // carrying the number and type 1. The last broadcast sent is the one checked.
        chooseMenu(0);
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted().getComponent().getClassName());
        Intent access = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.clouddesk.access", access.getAction());
        assertEquals(number, access.getStringExtra("number"));
        assertEquals(1, access.getIntExtra("type", 0));

        // The detail icon opens BroswerActivity with a URL built from the server address, the
        // number and hide=0.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.iv_detail).performClick();
        assertEquals(server.url() + "/web/call_record_detail?from=app&number=" + number + "&hide=0",
                nextStarted(BroswerActivity.class).getStringExtra("web_url"));
    }

    @Test
    public void appointmentsAreKeptAlarmedAheadAndOpenTheListWhenDue() throws Exception {
        open("");
        waitFor(() -> !((String) SPUtils.get("myFlag", "")).isEmpty());
        JsonArray kept = JsonParser.parseString((String) SPUtils.get("myFlag", "")).getAsJsonObject().getAsJsonArray("data");
        // The kept JSON must equal the server's appointment list exactly.
        assertEquals(rows("/api/common/bespeak?rvid=&k=list"), kept);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int ahead = 0;
        for (int i = 0; i < kept.size(); i++) {
            if (AppDateMgr.string2Date(kept.get(i).getAsJsonObject().get("rv_expirytime").getAsString()).getTime() > System.currentTimeMillis()) {
                ahead++;
            }
        }
        // The data must mix past and future due times, and only the future ones get an alarm.
        assertTrue(ahead > 0 && ahead < kept.size());
        assertEquals(ahead, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm due = alarms.getScheduledAlarms().get(0);
        assertEquals(ShowDialogReceiver.class.getName(), shadowOf(due.operation).getSavedIntent().getComponent().getClassName());
        // Firing the first alarm runs ShowDialogReceiver. idle lets it post notification 5, whose
        // content intent opens AppointmentActivity.
        due.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(5);
        assertNotNull(shown);
        PendingIntent open = shown.contentIntent;
        assertEquals(AppointmentActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }
}
