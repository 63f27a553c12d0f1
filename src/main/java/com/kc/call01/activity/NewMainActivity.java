/*
 * Collects numbers to call from the launching Intent and the clue filter, lists them, and dials or
 * books an appointment for the touched row. Only addRow writes mCallList and mDataIds, so one
 * position indexes both a number and its person's id. Broadcasts from other screens dial, refetch
 * appointments or redraw the badge. The badge count is always read back from the stored list.
 */
package com.kc.call01.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.kc.call01.R;
import com.kc.call01.adapter.TelPhoneAdapter;
import com.kc.call01.entity.CallListBean;
import com.kc.call01.entity.UserInfo;
import com.kc.call01.entity.UserInfoListBean;
import com.kc.call01.utli.AlertUtils;
import com.kc.call01.utli.AppointmentUtils;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.CommonApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.NetUtils;
import com.kc.common.util.SPUtils;
import com.kc.common.util.StringUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.contact.enity.AppointmentBean;
import com.kc.contact.enity.CallBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 电访助手: the people to call, from ActivityHelper.startCallAgent ("json" in either shape
 * {"data":[{name,phoneNumber}]} or {unit, numbers:[..]}, or one "number") and from the clue filter.
 * A tap calls, a long press sets an appointment. Keeps the server's appointments (SP "myFlag"),
 * sets their alarms and shows their count.
 */
@Route(path = "/callagent/activity/main")
public class NewMainActivity extends BaseActivity {

    private static final int REQUEST_FILTER = 1;

    private ListView mListView;
    private TextView mTvAppoCount;
    /** The rows, and the server id of each row's person ("" when unknown), at the same index. */
    private final List<CallBean> mCallList = new ArrayList<>();
    /**
     * Both lists grow only in addRow, one entry each per call, so their sizes stay equal; the
     * long-press handler reads mDataIds at the same position as mCallList.
     */
    private final List<String> mDataIds = new ArrayList<>();

    /**
     * Registered for four actions in registerAppoReceiver; the two not named in the branches below
     * fall into the last branch and only redraw the badge.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.annxz.phonecall.call".equals(action)) {
                // 预约列表点了回拨
                String phone = intent.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    GetAppInfo.callPhone(phone, NewMainActivity.this);
                }
            } else if ("com.kc.contact.appoiment".equals(action)) {
                // 新增了预约
                getAppoiment();
            } else {
                // refreshdot / mainReceiver
                showAppoCount();
            }
        }
    };

    /**
     * Order matters: initView must set mListView before refreshList gives it an adapter, and
     * readIntent fills the lists first so the first adapter already shows the launch rows.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.df_activity_call_agent);
        initView();
        readIntent(getIntent());
        refreshList();
        registerAppoReceiver();
        showAppoCount();
        getAppoiment();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_call);
        mListView.setEmptyView(findViewById(R.id.tv_empty));
        mTvAppoCount = (TextView) findViewById(R.id.tv_appo_count);

        findViewById(R.id.on_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter opens for a result; its contacts come back through onActivityResult
                // under REQUEST_FILTER.
                ARouter.getInstance().build("/callagent/activity/filter")
                        .withInt("type", 0)
                        .navigation(NewMainActivity.this, REQUEST_FILTER);
            }
        });
        findViewById(R.id.ly_appo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/callagent/activity/appoiment").navigation(NewMainActivity.this);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter rows are built from mCallList in the same order and the list has no
                // header, so position indexes mCallList directly.
                GetAppInfo.callPhone(mCallList.get(position).getPhoneNumber(), NewMainActivity.this);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's id may be "" when its number came from a launch Intent without an id.
                // Returning true consumes the press, so the item click does not also dial.
                ActivityHelper.addAppoiment(NewMainActivity.this, mDataIds.get(position), "", mCallList.get(position).getPhoneNumber());
                return true;
            }
        });
    }

    /**
     * The two startCallAgent forms: "json" (told apart by its shape, not by "type") or one "number".
     */
    private void readIntent(Intent intent) {
        // A missing id becomes "", and every row from this Intent shares this one id.
        String id = intent.getStringExtra("id") == null ? "" : intent.getStringExtra("id");
        String number = intent.getStringExtra("number");
        // The single number is added before any json rows, so it comes first in the list.
        if (!TextUtils.isEmpty(number)) {
            addRow("", number, id);
        }
        String json = intent.getStringExtra("json");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // A "numbers" key picks the unit form, where every entry is named by the unit:
            // {"unit":"A","numbers":["work:123"]} gives one row "A" calling 123. Anything else is
            // read as a CallListBean.
            if (object.has("numbers")) {
                String unit = object.optString("unit");
                JSONArray numbers = object.getJSONArray("numbers");
                for (int i = 0; i < numbers.length(); i++) {
                    addRow(unit, numbers.getString(i), id);
                }
            } else {
                CallListBean callListBean = new Gson().fromJson(json, CallListBean.class);
                if (callListBean.getData() != null) {
                    for (CallBean bean : callListBean.getData()) {
                        addRow(bean.getName(), bean.getPhoneNumber(), id);
                    }
                }
            }
        } catch (Exception e) {
            // Rows added before the failure, such as the single number or earlier array entries,
            // stay in the list.
            ToastUtil.toastError(this, e, "号码列表有误");
        }
    }

    /** A "label:number" entry is called at the part after the colon. */
    private void addRow(String name, String phone, String id) {
        // Without a colon indexOf returns -1 and substring(0) keeps the whole text; "work: 123"
        // becomes " 123" and is trimmed below. A null number becomes "" and is dropped.
        phone = phone == null ? "" : phone.substring(phone.indexOf(':') + 1);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        CallBean bean = new CallBean();
        bean.setName(name);
        bean.setPhoneNumber(phone.trim());
        mCallList.add(bean);
        mDataIds.add(id);
    }

    private void refreshList() {
        // The adapter is rebuilt from all rows on each call; with hiding set to "1" every number
        // is masked, and a row reads "name  number", or only the number when the name is empty.
        boolean hide = WebConfig.getNumberHide(this).equals("1");
        List<String> rows = new ArrayList<>();
        for (CallBean bean : mCallList) {
            String phone = StringUtils.formatPhoneNumber(hide, bean.getPhoneNumber());
            rows.add(TextUtils.isEmpty(bean.getName()) ? phone : bean.getName() + "  " + phone);
        }
        mListView.setAdapter(new TelPhoneAdapter(rows, this));
    }

    /** The clue filter's result: each matching contact's numbers become rows. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancel, or a missing Intent leave the list as it is.
        if (requestCode != REQUEST_FILTER || resultCode != RESULT_OK || data == null) {
            return;
        }
        UserInfoListBean bean = (UserInfoListBean) data.getSerializableExtra("data");
        if (bean == null || bean.getData() == null) {
            return;
        }
        for (UserInfo userInfo : bean.getData()) {
            if (TextUtils.isEmpty(userInfo.getPhonenumber())) {
                continue;
            }
            // The contact's numbers are comma-separated and each becomes its own row with that
            // contact's id, e.g. "123,456" gives two rows.
            for (String phone : userInfo.getPhonenumber().split(",")) {
                addRow(userInfo.getName(), phone, "" + userInfo.getId());
            }
        }
        // Filter rows are appended after the existing rows; nothing is removed.
        refreshList();
    }

    private void registerAppoReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.annxz.phonecall.call");
        filter.addAction("com.annxz.phonecall.refreshdot");
        filter.addAction("com.annxz.phonecall.mainReceiver");
        filter.addAction("com.kc.contact.appoiment");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered in onCreate and removed in onDestroy, so it listens for the activity's whole
        // life, background included.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // to a finished activity.
        unregisterReceiver(mReceiver);
    }

    /**
     * Fetches the appointment list, keeps it under "myFlag", sets its alarms and shows the count.
     */
    private void getAppoiment() {
        // Offline, nothing is fetched and the badge keeps the stored count.
        if (!NetUtils.checkNet(this)) {
            return;
        }
        OkGo.<String>post(WebConfig.getWebHost(this) + CommonApi.get().common_bespeak)
                .params("k", "list")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The list is saved before showAppoCount runs, as the count is read
                            // back from the store rather than from this response.
                            AppointmentUtils.saveAppo(response.body());
                            AlertUtils.alert(NewMainActivity.this);
                            showAppoCount();
                        } catch (Exception e) {
                            // A failure while saving, setting alarms or counting only shows a
                            // toast; the badge drawn earlier stays.
                            ToastUtil.toastError(NewMainActivity.this, e, "获取预约列表出错");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(NewMainActivity.this, response, "获取预约列表接口出错");
                    }
                });
    }

    /** The number of appointments kept under "myFlag"; the badge hides at 0. */
    private void showAppoCount() {
        int count = 0;
        // A missing key gives "", which skips parsing and leaves the count at 0.
        String json = (String) SPUtils.get("myFlag", "");
        if (!TextUtils.isEmpty(json)) {
            AppointmentBean bean = new Gson().fromJson(json, AppointmentBean.class);
            if (bean != null && bean.getData() != null) {
                count = bean.getData().size();
            }
        }
        mTvAppoCount.setText(String.valueOf(count));
        mTvAppoCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
