/*
 * Shows a customer list that is either fetched page by page from the common search endpoint or
 * handed over through the intent, groups it by a first-letter key with sticky headers and a letter
 * side bar, and lets the user filter it, select rows and start bulk call or SMS plans. Control
 * runs onCreate, initView (listeners), initData (adapter), then getData, which dispatches on the
 * "flag" extra to one of two paged loaders or to showResult. Every load path sorts rows and
 * rebuilds the letter map through setQuickIndex, then fills mDataList and calls onloadDataFinish.
 * The handlers share mDataList, letters, mCurrentSelectedCount, isFirst and isLoadingData.
 */
package com.kc.contact.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.CommonApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.NetUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.kc.common.widget.MenuDialog;
import com.kc.contact.R;
import com.kc.contact.adapter.CustomerGroupAdapter;
import com.kc.contact.enity.CallBean;
import com.kc.contact.enity.CallListBean;
import com.kc.contact.enity.ContactBean;
import com.kc.contact.enity.CustomerBean;
import com.kc.contact.enity.CustomerListBean;
import com.kc.contact.enity.DataBean;
import com.kc.common.util.DeviceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 客戶名單
 */

@Route(path = "/contacts/activity/customer")
public class CustomerActivity extends BaseActivity implements OnQuickSideBarTouchListener {
    private CustomerGroupAdapter mAdapter;
    private View mEmptyView;
    private TextView mSelectedAllView, mTxSelected, mIndexView, mTitleView;
    private EditText mTxSearch;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SmartRefreshLayout mRefreshView;
    /**
     * Number of rows the user has ticked, shown with the list size in mIndexView; the adapter's
     * callback moves it by one per toggle, and select-all, deselect and each finished reload set
     * it outright.
     */
    private int mCurrentSelectedCount = 0;
    private QuickSideBarView mQuickSideBarView;
    private QuickSideBarTipsView mQuickSideBarTipsView;
    /**
     * The full loaded list; filtered views are separate lists of the same objects, so counts and
     * the bulk call/SMS actions always read this list.
     */
    private ArrayList<CustomerBean> mDataList = new ArrayList<>();
    /**
     * Maps a sort key to the index of the first row carrying it in the list last passed to
     * setQuickIndex; the side bar scrolls to these indexes.
     */
    private HashMap<String, Integer> letters = new HashMap<>();
    private Context context;
    /**
     * Stays false until the first onloadDataFinish; the search box ignores typing until then.
     */
    private boolean isLoadingData = false;
    /**
     * True until the first load chain ends; while true, each page request shows its own loading
     * dialog, and afterwards progress is shown by the refresh layout's indicators instead.
     */
    private boolean isFirst = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData uses the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_activity_customer);
        context = this;
        initView();
        initData();

    }

    private void initData() {
        mTitleView.setText("满足条件的" + WebConfig.getCustom(getApplicationContext()) + "名单");
        // TopLayoutManager makes side-bar jumps put the target row at the top of the list instead
        // of just bringing it into view.
        mLayoutManager = new TopLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The side bar shows "#" followed by A–Z; rows whose key is not one of these can only be
        // reached by scrolling.
        mQuickSideBarView.setLetters((Arrays.asList(allLetters)));
        mAdapter = new CustomerGroupAdapter(this);
        mAdapter.setOnSelectedListener(new CustomerGroupAdapter.OnSelectedListener() {
            @Override
            public void onSelected(boolean isAdd) {
                if (isAdd) {
                    // Each toggle reported by the adapter moves the count by one; with 3 of 40
                    // rows ticked the label reads "（3/40）".
                    mCurrentSelectedCount++;
                } else {
                    mCurrentSelectedCount--;
                }
                mIndexView.setText("（" + mCurrentSelectedCount + "/" + mDataList.size() + "）");
            }

            @Override
            public void onLongClick(CustomerBean bean) {
                // The phone field holds comma-separated entries, each optionally written as
                // "label:number"; empty means the long press does nothing.
                String phoneNumber = bean.getPhone_meta_value();
                if (TextUtils.isEmpty(phoneNumber)) return;

                final String[] phoneArr = phoneNumber.split(",");
                // The menu lists the raw entries; on a pick, an entry with a colon dials only the
                // text between its first and second colon, so "work:123" dials "123", while an
                // entry without one is dialled whole.
                new MenuDialog(CustomerActivity.this, "请选择号码", Arrays.asList(phoneArr), new MenuDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        String entry = phoneArr[position];
                        GetAppInfo.callPhone(entry.contains(":") ? entry.split(":", -1)[1] : entry, CustomerActivity.this);
                    }
                }).show();
            }
        });
        // The list is normally still empty here; rows arrive through getData.
        mAdapter.addAll(mDataList);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        mRecyclerView.setAdapter(mAdapter);

        // Runs last so the adapter and decoration are attached before any results come in.
        getData();

    }

    private void initView() {
        mSelectedAllView = findViewById(R.id.selectall);
        mTxSelected = findViewById(R.id.tx_select);
        mIndexView = findViewById(R.id.tx_index);
        mTitleView = findViewById(R.id.tv_title);
        mTxSearch = findViewById(R.id.tx_search);
        mEmptyView = findViewById(R.id.emptyview);
        mRefreshView = findViewById(R.id.refreshview);
        mQuickSideBarView = findViewById(R.id.quickSideBarView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mQuickSideBarTipsView = findViewById(R.id.quickSideBarTipsView);
        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        findViewById(R.id.on_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Acts as the operate button: it opens the plan dialog only when at least one row is
        // ticked, otherwise it warns.
        mSelectedAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentSelectedCount == 0) {
                    ToastUtil.showToastWarn(context, "未选择要操作的" + WebConfig.getCustom(getApplicationContext()));
                    return;
                }
                showOpreaDialog();
            }
        });

        // The label text is the selection state, cycling 选择 → 全选 → 反选 → 取消 → 选择; each tap applies
        // the step named by the current label and shows the next one.
        mTxSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTxSelected.getText().toString().equals("选择")) {
                    // First tap only reveals the checkboxes and the operate button.
                    mAdapter.setShowSelected(true);
                    mTxSelected.setText("全选");
                    mSelectedAllView.setVisibility(View.VISIBLE);

                } else if (mTxSelected.getText().toString().equals("全选")) {
                    mTxSelected.setText("反选");
                    mAdapter.setSelectedAll();
                    // Select-all sets the count to the whole list, so 40 rows show "（40/40）".
                    mCurrentSelectedCount = mDataList.size();
                    mIndexView.setText("（" + mDataList.size() + "/" + mDataList.size() + "）");
                    mSelectedAllView.setVisibility(View.VISIBLE);
                } else if (mTxSelected.getText().toString().equals("反选")) {
                    mTxSelected.setText("取消");
                    // This step clears every tick rather than inverting them, leaving "（0/40）".
                    mAdapter.setDesSelectedAll();
                    mCurrentSelectedCount = 0;
                    mIndexView.setText("（0/" + mDataList.size() + "）");
                    mSelectedAllView.setVisibility(View.VISIBLE);

                } else if (mTxSelected.getText().toString().equals("取消")) {
                    mTxSelected.setText("选择");
                    // Cancel clears ticks, hides the checkboxes and the operate button, and
                    // returns to the starting label.
                    mAdapter.setDesSelectedAll();
                    mAdapter.setShowSelected(false);
                    mCurrentSelectedCount = 0;
                    mIndexView.setText("（0/" + mDataList.size() + "）");
                    mSelectedAllView.setVisibility(View.GONE);
                }
            }
        });

        mTxSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Typing before data has loaded, or with an empty list, changes nothing.
                if (mDataList.size() == 0 || !isLoadingData)
                    return;
                if (TextUtils.isEmpty(charSequence)) {
                    // Clearing the text restores the full list and rebuilds the side-bar map for
                    // it; setQuickIndex also re-sorts mDataList in place.
                    setQuickIndex(mDataList);
                    mAdapter.refresh(mDataList);
                } else {
                    List<CustomerBean> persons = searchResult(charSequence.toString());
                    // The side bar jumps within the list shown.
                    setQuickIndex(persons);
                    mAdapter.refresh(persons);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Shows zero until onloadDataFinish writes the real count.
        mTxSearch.setHint("搜索0位" + WebConfig.getCustom(getApplicationContext()));
        // Pull-to-refresh and load-more take the same path, so both reload everything.
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });

        mRefreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getData();
            }
        });

    }

    private void showOpreaDialog() {
        // Menu positions match the switch below: 0 starts the call plan, 1 the SMS plan.
        List<String> actions = new ArrayList<>();
        actions.add("一键电话回访" + WebConfig.getCustom(getApplicationContext()));
        actions.add("一键短信回访" + WebConfig.getCustom(getApplicationContext()));
        new MenuDialog(this, "选择您要创建的计划类型", actions, new MenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        quickCall();
                        break;
                    case 1:
                        quickSms();
                        break;
                }
            }
        }).show();
    }

    /**
     * 搜索结果
     */
    private List<CustomerBean> searchResult(String search) {
        // Case-sensitive substring match on name or company; hits keep mDataList's order and are
        // the same objects, so ticks made in a filtered view also show in the full list.
        List<CustomerBean> results = new ArrayList<>();
        for (CustomerBean person : mDataList) {
            String name = person.getName();
            String company = person.getCompany_name();
            if ((!TextUtils.isEmpty(name) && name.contains(search)) || (!TextUtils.isEmpty(company) && company.contains(search))) {
                results.add(person);
            }
        }
        return results;
    }


    private void quickSms() {
        // Takes only ticked rows with a non-empty phone field, and sends only the first
        // comma-separated entry, passed on as is without the colon handling the long-press menu
        // applies.
        List<ContactBean> tmpBeans = new ArrayList<>();
        ContactBean bean;
        for (CustomerBean cbean : mDataList) {
            if (cbean.isSelected() && !TextUtils.isEmpty(cbean.getPhone_meta_value())) {
                bean = new ContactBean();
                bean.setName(cbean.getName());
                bean.setPhone(cbean.getPhone_meta_value().split(",")[0]);
                bean.setTitle(cbean.getTitle());
                tmpBeans.add(bean);
            }
        }
        // If no ticked row has a number, a warning is shown and no SMS screen is opened.
        if (tmpBeans.size() != 0) {
            DataBean data = new DataBean();
            data.setList(tmpBeans);
            // The recipients are wrapped in a DataBean and passed on as one JSON string.
            ActivityHelper.startSms(new Gson().toJson(data));
        } else {
            ToastUtil.showToastWarn(context, "选择的联系人号码不存在");
        }
    }

    private void quickCall() {
        // Same selection rule as quickSms, building CallBean entries with the first listed number
        // of each row.
        List<CallBean> tmpBeans = new ArrayList<>();
        CallBean bean;
        for (CustomerBean cbean : mDataList) {
            if (cbean.isSelected() && !TextUtils.isEmpty(cbean.getPhone_meta_value())) {
                bean = new CallBean();
                bean.setName(cbean.getName());
                bean.setPhoneNumber(cbean.getPhone_meta_value().split(",")[0]);
                tmpBeans.add(bean);
            }
        }
        if (tmpBeans.size() != 0) {
            CallListBean data = new CallListBean();
            data.setData(tmpBeans);
            // The call list is wrapped in a CallListBean and handed over as JSON.
            ActivityHelper.startCallAgent(new Gson().toJson(data), "", 1);
        } else {
            ToastUtil.showToastWarn(this, "选择的联系人号码不存在");
        }
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip bubble follows the touched letter even when the list has no rows for it.
        mQuickSideBarTipsView.setText(letter, position, y);
        //有此key则获取位置并滚动到该位置
        if (letter.equals("#")) {
            // "#" always goes to the top; since '#' sorts before 'A', any "#" rows start at
            // position 0.
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            // Letters absent from the map, meaning no row has that key, leave the list where it
            // is.
            if (letters.containsKey(letter)) {
                mRecyclerView.smoothScrollToPosition(letters.get(letter));
            }
        }
    }


    @Override
    public void onLetterTouching(boolean touching) {
        // The tip bubble is visible only while a finger is on the side bar.
        mQuickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Initialised with the instance, so it is ready before onCreate hands it to the side bar.
     */
    private String allLetters[] = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * The "flag" intent extra picks which request to send; "result" shows the search hits sent
     * under "data" instead. Refresh and load-more both come through here, so they always reload
     * from page 1.
     */
    public void getData() {
        // A flag other than the three handled values leaves the list untouched.
        String flag = getIntent().getStringExtra("flag");
        if (flag.equals("search")) {
            getDataFromNet(1);
        } else if (flag.equals("quick_search")) {
            quickSearchFromNet(1);
        } else if (flag.equals("result")) {
            showResult();
        }

    }

    /**
     * Shows the hits of the customers tab's local search, sent whole under "data".
     */
    @SuppressWarnings("unchecked")
    private void showResult() {
        // The list arrives serialised under "data"; a null extra leaves mDataList empty and shows
        // the empty view.
        List<CustomerBean> data = (List<CustomerBean>) getIntent().getSerializableExtra("data");
        mDataList.clear();
        if (data != null) {
            // Sorting happens on the received list in place before it is copied into mDataList.
            setQuickIndex(data);
            mDataList.addAll(data);
        }
        // Both indicators are closed because refresh and load-more also end up here.
        mRefreshView.finishRefresh();
        mRefreshView.finishLoadMore();
        mEmptyView.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.refresh(mDataList);
        onloadDataFinish();
    }

    private void getDataFromNet(final int index) {
        // Without a network only the indicators are closed, and the current list stays.
        if (!NetUtils.checkNet(context)) {
            mRefreshView.finishRefresh();
            mRefreshView.finishLoadMore();
            return;
        }

        // The dialog exists only during the first load chain; otherwise it is null and the null
        // checks below skip it.
        final Dialog finalPDialog = isFirst ? LoadingDialog.createLoadingDialog(this) : null;
        if (isFirst)
            finalPDialog.show();

        // Sends the device number, the "filter_str" extra as the query, the customer kind and the
        // page index as a string.
        OkGo.<String>get(WebConfig.getWebHost(this) + CommonApi.get().common_search)
                .tag(this)
                .params("serialnumber", DeviceUtil.getNumber(context))
                .params("query", getIntent().getStringExtra("filter_str"))//查询条件
                .params("k", "customer")
                .params("start", "" + index)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String res = response.body();
                        Log.e("workmate", "同事数据:" + res.toString());
                        try {
                            CustomerListBean dataBean = new Gson().fromJson(res, CustomerListBean.class);
                            if (dataBean.isSuccess()) {
                                if (dataBean.getData() != null) {
                                    // Page 1 replaces the list, sorting the new page first; later
                                    // pages are appended and the whole list re-sorted, so the
                                    // letter map always covers the combined rows.
                                    if (index == 1) {
                                        mDataList.clear();
                                        setQuickIndex(dataBean.getData());
                                        mDataList.addAll(dataBean.getData());
                                    } else {
                                        mDataList.addAll(dataBean.getData());
                                        setQuickIndex(mDataList);
                                    }
                                }


                                // A page exactly pageSize long means more may follow, so the next
                                // page is requested; with pageSize 20 and pages of 20, 20 and 7
                                // rows, three requests load 47 rows. A shorter or null page ends
                                // the chain.
                                if (dataBean.getData() != null && dataBean.getData().size() == dataBean.getPageSize()) {
                                    // The next page shows its own dialog while isFirst holds.
                                    if (finalPDialog != null)
                                        finalPDialog.dismiss();
                                    getDataFromNet(index + 1);
                                } else {
                                    // The first chain closes its dialog; later reloads close the
                                    // refresh and load-more indicators.
                                    if (isFirst) {
                                        isFirst = false;
                                        if (finalPDialog != null)
                                            finalPDialog.dismiss();
                                    } else {
                                        mRefreshView.finishRefresh();
                                        mRefreshView.finishLoadMore();
                                    }
                                    // Re-enables pulling after the chain, then closes the refresh
                                    // indicator whichever branch ran.
                                    mRefreshView.setEnableLoadMore(true);
                                    mRefreshView.setEnableRefresh(true);
                                    mRefreshView.finishRefresh();
                                    if (mDataList.size() == 0) {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        mEmptyView.setVisibility(View.GONE);
                                    }
                                    // The adapter gets the full list even if a filter is typed in
                                    // the search box.
                                    mAdapter.refresh(mDataList);
                                    // The reloaded rows come unselected.
                                    mCurrentSelectedCount = 0;
                                    // Updates the counts and hint and, after the first load, lets
                                    // the search box filter.
                                    onloadDataFinish();
                                }


                            } else {
                                // A failure reply stops the chain without updating the list, and
                                // ends the first load's dialog or the refresh.
                                isFirst = false;
                                if (finalPDialog != null)
                                    finalPDialog.dismiss();
                                mRefreshView.finishRefresh();
                                mRefreshView.finishLoadMore();
                                ToastUtil.showToastRED(context, dataBean.getMsg() + "");
                            }

                        } catch (Exception e) {
                            // Parse errors and exceptions thrown while updating the views are
                            // reported here, and they also stop the chain and end the load.
                            isFirst = false;
                            if (finalPDialog != null)
                                finalPDialog.dismiss();
                            mRefreshView.finishRefresh();
                            mRefreshView.finishLoadMore();
                            ToastUtil.toastError(context, e, "获取" + "客户" + "列表出错");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network error ends the dialog on the first chain, or the indicators on
                        // later reloads, and leaves the list as it was.
                        if (isFirst) {
                            isFirst = false;
                            if (finalPDialog != null)
                                finalPDialog.dismiss();
                        } else {
                            mRefreshView.finishRefresh();
                            mRefreshView.finishLoadMore();
                        }
                        ToastUtil.toastNetError(context, response, "获取" + "客户" + "列表接口出错");
                    }
                });
    }

    /**
     * Same paging, merging and finishing flow as getDataFromNet, but the query goes under "q", no
     * device number is sent, and the page index is passed as a number.
     */
    private void quickSearchFromNet(final int index) {
        if (!NetUtils.checkNet(context)) {
            mRefreshView.finishRefresh();
            mRefreshView.finishLoadMore();
            return;
        }

        final Dialog finalPDialog = isFirst ? LoadingDialog.createLoadingDialog(this) : null;
        if (isFirst)
            finalPDialog.show();

        OkGo.<String>get(WebConfig.getWebHost(this) + CommonApi.get().common_search)
                .tag(this)
                .params("k", "customer")
                .params("start", index)
                .params("q", getIntent().getStringExtra("filter_str"))//查询条件

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String res = response.body();
                        Log.e("workmate", "同事数据:" + res);
                        try {
                            CustomerListBean dataBean = new Gson().fromJson(res, CustomerListBean.class);
                            if (dataBean.isSuccess()) {
                                if (dataBean.getData() != null) {
                                    if (index == 1) {
                                        mDataList.clear();
                                        setQuickIndex(dataBean.getData());
                                        mDataList.addAll(dataBean.getData());
                                    } else {
                                        mDataList.addAll(dataBean.getData());
                                        setQuickIndex(mDataList);
                                    }
                                }


                                // Full pages chain to the next request exactly as in
                                // getDataFromNet.
                                if (dataBean.getData() != null && dataBean.getData().size() == dataBean.getPageSize()) {
                                    if (finalPDialog != null)
                                        finalPDialog.dismiss();
                                    quickSearchFromNet(index + 1);
                                } else {
                                    if (isFirst) {
                                        isFirst = false;
                                        if (finalPDialog != null)
                                            finalPDialog.dismiss();
                                    } else {
                                        mRefreshView.finishRefresh();
                                        mRefreshView.finishLoadMore();
                                    }
                                    mRefreshView.setEnableLoadMore(true);
                                    mRefreshView.setEnableRefresh(true);
                                    mRefreshView.finishRefresh();
                                    if (mDataList.size() == 0) {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        mEmptyView.setVisibility(View.GONE);
                                    }
                                    mAdapter.refresh(mDataList);
                                    // The reloaded rows come unselected.
                                    mCurrentSelectedCount = 0;
                                    onloadDataFinish();
                                }


                            } else {
                                // A failure reply stops the chain without touching the list,
                                // closes the dialog and indicators, and shows the server's
                                // message.
                                isFirst = false;
                                if (finalPDialog != null)
                                    finalPDialog.dismiss();
                                mRefreshView.finishRefresh();
                                mRefreshView.finishLoadMore();
                                ToastUtil.showToastRED(context, dataBean.getMsg() + "");
                            }

                        } catch (Exception e) {
                            // Parse and view-update errors end the load the same way and are
                            // reported with this loader's own error text.
                            isFirst = false;
                            if (finalPDialog != null)
                                finalPDialog.dismiss();
                            mRefreshView.finishRefresh();
                            mRefreshView.finishLoadMore();
                            ToastUtil.toastError(context, e, "获取" + "同事" + "列表出错");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network errors end the dialog or the indicators the same way as in
                        // getDataFromNet.
                        if (isFirst) {
                            isFirst = false;
                            if (finalPDialog != null)
                                finalPDialog.dismiss();
                        } else {
                            mRefreshView.finishRefresh();
                            mRefreshView.finishLoadMore();
                        }
                        ToastUtil.toastNetError(context, response, "获取" + "同事" + "列表接口出错");
                    }
                });
    }


    private void onloadDataFinish() {

        // Marks data as loaded, which is what lets the search box start filtering.
        isLoadingData = true;
        mIndexView.setText("（" + mCurrentSelectedCount + "/" + mDataList.size() + "）");
        // The hint shows the total, so 47 loaded rows read "搜索47位" followed by the configured
        // label.
        mTxSearch.setHint("搜索" + mDataList.size() + "位" + WebConfig.getCustom(getApplicationContext()));
    }


    private void setQuickIndex(List<CustomerBean> dataLists) {
        // The map is rebuilt from scratch for the given list, and that list itself is re-keyed and
        // sorted in place.
        letters.clear();
        for (CustomerBean bean : dataLists) {
            String name = bean.getName();
            //当名字不为空时
            if (!TextUtils.isEmpty(name)) {
                // Only the first character decides the key; a name starting with a Chinese
                // character gets the first letter of its pinyin, and anything else, including
                // Latin letters, digits and empty names, gets "#".
                char firstChar = name.toCharArray()[0];
                //当首字符为汉字时，获取其拼音首字母
                if (Pinyin.isChinese(firstChar)) {
                    String pinyin = Pinyin.toPinyin(firstChar);
                    // The letter is kept as the library returns it, so a jump works only where it
                    // matches a side-bar letter.
                    firstChar = pinyin.toCharArray()[0];
                    bean.setSortKey(firstChar + "");
                } else {
                    bean.setSortKey("#");
                }
            } else {
                bean.setSortKey("#");
            }

        }
        //从小到大排列
        Collections.sort(dataLists, new Comparator<CustomerBean>() {
            @Override
            public int compare(CustomerBean o1, CustomerBean o2) {
                try {
                    // Compares only the first character of the keys, so '#' (35) sorts before 'A'
                    // (65); equal keys return 0, and since Collections.sort is stable, rows
                    // sharing a key keep their prior order.
                    if (o1.getSortKey().toCharArray()[0] > o2.getSortKey().toCharArray()[0]) {
                        return 1;
                    } else if (o1.getSortKey().toCharArray()[0] < o2.getSortKey().toCharArray()[0]) {
                        return -1;
                    }
                } catch (Exception e) {
                    // A comparison that throws, such as on a null key, places the first row before
                    // the second.
                    return -1;
                }
                return 0;
            }
        });
        // Records the first index of each key; sorted keys [#, L, L, Z] give {#:0, L:1, Z:3}.
        int i = 0;
        for (CustomerBean bean : dataLists) {
            String letter = bean.getSortKey();
            if (!letters.containsKey(letter)) {
                letters.put(letter, i);
            }
            i++;
        }

    }

    /**
     * A LinearLayoutManager whose smooth scroll always uses TopSmoothScroller, so the side bar's
     * jumps land the target row at the top.
     */
    public class TopLayoutManager extends LinearLayoutManager {
        TopLayoutManager(Context context) {
            super(context);
        }


        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is made for each jump, targeting the requested adapter position.
            RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSmoothScroller extends LinearSmoothScroller {

            TopSmoothScroller(Context context) {
                super(context);
            }


            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores the snap preference and always aligns the view's start with the parent's
                // start: a view starting at 300 in a box starting at 0 gives -300, moving it up by
                // 300 pixels.
                return (boxStart - viewStart);
            }

        }
    }


}
