/*
 * Composes one SMS text and sends a copy to each recipient in a list. Recipients come as JSON from
 * the starting intent or from the customer picker, and numbers can also be typed in; all of them
 * pass through addContact, which strips a label before a colon and drops empty or repeated
 * numbers. Every send path first runs the text through fill, so the name and title markers are
 * replaced for each recipient. send either sends each text at once through SendMsgUtil or, when
 * onTimeSend has set mSelectTime, packs the numbers and texts into an alarm for TimedSmsReceiver.
 * onNetSend posts the same filled texts to the server instead.
 */
package com.kc.sms.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.DeskApi;
import com.kc.common.net.RequestHelper;
import com.kc.common.util.DateUtils;
import com.kc.common.util.SendMsgUtil;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.contact.enity.ContactBean;
import com.kc.contact.enity.DataBean;
import com.kc.sms.R;
import com.kc.sms.receiver.TimedSmsReceiver;
import com.kc.sms.weidget.AddPhonePopwindow;
import com.kc.sms.weidget.SmsMenuPopWindow;
import com.nex3z.flowlayout.FlowLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短信编辑: the recipients come as {"list":[{name, phone, title}]} under "json" (none from the desk's
 * entry); more are typed in or picked from the customers. The text goes to each recipient through
 * SendMsgUtil, now or at the chosen time, or to the server for sending.
 */
@Route(path = "/sms/activity/edit")
public class SmsActivity extends BaseActivity implements View.OnClickListener,
        SmsMenuPopWindow.OnMenuOnClickListener {

    /** Put into the text by the menu; replaced by each recipient's name / title when sending. */
    public static final String MARK_NAME = "[姓名]";
    public static final String MARK_NICKNAME = "[称呼]";
    /**
     * Request code for the customer picker; onActivityResult reads only a result that carries it.
     */
    private static final int REQUEST_CUSTOM = 1;

    /**
     * Recipients in the order they were added. addContact keeps every phone non-empty and unique,
     * so the count shown and the number of texts sent both equal the size of this list.
     */
    private final List<ContactBean> mContacts = new ArrayList<>();
    /** The chosen send time in ms; 0 sends at once. */
    private long mSelectTime = 0;
    private FlowLayout mContactsView;
    private TextView mCountView;
    private EditText mContentView;
    private TextView mSendTimeView;
    /**
     * A new menu is built on every tap of the menu button, so it is created with the current
     * mSelectTime. insertText and the menu callbacks dismiss whichever menu is current.
     */
    private SmsMenuPopWindow mMenuPopWindow;
    /**
     * Created on first use and then reused, so the commit listener below is registered only once.
     */
    private AddPhonePopwindow mAddPhonePopwindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity_edit);
        mContactsView = (FlowLayout) findViewById(R.id.sms_contacts);
        mCountView = (TextView) findViewById(R.id.tv_count);
        mContentView = (EditText) findViewById(R.id.et_content);
        mSendTimeView = (TextView) findViewById(R.id.tv_send_time);
        ((TextView) findViewById(R.id.add_custom)).setText("选择" + WebConfig.getCustom(this));
        findViewById(R.id.on_finish).setOnClickListener(this);
        findViewById(R.id.tv_menu).setOnClickListener(this);
        findViewById(R.id.add_number).setOnClickListener(this);
        findViewById(R.id.add_custom).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        // Shows the intent's recipients, if there are any. With no "json" extra, addContacts still
        // runs showContacts, so the recipient count starts at zero.
        addContacts(getIntent().getStringExtra("json"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.on_finish) {
            finish();
        } else if (id == R.id.tv_menu) {
            mMenuPopWindow = new SmsMenuPopWindow(this, WebConfig.getSendMsgType(this), mSelectTime, this);
            mMenuPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.add_number) {
            if (mAddPhonePopwindow == null) {
                // Typed numbers get an empty name and title, so fill turns both markers into empty
                // text for them. addContact still drops blank and repeated numbers after they are
                // trimmed.
                mAddPhonePopwindow = new AddPhonePopwindow(this, new AddPhonePopwindow.OnCommitListener() {
                    @Override
                    public void onCommit(String[] numbers) {
                        for (String number : numbers) {
                            ContactBean bean = new ContactBean();
                            bean.setName("");
                            bean.setPhone(number.trim());
                            bean.setTitle("");
                            addContact(bean);
                        }
                        showContacts();
                        mAddPhonePopwindow.dismiss();
                    }
                });
            }
            mAddPhonePopwindow.show();
        } else if (id == R.id.add_custom) {
            // The picker's answer comes back in onActivityResult under REQUEST_CUSTOM.
            ARouter.getInstance().build("/contacts/activity/selected_custom").navigation(this, REQUEST_CUSTOM);
        } else if (id == R.id.tv_send) {
            send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no intent, adds nothing. The "data" extra has the
        // same {"list":[...]} shape as the starting "json" extra.
        if (requestCode == REQUEST_CUSTOM && resultCode == RESULT_OK && data != null) {
            addContacts(data.getStringExtra("data"));
        }
    }

    private void addContacts(String json) {
        // A null or empty string is never parsed. The list is shown again even when nothing was
        // added.
        DataBean data = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, DataBean.class);
        if (data != null && data.getList() != null) {
            for (ContactBean bean : data.getList()) {
                addContact(bean);
            }
        }
        showContacts();
    }

    /** Adds a recipient unless its number is empty or already in the list; a "label:number" entry keeps the number. */
    private void addContact(ContactBean bean) {
        String phone = bean.getPhone() == null ? "" : bean.getPhone();
        // indexOf returns -1 when there is no colon, so the whole number is kept. With a colon,
        // only the part after the first one survives: "home:5551234" becomes "5551234". The bean
        // is changed in place.
        bean.setPhone(phone.substring(phone.indexOf(':') + 1));
        if (TextUtils.isEmpty(bean.getPhone())) {
            return;
        }
        // The comparison is an exact string match, so the same number written with other spacing
        // or a prefix counts as a different recipient.
        for (ContactBean one : mContacts) {
            if (one.getPhone().equals(bean.getPhone())) {
                return;
            }
        }
        mContacts.add(bean);
    }

    private void showContacts() {
        // Every row is rebuilt from mContacts each time, so the view always mirrors the list.
        mContactsView.removeAllViews();
        for (ContactBean bean : mContacts) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.sms_item_contact, mContactsView, false);
            // A row with no name shows the number alone; otherwise it shows the name, a space,
            // then the number.
            item.setText(TextUtils.isEmpty(bean.getName()) ? bean.getPhone() : bean.getName() + " " + bean.getPhone());
            mContactsView.addView(item);
        }
        mCountView.setText("收件人（" + mContacts.size() + "）");
    }

    /** The text for one recipient: the markers replaced by its name and title. */
    private String fill(String content, ContactBean bean) {
        // A null name or title becomes empty text. For example, "Hi [姓名]" for a recipient with no
        // name becomes "Hi ".
        return content.replace(MARK_NAME, bean.getName() == null ? "" : bean.getName())
                .replace(MARK_NICKNAME, bean.getTitle() == null ? "" : bean.getTitle());
    }

    private boolean checkInput() {
        if (mContacts.isEmpty()) {
            ToastUtil.showToastWarn(this, "请添加收件人");
            return false;
        }
        // Whitespace-only text counts as empty here, but the send paths use the text untrimmed.
        if (TextUtils.isEmpty(mContentView.getText().toString().trim())) {
            ToastUtil.showToastWarn(this, "短信内容不能为空");
            return false;
        }
        return true;
    }

    /** Sends to every recipient now, or hands the filled texts to TimedSmsReceiver for the chosen time. */
    private void send() {
        if (!checkInput()) {
            return;
        }
        String content = mContentView.getText().toString();
        // A value of 0 means send now. Any other value was checked to be later than the moment it
        // was picked.
        if (mSelectTime == 0) {
            for (ContactBean bean : mContacts) {
                SendMsgUtil.sendSms(fill(content, bean), bean.getPhone(), this);
            }
            ToastUtil.showToastGREEN(this, "已发送" + mContacts.size() + "条短信");
        } else {
            // These are parallel arrays: numbers[i] and messages[i] belong to the same recipient,
            // and TimedSmsReceiver pairs them by index.
            String[] numbers = new String[mContacts.size()];
            String[] messages = new String[mContacts.size()];
            for (int i = 0; i < mContacts.size(); i++) {
                numbers[i] = mContacts.get(i).getPhone();
                messages[i] = fill(content, mContacts.get(i));
            }
            Intent intent = new Intent(this, TimedSmsReceiver.class);
            intent.putExtra("numbers", numbers);
            intent.putExtra("messages", messages);
            // The request code is the send time in whole seconds, which fits in an int. Two timed
            // sends set for the same second share one PendingIntent: FLAG_UPDATE_CURRENT gives it
            // the later texts, and the later set call replaces the earlier alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) (mSelectTime / 1000), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, mSelectTime, pendingIntent);
            ToastUtil.showToastGREEN(this, "短信将于" + DateUtils.dateToString(mSelectTime, "yyyy-MM-dd HH:mm") + "发送");
        }
        // The screen closes after either path, and nothing is kept for a later edit.
        finish();
    }

    private void insertText(String text) {
        // This dismisses the menu, so insertText is called only from menu callbacks, after onClick
        // has created mMenuPopWindow.
        mMenuPopWindow.dismiss();
        // getSelectionStart gives -1 when the field has no cursor, so the text then goes at the
        // start; otherwise it goes in at the cursor.
        mContentView.getText().insert(Math.max(mContentView.getSelectionStart(), 0), text);
    }

    @Override
    public void onTimeSend() {
        mMenuPopWindow.dismiss();
        // The menu entry toggles. With a time already set, it cancels that time and hides the
        // label; otherwise it opens the picker.
        if (mSelectTime != 0) {
            mSelectTime = 0;
            mSendTimeView.setVisibility(View.GONE);
            ToastUtil.showToastGREEN(this, "已取消定时发送");
            return;
        }
        TimePickerView picker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A time at or before now is refused, and mSelectTime keeps its old value, which
                // is 0 on this path.
                if (date.getTime() <= System.currentTimeMillis()) {
                    ToastUtil.showToastWarn(SmsActivity.this, "定时发送的时间必须晚于当前时间");
                    return;
                }
                mSelectTime = date.getTime();
                mSendTimeView.setText("定时发送：" + DateUtils.dateToString(mSelectTime, "yyyy-MM-dd HH:mm"));
                mSendTimeView.setVisibility(View.VISIBLE);
            }
        }).build();
        // The picker opens at the current moment.
        picker.setDate(Calendar.getInstance());
        picker.show();
    }

    /** Hands the filled texts (and the chosen time, if any) to the server, which sends them. */
    @Override
    public void onNetSend() {
        mMenuPopWindow.dismiss();
        if (!checkInput()) {
            return;
        }
        String content = mContentView.getText().toString();
        // One object per recipient holds the name, the phone and that recipient's filled text. The
        // array travels as a JSON string in the "messages" form field.
        JsonArray messages = new JsonArray();
        for (ContactBean bean : mContacts) {
            JsonObject message = new JsonObject();
            message.addProperty("name", bean.getName());
            message.addProperty("phone", bean.getPhone());
            message.addProperty("content", fill(content, bean));
            messages.add(message);
        }
        Map<String, String> params = new HashMap<>();
        params.put("messages", messages.toString());
        // sendtime is empty for an immediate send; otherwise it is the chosen time formatted to
        // the second.
        params.put("sendtime", mSelectTime == 0 ? "" : DateUtils.dateToString(mSelectTime, "yyyy-MM-dd HH:mm:ss"));
        RequestHelper.post(this, WebConfig.getWebHost(this) + DeskApi.SMS_NET_SEND, false, params, new RequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(String result) throws JSONException {
                ToastUtil.showToastGREEN(SmsActivity.this, new JSONObject(result).getString("msg"));
                // The screen closes only when the server answers with success. The toast shows the
                // server's msg field.
                finish();
            }
        });
    }

    @Override
    public void insertMyCard() {
        insertText(WebConfig.getPhoneNumber(this));
    }

    @Override
    public void insertContactName() {
        insertText(MARK_NAME);
    }

    @Override
    public void insertContactNickName() {
        insertText(MARK_NICKNAME);
    }

    @Override
    public void insertTime() {
        insertText(DateUtils.dateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
    }

    /** Keeps the text, markers and all, on the server as a template. */
    @Override
    public void saveTemplate() {
        mMenuPopWindow.dismiss();
        String content = mContentView.getText().toString();
        // Only emptiness is checked here. A template can be saved with no recipients, and the
        // markers are kept unfilled.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtil.showToastWarn(this, "短信内容不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        RequestHelper.post(this, WebConfig.getWebHost(this) + DeskApi.SMS_TEMPLATE_SAVE, false, params, new RequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(String result) throws JSONException {
                ToastUtil.showToastGREEN(SmsActivity.this, new JSONObject(result).getString("msg"));
            }
        });
    }
}
