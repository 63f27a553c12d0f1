/*
 * Shows the server's search results for the filter_str extra as a paged call record list with pull
 * to refresh and load more, and tapping a row dials its number. Refresh resets to page 1 and load
 * more asks for pageIndex + 1. getData only moves pageIndex forward once a page has returned rows,
 * so an empty or failed page is asked for again next time. The spinners of the refresh layout are
 * stopped on every way out: offline, a finished request, or an error.
 */
package com.kc.contact.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.kc.common.base.BaseActivity;
import com.kc.common.entry.CallRecordBean;
import com.kc.common.net.CommonApi;
import com.kc.common.util.DeviceUtil;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.NetUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.contact.R;
import com.kc.contact.adapter.CallRecordAdapter;
import com.kc.contact.enity.CallRecordListBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 筛选后的通话记录：filter_str 为筛选条件
 */
@Route(path = "/contacts/activity/filter_record")
public class FilterRecordActivity extends BaseActivity {
    private SmartRefreshLayout mRefreshView;
    private ListView mListView;
    private TextView mTitleView;
    private CallRecordAdapter mAdapter;
    /**
     * Last page that returned rows; it starts at 1 because page 1 is always requested first.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_activity_filter_record);
        mRefreshView = findViewById(R.id.refreshview);
        mListView = findViewById(R.id.listview);
        mTitleView = findViewById(R.id.tv_title);
        // The empty view shows whenever the adapter has no rows, including before the first
        // answer.
        View emptyView = findViewById(R.id.emptyview);
        ((TextView) emptyView.findViewById(R.id.text)).setText("没有通话记录");
        mListView.setEmptyView(emptyView);
        mAdapter = new CallRecordAdapter(this, new ArrayList<CallRecordBean>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dials the row's number under the SIM rules of GetAppInfo.callPhone.
                GetAppInfo.callPhone(((CallRecordBean) mAdapter.getItem(position)).getPhonenumber(), FilterRecordActivity.this);
            }
        });
        findViewById(R.id.on_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The counter is reset before loading, so a later load more continues from page 2.
                pageIndex = 1;
                getData(pageIndex);
            }
        });
        mRefreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // pageIndex is not moved here; getData advances it only when the page returned
                // rows.
                getData(pageIndex + 1);
            }
        });
        // autoRefresh fires the refresh listener above, which loads page 1, so there is no
        // separate first load.
        mRefreshView.autoRefresh();
    }

    /**
     * Page 1 replaces the list, later pages are appended; a page counts only once it has rows.
     */
    private void getData(final int page) {
        // Both spinners are stopped, because either a refresh or a load more may have led here.
        if (!NetUtils.checkNet(this)) {
            mRefreshView.finishRefresh();
            mRefreshView.finishLoadMore();
            return;
        }
        // tag(this) marks the request with this activity so OkGo can cancel it by that tag.
        OkGo.<String>post(WebConfig.getWebHost(this) + CommonApi.get().common_search)
                .params("serialnumber", DeviceUtil.getNumber(this))
                .params("query", getIntent().getStringExtra("filter_str"))
                .params("k", "call")
                .params("start", page)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // An empty body returns quietly; onFinish still stops the spinners.
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }
                        try {
                            CallRecordListBean bean = new Gson().fromJson(body, CallRecordListBean.class);
                            if (page == 1) {
                                // Page 1 always replaces the rows, even with no data, so results
                                // of an earlier refresh are cleared; the title shows the server's
                                // total.
                                mAdapter.refresh(bean.getData() == null ? new ArrayList<CallRecordBean>() : bean.getData());
                                mTitleView.setText("筛选出" + bean.getTotal() + "条通话记录");
                            } else if (bean.getData() != null && bean.getData().size() != 0) {
                                mAdapter.addData(bean.getData());
                            }
                            // For example, with pageIndex 3 a load more asks for page 4; if page 4
                            // is empty, pageIndex stays 3 and the next load more asks for page 4
                            // again.
                            if (bean.getData() != null && bean.getData().size() != 0) {
                                pageIndex = page;
                            }
                        } catch (Exception e) {
                            // A body that fails to parse shows a toast instead of breaking the
                            // callback.
                            ToastUtil.toastError(FilterRecordActivity.this, e, "获取通话记录出错");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(FilterRecordActivity.this, response, "获取通话记录接口出错");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success and after error alike, so neither spinner is left
                        // running.
                        mRefreshView.finishRefresh();
                        mRefreshView.finishLoadMore();
                    }
                });
    }
}
