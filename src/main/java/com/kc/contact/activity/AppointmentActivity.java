/*
 * Lists the saved appointments, which are read as JSON from preferences. A long press on a row
 * shows its memo, and the row's call button calls the customer back. A callback runs a fixed
 * sequence: drop the appointment locally, cancel its alarm, ask the server to delete it, broadcast
 * a refresh, dial through GetAppInfo.callPhone, then close this screen. The confirm button reloads
 * from preferences. The server delete always ends with an EventBus "delete" post, whether the
 * request succeeds or fails or the device is offline.
 */
package com.kc.contact.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.CommonApi;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.NetUtils;
import com.kc.common.util.SPUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.kc.contact.R;
import com.kc.contact.adapter.AppointmentAdapter;
import com.kc.contact.enity.AppointmentBean;
import com.kc.contact.util.AlertUtils;
import com.kc.contact.util.AppointmentUtils;
import com.kc.contact.util.IOnItemAppointmentCilickListrener;
import com.kc.contact.util.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
预约列表：点击回拨，长按查看备注
 */
@Route(path = "/contacts/activity/appoiment")
public class AppointmentActivity extends BaseActivity {

    private ListView mListView;
    private TextView mOn_confirm;
    private TextView tv_finish;
    private AppointmentAdapter mAdapter;
    /**
     * Created on the first load and reused by every reload.
     */
    Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_activity_appointment);
        mListView = (ListView) findViewById(R.id.listview);
        mOn_confirm = (TextView) findViewById(R.id.on_confirm);
        tv_finish = (TextView) findViewById(R.id.on_finish);
        mOn_confirm.setOnClickListener(mOnClickListener);
        tv_finish.setOnClickListener(mOnClickListener);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows exist only after doBusiness has set mAdapter, so getItem here always has an
                // adapter.
                new AlertDialog.Builder(AppointmentActivity.this).setMessage("备注:" + mAdapter.getItem(position).getRv_memo()).show();
                // Returning true consumes the press, so no normal click follows it.
                return true;
            }
        });
        doBusiness(this);
    }

    /**
     * Lists the appointments kept under SP "myFlag" (written by CallRecordFragment's sync).
     */
    public void doBusiness(Context context) {
        // Reused across reloads so repeated confirm presses do not create more dialogs.
        if (dialog == null) {
            dialog = LoadingDialog.createLoadingDialog(this);
        }
        String json = (String) SPUtils.get(Tools.FLAG, "");
        // Empty or missing JSON warns and returns before the dialog shows, leaving any earlier
        // list on screen.
        if (TextUtils.isEmpty(json)) {
            ToastUtil.showToastWarn(this, "预约数据为空");
            return;
        }
        dialog.show();
        // A null data list becomes an empty list, so the adapter never holds null.
        List<AppointmentBean.DataBean> list = new Gson().fromJson(json, AppointmentBean.class).getData();
        // Each reload builds a fresh adapter instead of updating the old one, so callbacks are set
        // again below.
        mAdapter = new AppointmentAdapter(context, R.layout.ct_item_appointment,
                list == null ? new ArrayList<AppointmentBean.DataBean>() : list);
        mListView.setAdapter(mAdapter);
        mAdapter.setIOnItemAppointmentCilickListrener(new IOnItemAppointmentCilickListrener() {
            @Override
            public void onItemClick(View view, int position, AppointmentBean.DataBean item) {
                // Only the row's call button starts a callback; other clicks reported by the
                // adapter are ignored.
                if (view.getId() == R.id.item_call) {
                    callBack(item);
                }
            }
        });
        // Parsing has already finished synchronously, so the dialog does not track any work; it
        // closes after a fixed 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Calls the appointment back: it leaves the kept list, its alarm and the server, the call agent
     * recounts ("refreshdot"), and the number is dialled.
     */
    private void callBack(AppointmentBean.DataBean item) {
        // The local removal and the alarm cancel come before the network call, so the appointment
        // is gone on this device even if the request fails.
        AppointmentUtils.removeAppo(item);
        AlertUtils.cancelAlert(item, this);
        deleteAppointment(item);
        Intent refresh = new Intent();
        // Sent with the default category so receivers registered for this action with that
        // category get it.
        refresh.setAction("com.annxz.phonecall.refreshdot");
        refresh.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(refresh);
        GetAppInfo.callPhone(item.getRv_phonenumber(), this);
        // The screen closes before the server answers; the request callback then only posts to
        // EventBus and toasts with the application context, and touches no view of this activity.
        finish();
    }

    /**
     * The call tab is told ("delete") once the server has answered, so its reload no longer holds
     * this appointment.
     */
    private void deleteAppointment(AppointmentBean.DataBean item) {
        // Offline, the request is skipped but "delete" is still posted, so listeners reload at
        // once.
        if (!NetUtils.checkNet(this)) {
            EventBus.getDefault().post("delete");
            return;
        }
        // The appointment id is appended to the path and also sent as the rvid parameter.
        String requestUrl = WebConfig.getWebHost(this) + CommonApi.get().common_bespeak + item.getRv_id();
        PostRequest<String> postRequest = OkGo.post(requestUrl);
        postRequest.params("k", "delete");
        postRequest.params("rvid", item.getRv_id());
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The application context is used because this activity has already finished by
                // the time the answer arrives.
                ToastUtil.showToastRED(getApplicationContext(), "网络错误");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and error, so "delete" is posted exactly once per
                // request.
                EventBus.getDefault().post("delete");
            }
        });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Confirm reloads the list from preferences; the finish button closes the screen.
            if (id == R.id.on_confirm) {
                doBusiness(AppointmentActivity.this);
            } else if (id == R.id.on_finish) {
                finish();
            }
        }
    };
}
