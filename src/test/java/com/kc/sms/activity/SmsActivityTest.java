package com.kc.sms.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kc.common.util.ActivityHelper;
import com.kc.contact.activity.SelectedCustomActivity;
import com.kc.contact.enity.ContactBean;
import com.kc.contact.enity.DataBean;
import com.kc.sms.R;
import com.kc.testing.RecordingSmsManager;
import com.kc.testing.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsActivityTest extends ServerTest {

    @Before
    public void clearSent() throws Exception {
        // The list is static and shared by every test in the JVM; without clearing it, texts sent
        // by an earlier test would appear in the next test's assertions.
        RecordingSmsManager.sent.clear();
    }

    /**
     * Builds the JSON that startSms takes: arguments come in groups of three (name, title, phone),
     * and each group becomes one ContactBean in a DataBean list, so six arguments give two
     * contacts. The argument count must be a multiple of three, or the loop reads past the end of
     * the array.
     */
    private static String recipients(String... nameTitlePhone) {
        List<ContactBean> list = new ArrayList<>();
        for (int i = 0; i < nameTitlePhone.length; i += 3) {
            ContactBean bean = new ContactBean();
            bean.setName(nameTitlePhone[i]);
            bean.setTitle(nameTitlePhone[i + 1]);
            bean.setPhone(nameTitlePhone[i + 2]);
            list.add(bean);
        }
        DataBean data = new DataBean();
        data.setList(list);
        return new Gson().toJson(data);
    }

    private SmsActivity launchStarted() {
        // Takes the intent that the previous step asked the application to start, checks that it
        // targets SmsActivity, and builds the activity from that same intent so the extras the app
        // put there reach onCreate; setup() runs create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SmsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SmsActivity.class, intent).setup().get();
    }

    /** The screen as the desk's entry opens it: its route, no recipients. */
    private SmsActivity fromDesk() {
        // navigation() gets no context, so ARouter uses the application that ServerTest stored in
        // _ARouter.mContext, and the start is recorded on shadowOf(app) for launchStarted to read.
        ARouter.getInstance().build("/sms/activity/edit").navigation();
        return launchStarted();
    }

    private SmsActivity withRecipients(String json) {
        ActivityHelper.startSms(json);
        return launchStarted();
    }

    /**
     * Reads the recipient chips in display order; every child of sms_contacts is cast to TextView,
     * so a child of any other kind makes the test fail with ClassCastException.
     */
    public static List<String> shown(Activity sms) {
        ViewGroup contacts = (ViewGroup) sms.findViewById(R.id.sms_contacts);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < contacts.getChildCount(); i++) {
            out.add(((TextView) contacts.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static EditText content(Activity sms) {
        return (EditText) sms.findViewById(R.id.et_content);
    }

    private static String text(Activity sms, int id) {
        return ((TextView) sms.findViewById(id)).getText().toString();
    }

    /**
     * Returns the text of the newest toast, read from its custom view's R.id.textview, or null
     * when none has been shown. A toast from an earlier step stays the latest until another one
     * appears.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textview)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs whatever the click posted to it, so the next
     * line sees dialogs, popups and toasts already in place.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu and taps one item; returns the menu. */
    private PopupWindow menu(Activity sms, int item) {
        // The popup is taken as the application's latest PopupWindow. The asserts check that it
        // opened after tv_menu and closed after the item was tapped. The returned window can still
        // be read after it is dismissed, which is how tests check an item's label or visibility.
        click(sms.findViewById(R.id.tv_menu));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        click(menu.getContentView().findViewById(item));
        assertFalse(menu.isShowing());
        return menu;
    }

    /**
     * Answers the two pickers the screen opens in turn: it sets the date on the latest
     * DatePickerDialog and confirms it, which must open a TimePickerDialog, then sets hour and
     * minute and confirms. Either cast fails if the latest dialog is of another kind.
     */
    private static void pickTime(Calendar at) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void opensFromTheDeskAndFromStartSmsAndSendsEachTheirOwnText() {
        // From the desk no recipients are passed, so the chip list is empty and the counter reads
        // 0.
        SmsActivity empty = fromDesk();
        assertEquals(Collections.emptyList(), shown(empty));
        assertEquals("收件人（0）", text(empty, R.id.tv_count));

        SmsActivity sms = withRecipients(recipients("张三", "经理", "13800138001", "李四", "", "13800138002"));
        assertEquals(Arrays.asList("张三 13800138001", "李四 13800138002"), shown(sms));
        // The markers are filled per recipient with title and name: for 张三, titled 经理, the text
        // becomes 经理张三您好, while 李四's empty title leaves 李四您好.
        content(sms).setText("[称呼][姓名]您好");
        click(sms.findViewById(R.id.tv_send));
        assertEquals(Arrays.asList("13800138001=经理张三您好", "13800138002=李四您好"), RecordingSmsManager.sent);
        assertEquals("已发送2条短信", toast());
        // A successful immediate send closes the screen.
        assertTrue(sms.isFinishing());
    }

    @Test
    public void typedNumbersAreAddedAndAnEmptyEntryIsRefused() {
        SmsActivity sms = fromDesk();
        // An empty commit shows a toast and leaves the dialog open. The entry 10086 10010 is split
        // at the space into two recipients, each shown by its number alone because it has no name.
        click(sms.findViewById(R.id.add_number));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.commit));
        assertEquals("手机号不能为空", toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.contentview)).setText("10086 10010");
        click(dialog.findViewById(R.id.commit));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("10086", "10010"), shown(sms));
    }

    @Test
    public void pickedCustomersAreAddedOncePerNumber() throws Exception {
        SmsActivity sms = withRecipients(recipients("张伟", "总经理", "17866453392"));
        // The button's label ends in the custom_name 云桌面 that ServerTest put in the user row.
        assertEquals("选择云桌面", text(sms, R.id.add_custom));
        click(sms.findViewById(R.id.add_custom));
        // The screen starts the picker for a result. The test builds the picker itself from that
        // intent, then hands the picker's result code and intent back through receiveResult, as
        // the system would.
        ShadowActivity.IntentForResult asked = shadowOf(sms).getNextStartedActivityForResult();
        SelectedCustomActivity picker = Robolectric.buildActivity(SelectedCustomActivity.class, asked.intent).setup().get();
        RecyclerView customers = (RecyclerView) picker.findViewById(R.id.recyclerView);
        waitFor(() -> customers.getAdapter().getItemCount() > 1);
        click(picker.findViewById(R.id.tx_select)); // 全选
        click(picker.findViewById(R.id.selectall));
        shadowOf(sms).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The server's numbers are "label:number": each is listed by its number, 张伟 once.
        List<String> shown = shown(sms);
        assertEquals("张伟 17866453392", shown.get(0));
        assertEquals(customers.getAdapter().getItemCount() - 1, shown.size()); // the last row is the footer
        for (String one : shown) {
            assertFalse(one, one.contains(":"));
        }
        // The counter follows the de-duplicated list, not the number of picked rows.
        assertEquals("收件人（" + shown.size() + "）", text(sms, R.id.tv_count));
    }

    @Test
    public void insertItemsPutTheCardTheMarkersAndTheTime() {
        SmsActivity sms = fromDesk();
        // The card item inserts the user row's phonenumber 13800000000, and the name and nickname
        // items insert [姓名] and [称呼], in the order they are tapped.
        menu(sms, R.id.insert_my_card);
        menu(sms, R.id.insert_contact_name);
        menu(sms, R.id.insert_contact_nickname);
        assertEquals("13800000000[姓名][称呼]", content(sms).getText().toString());
        content(sms).setText("");
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The minute may turn over between the tap and the check, so the inserted time passes if
        // it matches the minute read just before or just after the tap.
        String before = minute.format(System.currentTimeMillis());
        menu(sms, R.id.insert_time);
        String after = minute.format(System.currentTimeMillis());
        String inserted = content(sms).getText().toString();
        assertTrue(inserted, inserted.equals(before) || inserted.equals(after));
    }

    @Test
    public void timedSendGoesOutAtTheChosenTimeAndCanBeCancelled() {
        SmsActivity sms = withRecipients(recipients("张三", "", "13800138001"));
        content(sms).setText("[姓名]明天见");
        // Tomorrow at 09:30:00.000: the time lies in the future and, with seconds and milliseconds
        // zeroed, can be compared exactly with the alarm's trigger time.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at.getTime());
        menu(sms, R.id.pre_send);
        pickTime(at);
        assertEquals("定时发送：" + when, text(sms, R.id.tv_send_time));
        // Choosing the same item while a time is set cancels it; at that point the item's label is
        // 取消定时发送.
        PopupWindow menu = menu(sms, R.id.pre_send);
        assertEquals("取消定时发送", ((TextView) menu.getContentView().findViewById(R.id.pre_send)).getText().toString());
        assertEquals("已取消定时发送", toast());
        assertEquals(View.GONE, sms.findViewById(R.id.tv_send_time).getVisibility());

        menu(sms, R.id.pre_send);
        pickTime(at);
        // With a time set, Send only schedules the message: a toast names the time, nothing
        // reaches SmsManager, and an alarm is set for exactly that time.
        click(sms.findViewById(R.id.tv_send));
        assertEquals("短信将于" + when + "发送", toast());
        assertTrue(RecordingSmsManager.sent.isEmpty());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // Firing the alarm and idling the looper runs the delivery path; afterwards the text with
        // 张三 filled in has been recorded.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("13800138001=张三明天见"), RecordingSmsManager.sent);
    }

    @Test
    public void netSendAndSaveTemplateReachTheServer() throws Exception {
        final SmsActivity sms = withRecipients(recipients("张三", "经理", "13800138001", "李四", "主管", "13800138002"));
        content(sms).setText("[姓名][称呼]，新品到了");
        // Saving posts the template in the background; waitFor keeps idling the looper until the
        // server holds it and the toast has appeared.
        menu(sms, R.id.save_template);
        waitFor(() -> server.smsTemplates().size() == 1);
        assertEquals("[姓名][称呼]，新品到了", server.smsTemplates().get(0).get("content").getAsString());
        waitFor(() -> "模板已保存".equals(toast()));

        // Network send gives each personalised text to the server instead of the phone, so
        // RecordingSmsManager stays empty, and the screen closes when done. Here the markers
        // follow their order in the text, name then title.
        menu(sms, R.id.net_send);
        waitFor(sms::isFinishing);
        List<String> kept = new ArrayList<>();
        for (JsonObject m : server.smsMessages()) {
            kept.add(m.get("phone").getAsString() + "=" + m.get("content").getAsString());
        }
        assertEquals(Arrays.asList("13800138001=张三经理，新品到了", "13800138002=李四主管，新品到了"), kept);
        assertEquals("已提交2条短信", toast());
        assertTrue(RecordingSmsManager.sent.isEmpty());
    }

    @Test
    public void netSendIsOfferedOnlyWhenTheUserMayUseIt() {
        // Inserts a user row whose msg_type is 0 (ServerTest's row has 1) and whose other columns
        // are empty; with it, the menu hides network send and its divider diver7.
        ContentValues row = new ContentValues();
        for (String column : new String[]{"ticket", "hide", "userid", "webhost", "custom_name", "serialnumber", "phonenumber"}) {
            row.put(column, "");
        }
        row.put("msg_type", "0");
        app.getContentResolver().insert(Uri.parse("content://com.kc.clouddesk/user"), row);
        SmsActivity sms = fromDesk();
        // insert_time is tapped just to open and close the menu; the returned window is then
        // inspected.
        PopupWindow menu = menu(sms, R.id.insert_time);
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.net_send).getVisibility());
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.diver7).getVisibility());
    }

    @Test
    public void sendingNeedsRecipientsAndText() {
        // With no recipients, the recipient check is the one that fails, even though text is
        // present.
        SmsActivity sms = fromDesk();
        content(sms).setText("你好");
        click(sms.findViewById(R.id.tv_send));
        assertEquals("请添加收件人", toast());
        sms = withRecipients(recipients("张三", "", "13800138001"));
        // Text made only of spaces counts as empty; neither refusal sends anything or closes the
        // screen.
        content(sms).setText("  ");
        click(sms.findViewById(R.id.tv_send));
        assertEquals("短信内容不能为空", toast());
        assertTrue(RecordingSmsManager.sent.isEmpty());
        assertFalse(sms.isFinishing());
    }
}
