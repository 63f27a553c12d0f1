/*
 * Lets the user pick a follow-up time for a phone number passed in the launching intent, then
 * submits it as an appointment. The quick-pick buttons and the date-time picker all write the
 * chosen moment into tv_time as yyyy-MM-dd HH:mm:ss text. sava later parses that same text back to
 * milliseconds with getMills, so the label is the only store of the selection. sava checks the
 * phone and time, posts the appointment with OkGo behind a loading dialog, and on a successful
 * reply broadcasts com.kc.contact.appoiment and closes the screen. initView must run before
 * setListener, because the listeners attach to the views it looks up.
 */
package com.kc.call01.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.kc.call01.R;
import com.kc.call01.entity.Sava;
import com.kc.call01.utli.DateUtils;
import com.kc.call01.utli.LogUtils;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.CommonApi;
import com.kc.common.util.NetUtils;
import com.kc.common.util.StringUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reached through ARouter at this path; callers supply the phone extra and may add id and task
 * extras, which are read when saving.
 */
@Route(path = "/callagent/activity/make_appoiment")
public class PhoneMakeActivity extends BaseActivity {

    private TextView mOn_finish, mOn_confirm, tx1, tx2, tx3, tx4, tx5, tx6, tx7, tx8;
    /**
     * Holds the selected appointment time as formatted text; it stays empty until a quick pick or
     * the picker sets it, and sava then reports the time as missing.
     */
    private TextView tv_time;
    /**
     * Its text is sent as the appointment memo, rt_memo.
     */
    private EditText textTime;
    private SimpleDateFormat dateformat;
    private View customView;
    private TextView mTvPhone;
    /**
     * The raw number from the intent; the displayed copy may be masked, but this unmasked value is
     * what sava checks and sends.
     */
    private String mTelPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.df_activity_phone_make);
        initView();
        setListener();
    }

    public void initView() {
        mOn_finish = (TextView) findViewById(R.id.on_finish);
        mOn_confirm = (TextView) findViewById(R.id.on_confirm);
        tx1 = (TextView) findViewById(R.id.tx1);
        tx2 = (TextView) findViewById(R.id.tx2);
        tx3 = (TextView) findViewById(R.id.tx3);
        tx4 = (TextView) findViewById(R.id.tx4);
        tx5 = (TextView) findViewById(R.id.tx5);
        tx6 = (TextView) findViewById(R.id.tx6);
        tx7 = (TextView) findViewById(R.id.tx7);
        tx8 = (TextView) findViewById(R.id.tx8);
        tv_time = (TextView) findViewById(R.id.tv_time);
        textTime = (EditText) findViewById(R.id.textTime);
        customView = findViewById(R.id.myCustomView);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);

        mTelPhone = getIntent().getStringExtra("phone");
        // When the number-hide setting equals "1", StringUtils.formatPhoneNumber is asked to mask
        // the number; a missing number shows an empty label.
        mTvPhone.setText(TextUtils.isEmpty(mTelPhone) ? "" : StringUtils.formatPhoneNumber(WebConfig.getNumberHide(this).equals("1"), mTelPhone));

    }

    public void setListener() {
        mOn_finish.setOnClickListener(mOnClickListener);
        mOn_confirm.setOnClickListener(mOnClickListener);
        tx1.setOnClickListener(mOnClickListener);
        tx2.setOnClickListener(mOnClickListener);
        tx3.setOnClickListener(mOnClickListener);
        tx4.setOnClickListener(mOnClickListener);
        tx5.setOnClickListener(mOnClickListener);
        tx6.setOnClickListener(mOnClickListener);
        tx7.setOnClickListener(mOnClickListener);
        tx8.setOnClickListener(mOnClickListener);
        customView.setOnClickListener(mOnClickListener);
    }

    /**
     * A single listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.on_finish) {
                finish();
            } else if (id == R.id.on_confirm) {
                sava();//保存
            } else if (id == R.id.tx1) {//15分钟后
                // Relative offsets are added to LogUtils.getNowLong(); 15 * 60 * 1000 = 900,000
                // ms, and two hours is 7,200,000 ms.
                long fif = LogUtils.getNowLong() + 15 * 60 * 1000;
                tv_time.setText(zhuanhaunshijian(fif));
            } else if (id == R.id.tx2) {//半小时后
                long half = LogUtils.getNowLong() + 30 * 60 * 1000;
                tv_time.setText(zhuanhaunshijian(half));
            } else if (id == R.id.tx3) {//1小时后
                long one = LogUtils.getNowLong() + 60 * 60 * 1000;
                tv_time.setText(zhuanhaunshijian(one));
            } else if (id == R.id.tx4) {//2小时后
                long two = LogUtils.getNowLong() + 60 * 60 * 1000 * 2;
                tv_time.setText(zhuanhaunshijian(two));
            } else if (id == R.id.tx5) {//明天9：00
                // Tomorrow at 09:00 is local midnight today plus 32,400,000 ms (9 h) plus
                // 86,400,000 ms (24 h); the 14:00 and 18:00 buttons follow the same pattern.
                long nine = (getDayBeginTimestamp() + 9 * 3600 * 1000) + (24 * 3600 * 1000);
                tv_time.setText(zhuanhaunshijian(nine));
            } else if (id == R.id.tx6) {//明天此时
                long sameTimeTomorrow = System.currentTimeMillis() + (24 * 3600 * 1000);
                tv_time.setText(zhuanhaunshijian(sameTimeTomorrow));
            } else if (id == R.id.tx7) {//明天下午2：00
                long twoA = (getDayBeginTimestamp() + 14 * 3600 * 1000) + (24 * 3600 * 1000);
                tv_time.setText(zhuanhaunshijian(twoA));
            } else if (id == R.id.tx8) {//明天晚上6：00
                long six = (getDayBeginTimestamp() + 18 * 3600 * 1000) + (24 * 3600 * 1000);
                tv_time.setText(zhuanhaunshijian(six));
            } else if (id == R.id.myCustomView) {
                setCustomViewMy();
            }

        }
    };


    /**
     * Checks run in order: phone present, time present, time in the future, then network; the
     * first failure returns without sending a request. The time is read back from tv_time rather
     * than kept as a number.
     */
    private void sava() {
        String memo = textTime.getText().toString().trim();
        String timeText = tv_time.getText().toString().trim();
        LogUtils.e("下一次预约时间为： " + memo);
        // getMills yields 0 when the label can't be parsed, including when nothing was picked, so
        // the following check reports an empty time.
        long mills = getMills(timeText);
        LogUtils.e("下一次预约的时间为 ： " + mills);
        if (TextUtils.isEmpty(mTelPhone)) {
            ToastUtil.showToastWarn(this, "电话号码不能为空");
            return;
        }
        if (mills <= 0) {
            ToastUtil.showToastWarn(this, "预约时间不能为空");
            return;
        }
        if (mills <= System.currentTimeMillis()) {
            ToastUtil.showToastWarn(this, "预约时间必须大于当前时间");
            return;
        }
        if (!NetUtils.checkNet(this)) {
            return;
        }

        // The dialog is dismissed in both onSuccess and onError, so it closes whichever way the
        // request ends.
        final Dialog pd = LoadingDialog.createLoadingDialog(this, "正在保存...");
        pd.show();
        // datatype falls back to "2" when the intent has no task extra; dataid is taken directly
        // from the intent's id extra.
        OkGo.<String>post(WebConfig.getWebHost(this) + CommonApi.get().common_bespeak)
                .params("k", "add")
                .params("rt_phonenumber", mTelPhone)
                .params("rt_time", "" + DateUtils.getDateToStrings(mills))
                .params("dataid", getIntent().getStringExtra("id"))
                .params("datatype", TextUtils.isEmpty(getIntent().getStringExtra("task")) ? "2" : getIntent().getStringExtra("task"))
                .params("rt_memo", memo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        pd.dismiss();
                        LogUtils.e("RESSSDSAASDASDASD " + response.body());
                        Sava result = new Gson().fromJson(response.body(), Sava.class);
                        // On success, receivers registered for com.kc.contact.appoiment with the
                        // default category are notified before the screen finishes; otherwise the
                        // server's message is shown and the screen stays open.
                        if (result.isSuccess()) {
                            ToastUtil.showToastGREEN(PhoneMakeActivity.this, "保存成功");
                            Intent intent = new Intent();
                            intent.setAction("com.kc.contact.appoiment");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            ToastUtil.showToastRED(PhoneMakeActivity.this, "" + result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        pd.dismiss();
                        ToastUtil.toastNetError(PhoneMakeActivity.this, response, "添加预约出错");
                    }
                });
    }

    private void getApiList() {
        if (!NetUtils.checkNet(this)) {
            return;
        }
        sava();
    }


    //获取今天0点0分0秒时间戳
    public long getDayBeginTimestamp() {
        // Shifts the current time into local wall time by the zone offset, truncates to a whole
        // day, then shifts back. For example, at UTC+8 and 10:00 local, adding 28,800,000 ms lets
        // the division drop the 10 hours, and subtracting the offset gives local midnight as an
        // epoch value.
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return (System.currentTimeMillis() + offset) / (24 * 3600 * 1000) * (24 * 3600 * 1000) - offset;
    }


    // 时间戳转换成 yyyy-MM-dd HH:mm:ss 格式的时间
    public String zhuanhaunshijian(long millis) {
        // This pattern must match the one in getMills, because the label produced here is parsed
        // back there.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        String time = format.format(cal.getTime());
        System.out.println(millis + " = " + time);
        return time;

    }

    //时间格式转时间戳
    private long getMills(String start_date) {
        // Returns 0 when parsing fails, and also passes the parse error to ToastUtil.toastError,
        // so an empty label shows this toast followed by sava's missing-time warning.
        long millis = 0;
        String pattern = "yyyy-MM-dd HH:mm:ss";
        dateformat = new SimpleDateFormat(pattern);
        try {
            millis = dateformat.parse(start_date).getTime();
            System.out.println(millis);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.toastError(this, e, "时间转换出错");
        }
        return millis;
    }

    public void setCustomViewMy() {
        // The chosen date is formatted the same way as the quick picks, which keeps tv_time
        // parseable by getMills.
        TimePickerView timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tv_time.setText(zhuanhaunshijian(date.getTime()));
            }
        }).setSubmitColor(getResources().getColor(R.color.green))
                .setCancelColor(getResources().getColor(R.color.green))
                .build();
        // The picker opens at the current moment.
        timePicker.setDate(Calendar.getInstance());
        timePicker.show();
    }


}
