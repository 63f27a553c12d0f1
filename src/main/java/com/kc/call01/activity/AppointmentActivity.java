package com.kc.call01.activity;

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
import com.kc.call01.R;
import com.kc.call01.adapter.AppointmentAdapter;
import com.kc.call01.utli.AlertUtils;
import com.kc.call01.utli.AppointmentUtils;
import com.kc.call01.utli.LogUtils;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.CommonApi;
import com.kc.common.util.NetUtils;
import com.kc.common.util.SPUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.kc.contact.enity.AppointmentBean;
import com.kc.contact.util.IOnItemAppointmentCilickListrener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

/*
预约长按提示备注信息和点击拨打
 */
@Route(path = "/callagent/activity/appoiment")
public class AppointmentActivity extends BaseActivity {

    private ListView mListView;
    private TextView mOn_confirm;
    private TextView tv_finish;
    private AppointmentAdapter mAdapter;
    Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.df_appointment);
        initView();
        setListener();
        doBusiness(this);
    }

    public void initView() {
        mListView = (ListView) findViewById(R.id.ListView);
        mOn_confirm = (TextView) findViewById(R.id.on_confirm);
        tv_finish = (TextView) findViewById(R.id.on_finish);
    }

    public void setListener() {
        mOn_confirm.setOnClickListener(mOnClickListener);
        tv_finish.setOnClickListener(mOnClickListener);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so showing the memo does not also count
                // as an item click.
                new AlertDialog.Builder(AppointmentActivity.this).setMessage("备注:" + mAdapter.getItem(i).getRv_memo()).show();
                return true;
            }
        });

    }

    /**
     * Reloads the appointment list from the JSON stored under the "myFlag" preference and rebuilds
     * the adapter, so pressing confirm refreshes the list. The loading dialog is created once and
     * reused on later calls.
     */
    public void doBusiness(Context mContext) {
        if (dialog == null) {
            dialog = LoadingDialog.createLoadingDialog(this);
        }
        dialog.show();
        List<AppointmentBean.DataBean> listBean = new ArrayList<>();

        Gson gson = new Gson();

        // The preference defaults to an empty string, and the cast assumes that whatever is stored
        // under "myFlag" is a String.
        String json = (String) SPUtils.get("myFlag", "");

        if (TextUtils.isEmpty(json)) {
            dialog.dismiss();
            ToastUtil.showToastWarn(this, "预约数据为空");
        } else {
            AppointmentBean appointmentBean = gson.fromJson(json, AppointmentBean.class);
            List<AppointmentBean.DataBean> list = appointmentBean.getData();

            // A parsed bean with no "data" list stops here, before any adapter is set.
            if (list == null) {
                dialog.dismiss();
                return;
            }

            for (AppointmentBean.DataBean dataBean : list) {
                LogUtils.e("数据为： dataBean  " + dataBean);
                listBean.add(dataBean);
            }

            initAdapter(mContext, listBean);

            // The loading dialog stays up for 1000 ms after the adapter is set, so it shows for at
            // least a second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 1000);

        }

    }

    private void initAdapter(Context context, List<AppointmentBean.DataBean> listBean) {
        mAdapter = new AppointmentAdapter(context, R.layout.df_item_appointment, listBean);
        mListView.setAdapter(mAdapter);
        mAdapter.setIOnItemAppointmentCilickListrener(new IOnItemAppointmentCilickListrener() {
            @Override
            public void onItemClick(View view, int position, AppointmentBean.DataBean item) {
                // 拨打电话
                if (view.getId() == R.id.item_call) {
                    // The appointment is removed locally and its alert is cancelled before the
                    // call broadcast goes out. The server delete runs asynchronously, and the
                    // activity finishes without waiting for it.
                    AppointmentUtils.removeAppo(item);
                    AlertUtils.cancelAlert(item, getApplicationContext());
                    deleteAppointment(item);
                    Intent intent = new Intent();
                    intent.putExtra("phone", item.getRv_phonenumber());
                    intent.putExtra("memo", item.getRv_memo());
                    intent.putExtra("planid", item.getPlan_id());
                    // The "yuyue" flag tells the call receiver that this call started from an
                    // appointment.
                    intent.putExtra("yuyue", true);
                    intent.setAction("com.annxz.phonecall.call");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(intent);

                    //这里会触发刷新预约点点的广播
                    Intent refreshDotIntent = new Intent();
                    refreshDotIntent.setAction("com.annxz.phonecall.refreshdot");
                    refreshDotIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(refreshDotIntent);

                    finish();
                }
            }
        });
    }

    /**
     * Without a network this returns silently, but the caller has already removed the appointment
     * locally. A success response is ignored. An error may arrive after the activity has finished.
     */
    private void deleteAppointment(AppointmentBean.DataBean item) {

        if (!NetUtils.checkNet(this))
            return;

        // The rv_id is both appended to the URL and sent as the "rvid" parameter, together with
        // k=delete.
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
                ToastUtil.showToastRED(AppointmentActivity.this, "网络错误");
            }
        });
    }

    /**
     * This listener is shared by both buttons: on_confirm reloads the list and on_finish closes
     * the screen.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.on_confirm) {
                doBusiness(AppointmentActivity.this);
            } else if (id == R.id.on_finish) {
                finish();

            }
        }
    };
}
