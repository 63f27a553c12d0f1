/*
 * Robolectric tests of the appointment flow against the test server. They cover setting an
 * appointment from a long-pressed call row, refusing incomplete forms, and the empty-store paths
 * of the alarm helper and the list screen. Screens are built from the intents the app starts, and
 * results are read from toasts, views, broadcasts and the server's list.
 */
package com.kc.call01;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.kc.call01.activity.AppointmentActivity;
import com.kc.call01.activity.NewMainActivity;
import com.kc.call01.activity.PhoneMakeActivity;
import com.kc.call01.utli.AlertUtils;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppointmentTest extends CallAgentTestBase {
    /**
     * Uses the same pattern as the time the form shows, so that text can be parsed back.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void longPressInTheAgentSetsAnAppointmentOnTheServer() throws Exception {
        ActivityHelper.startCallAgent("17866453392", "1001");
        NewMainActivity agent = start(NewMainActivity.class);
        ListView list = (ListView) agent.findViewById(R.id.lv_call);
        shadowOf(list).populateItems();
        // A long press on the first row opens the form, and start checks that it is the form that
        // opened.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        final PhoneMakeActivity make = start(PhoneMakeActivity.class);
        assertEquals("17866453392", text(make.getWindow().getDecorView(), R.id.tv_phone));

        make.findViewById(R.id.tx1).performClick();
        // The shown time has no milliseconds, and time passes before this line runs, so the gap
        // lands just under 15 minutes. The check accepts anything above 14 minutes.
        long in15 = format.parse(text(make.getWindow().getDecorView(), R.id.tv_time)).getTime() - System.currentTimeMillis();
        assertTrue(in15 > 14 * 60000 && in15 <= 15 * 60000);

        // the picker opens at now: the minute it gives is already past
        make.findViewById(R.id.myCustomView).performClick();
        // Confirms each of the two picker dialogs in turn. Idling the main looper lets each
        // dialog's result be handled before the next dialog is fetched.
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The picked time has zero seconds, so a time within the current minute is already past.
        assertTrue(text(make.getWindow().getDecorView(), R.id.tv_time).endsWith(":00"));
        make.findViewById(R.id.on_confirm).performClick();
        assertEquals("预约时间必须大于当前时间", toast());

        make.findViewById(R.id.tx5).performClick();
        Calendar nine = Calendar.getInstance();
        nine.add(Calendar.DAY_OF_MONTH, 1);
        // This is the expected text for the tx5 choice: tomorrow at 09:00:00, in the same format.
        String tomorrowNine = new SimpleDateFormat("yyyy-MM-dd").format(nine.getTime()) + " 09:00:00";
        assertEquals(tomorrowNine, text(make.getWindow().getDecorView(), R.id.tv_time));
        ((EditText) make.findViewById(R.id.textTime)).setText("确认合同");
        make.findViewById(R.id.on_confirm).performClick();
        waitToast("保存成功");
        assertTrue(make.isFinishing());

        boolean contactsTold = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // A broadcast counts only if both the action and the default category match.
            contactsTold |= "com.kc.contact.appoiment".equals(sent.getAction()) && sent.hasCategory(Intent.CATEGORY_DEFAULT);
        }
        assertTrue(contactsTold);
        JSONArray kept = serverAppointments();
        JSONObject added = null;
        // Finds the new record by its memo. If nothing matches, added stays null and the
        // assertions below fail.
        for (int i = 0; i < kept.length(); i++) {
            if ("确认合同".equals(kept.getJSONObject(i).getString("rv_memo"))) {
                added = kept.getJSONObject(i);
            }
        }
        assertEquals(tomorrowNine, added.getString("rv_expirytime"));
        assertEquals("17866453392", added.getString("rv_phonenumber"));
        assertEquals("1001", added.getString("dataid"));
        assertEquals("2", added.getString("datatype"));
    }

    @Test
    public void anEmptyNumberOrNoTimeIsRefused() throws Exception {
        ActivityHelper.addAppoiment(app, "1001", "0", "");
        PhoneMakeActivity noNumber = start(PhoneMakeActivity.class);
        // A form with an empty number refuses to save even after a time has been chosen.
        noNumber.findViewById(R.id.tx1).performClick();
        noNumber.findViewById(R.id.on_confirm).performClick();
        assertEquals("电话号码不能为空", toast());

        ActivityHelper.addAppoiment(app, "1001", "0", "17866453392");
        PhoneMakeActivity noTime = start(PhoneMakeActivity.class);
        // A form with a number but no time is refused and stays open.
        noTime.findViewById(R.id.on_confirm).performClick();
        assertEquals("预约时间不能为空", toast());
        assertTrue(!noTime.isFinishing());
        // The server still holds its five appointments, so neither refused form reached it.
        assertEquals(5, serverAppointments().length());
    }

    @Test
    public void withNoStoredListNoAlarmIsSetAndTheListScreenClosesItsLoadingDialog() {
        AlertUtils.alert(app);
        // With nothing stored, alert schedules no alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        AppointmentActivity list = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        assertEquals("预约数据为空", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a kept answer without a data list
        SPUtils.put("myFlag", "{\"success\":true}");
        // Confirm on the list reloads from a stored answer that has no data array; the loading
        // dialog must still be closed afterwards.
        list.findViewById(R.id.on_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
