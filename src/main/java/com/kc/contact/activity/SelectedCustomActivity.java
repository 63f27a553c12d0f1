/*
 * Shows a pickable list of customers fetched from the server, grouped by letter, and returns the
 * picked ones to the caller. onCreate binds views and listeners, then initData builds the adapter
 * and calls autoRefresh, whose listener runs searchFromNet. That method posts page after page
 * until a page comes back short, then hands the whole list to the adapter. setQuickIndex sorts a
 * list by the first pinyin letter of each name and fills the letters map that the side bar uses to
 * jump. The search box, select-all label and confirm button all work on the shared mDataList and
 * mCurrentSelectedCount.
 */
package com.kc.contact.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.CommonApi;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.contact.R;
import com.kc.contact.adapter.CustomerGroupAdapter;
import com.kc.contact.enity.ContactBean;
import com.kc.contact.enity.CustomerBean;
import com.kc.contact.enity.CustomerListBean;
import com.kc.contact.enity.DataBean;
import com.kc.common.util.DeviceUtil;
import com.kc.common.util.NetUtils;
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
 * Registered under this ARouter path so other modules can open it by path; the caller reads the
 * picked contacts from the result intent's "data" extra.
 */
@Route(path = "/contacts/activity/selected_custom")
public class SelectedCustomActivity extends BaseActivity implements OnQuickSideBarTouchListener {


    private TextView mSelectedAllView;
    private TextView mTxSelected;
    private TextView mIndexView;
    private TextView mTitleView;
    private TextView mTxSearch;
    /**
     * Set once the last page of a load has been shown; until then the search box ignores typing.
     */
    private boolean isLoadData=false;
    private View mEmptyView;
    private SmartRefreshLayout mRefreshView;
    /**
     * Number of rows picked, kept by the adapter callback and the select-all label; it is shown
     * over the size of mDataList, not over the size of a filtered list.
     */
    private int mCurrentSelectedCount = 0;
    private QuickSideBarView mQuickSideBarView;
    private QuickSideBarTipsView mQuickSideBarTipsView;
    private RecyclerView mRecyclerView;
    private CustomerGroupAdapter mAdapter;
    /**
     * All customers from the last completed load, in the order setQuickIndex sorted them; search
     * results are built from it but never replace it.
     */
    private ArrayList<CustomerBean> mDataList = new ArrayList<>();
    /**
     * Maps each sort key to the adapter position of its first row, for the list last passed to
     * setQuickIndex.
     */
    private HashMap<String, Integer> letters = new HashMap<>();
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Filter text from the filter screen, sent as the query parameter; empty until that screen
     * returns a result.
     */
    private String filterStr = "";
    /**
     * Letters on the side bar; "#" stands first because it also comes before "A" in char order,
     * which matches the sort.
     */
    private String[] allLetters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_activity_select_customer);
        context = this;
        // initView must run before initApiList, because initData writes into the views it finds
        // and autoRefresh fires the refresh listener it registers.
        initView();
        initApiList();
    }

    private void initData() {
        mTitleView.setText("满足条件的" + WebConfig.getCustom(getApplicationContext()) + "名单");
        // TopLayoutManager makes the side-bar jumps land the target row at the top of the list
        // instead of just bringing it into view.
        mLayoutManager = new TopLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mQuickSideBarView.setLetters(Arrays.asList(allLetters));
        mAdapter = new CustomerGroupAdapter(this);
        mAdapter.setOnSelectedListener(new CustomerGroupAdapter.OnSelectedListener() {
            @Override
            public void onSelected(boolean isSelected) {
                // The adapter reports each single toggle, so the count moves by one; e.g. picking
                // 3 of 40 rows shows (3/40).
                if (isSelected) {//选中
                    mCurrentSelectedCount++;
                } else {
                    mCurrentSelectedCount--;
                }
                mIndexView.setText("（" + mCurrentSelectedCount + "/" + mDataList.size() + "）");
            }

            @Override
            public void onLongClick(CustomerBean bean) {

            }
        });
        // mDataList is still empty here; rows arrive when the load started by autoRefresh below
        // finishes.
        mAdapter.addAll(mDataList);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setShowSelected(true);
        mSelectedAllView.setText("确定");
        mTxSelected.setText("全选");
        mSelectedAllView.setVisibility(View.VISIBLE);
        // Starts the refresh animation and triggers the OnRefreshListener, so the first load
        // begins here.
        mRefreshView.autoRefresh();
    }

    private void initView() {
        mSelectedAllView = findViewById(R.id.selectall);
        mTxSelected=findViewById(R.id.tx_select);
        mIndexView = findViewById(R.id.tx_index);
        mTitleView = findViewById(R.id.tv_title);
        mTxSearch=findViewById(R.id.tx_search);
        mEmptyView=findViewById(R.id.emptyview);
        mRefreshView=findViewById(R.id.refreshview);
        mQuickSideBarView = findViewById(R.id.quickSideBarView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mQuickSideBarTipsView = findViewById(R.id.quickSideBarTipsView);
        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        findViewById(R.id.on_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSelectedAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button acts as confirm; with nothing picked it warns and keeps the screen
                // open.
                if (mCurrentSelectedCount == 0) {
                    ToastUtil.showToastWarn(context, "未选择要操作的" + WebConfig.getCustom(getApplicationContext()));
                    return;
                }
                List<ContactBean> list = new ArrayList<>();
                for (CustomerBean bean : mDataList) {
                    // Picked customers without a phone are dropped, so the returned list may be
                    // shorter than the count.
                    if (bean.isSelected() && !TextUtils.isEmpty(bean.getPhone_meta_value())) {
                        ContactBean contact = new ContactBean();
                        contact.setName(bean.getName());
                        // Only the first number of a comma-separated value is kept; e.g. "a,b"
                        // gives "a".
                        contact.setPhone(bean.getPhone_meta_value().split(",")[0]);
                        contact.setTitle(bean.getTitle());
                        list.add(contact);
                    }
                }
                // If no picked row had a phone, no result is set and the caller gets the default
                // cancelled result.
                if (list.size() != 0) {
                    // The launching intent is reused as the result, so its extras go back to the
                    // caller along with "data".
                    Intent intent = getIntent();
                    DataBean dataBean = new DataBean();
                    dataBean.setList(list);
                    intent.putExtra("data",new Gson().toJson(dataBean));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        /**
         * 全选的点击事件
         */
        mTxSelected.setOnClickListener(new View.OnClickListener() {
            // The label text doubles as the toggle state: "全选" picks every row and switches to
            // "反选", which clears every pick and switches back.
            @Override
            public void onClick(View view) {
                if (mTxSelected.getText().equals("全选")) {
                    mTxSelected.setText("反选");
                    mAdapter.setSelectedAll();
                    // The count is set to the full list size even while a search shows fewer rows.
                    mCurrentSelectedCount = mDataList.size();
                    mIndexView.setText("（" + mDataList.size() + "/" + mDataList.size() + "）");
                } else if (mTxSelected.getText().equals("反选")) {
                    mTxSelected.setText("全选");
                    mAdapter.setDesSelectedAll();
                    mCurrentSelectedCount = 0;
                    mIndexView.setText("（0/" + mDataList.size() + "）");
                }
            }
        });

        /**
         * 搜索框
         */
        mTxSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Typing before the first load completes, or with no customers, changes nothing.
                if (mDataList.size()==0||!isLoadData){
                    return;
                }
                // Clearing the box restores the full list and rebuilds the jump map over it.
                if (TextUtils.isEmpty(charSequence)) {
                    setQuickIndex(mDataList);
                    mAdapter.refresh(mDataList);
                } else {
                    List<CustomerBean> searchList = searchResult(charSequence.toString());
                    // The side bar jumps within the list shown.
                    setQuickIndex(searchList);
                    mAdapter.refresh(searchList);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        mTxSearch.setHint("搜索0位"+ WebConfig.getCustom(getApplicationContext()));

        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        mRefreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadmore();
            }
        });
    }
    /**
     * Load-more also asks for page 1, so it reloads the whole list rather than appending a page.
     */
    private void loadmore() {
        searchFromNet(1);
    }

    private void refresh() {
        searchFromNet(1);
    }

    /** 返回查询过滤后的新数组 */
    private List<CustomerBean> searchResult(String query) {
        // Matches by case-sensitive substring on the name, else on the company name; the else-if
        // adds each customer at most once, in mDataList order.
        List<CustomerBean> searchList = new ArrayList<>();
        for (CustomerBean customer : mDataList) {
            String name = customer.getName();
            String company_name = customer.getCompany_name();
            if (!TextUtils.isEmpty(name) && name.contains(query)) {
                searchList.add(customer);
            } else if (!TextUtils.isEmpty(company_name) && company_name.contains(query)) {
                searchList.add(customer);
            }
        }
        return searchList;
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        mQuickSideBarTipsView.setText(letter, position, y);
        // "#" rows sort first, so that letter jumps to the top; letters with no rows in the
        // current list do nothing.
        if (letter.equals("#")) {
            mRecyclerView.smoothScrollToPosition(0);
        } else if (letters.containsKey(letter)) {
            mRecyclerView.smoothScrollToPosition(letters.get(letter));
        }
    }

    private void initApiList() {
        initData();
        /**
         *  筛选
         */
        initFilter();
    }

    private void initFilter() {
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectedCustomActivity.this, CustomerFilterActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("isselect",true);
                // Opens the filter screen in selection mode under request code 19; its result
                // arrives in onActivityResult.
                startActivityForResult(intent, 19);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result replaces the filter with its
        // filter_str extra and reloads from page 1.
        if (resultCode == RESULT_OK) {
            filterStr = data.getStringExtra("filter_str");
            searchFromNet(1);
        }
    }

    private void searchFromNet(int start) {
        // With no network, no request is sent and the refresh or load-more ends at once.
        if (!NetUtils.checkNet(context)) {
            mRefreshView.finishRefresh();
            mRefreshView.finishLoadMore();
            return;
        }
        // Each request posts the device number, the filter, the search kind and the page number,
        // and is tagged with this activity.
        OkGo.<String>post(WebConfig.getWebHost(this) + CommonApi.get().common_search)
                .tag(this)
                .params("serialnumber", DeviceUtil.getNumber(context))
                .params("query", filterStr)
                .params("k", "customer")
                .params("start", start + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        Log.e("workmate", "客户数据:" + data.toString());
                        // A body that fails to parse lands in the outer catch; a null bean or a
                        // failure while handling it lands in the inner one; both stop the
                        // indicators and show an error toast.
                        try {
                            CustomerListBean bean = new Gson().fromJson(data, CustomerListBean.class);
                            try {
                                if (bean.isSuccess()) {
                                    if (bean.getData() != null) {
                                        // Page 1 replaces the list and is sorted before copying
                                        // in, so mDataList and letters agree. Later pages are
                                        // appended and the whole list is sorted again, rebuilding
                                        // letters from scratch.
                                        if (start == 1) {
                                            mDataList.clear();
                                            setQuickIndex(bean.getData());
                                            mDataList.addAll(bean.getData());
                                        } else {
                                            mDataList.addAll(bean.getData());
                                            setQuickIndex(mDataList);
                                        }
                                    }
                                    // A null or short page ends the chain; e.g. with a page size
                                    // of 20, pages of 20, 20 and 7 rows make three requests and
                                    // leave 47 rows, and only then is the screen updated.
                                    if (bean.getData() == null || (bean.getData().size() != bean.getPageSize())) {
                                        mRefreshView.finishRefresh();
                                        mRefreshView.finishLoadMore();
                                        // The refresh indicator keeps running across the chained
                                        // requests until this point, where both gestures are
                                        // enabled again.
                                        mRefreshView.setEnableLoadMore(true);
                                        mRefreshView.setEnableRefresh(true);
                                        if (mDataList.size()==0){
                                            mEmptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            mEmptyView.setVisibility(View.GONE);
                                        }
                                        mAdapter.refresh(mDataList);
                                        isLoadData = true;
                                        // The reloaded rows come unselected, so the count and the
                                        // select-all label start again.
                                        mCurrentSelectedCount = 0;
                                        mTxSelected.setText("全选");
                                        mIndexView.setText("（0/" + mDataList.size() + "）");
                                        mTxSearch.setHint("搜索" + bean.getTotal() + "位" + WebConfig.getCustom(getApplicationContext()));
                                    } else {
                                        // 本页已满，继续请求下一页
                                        searchFromNet(start + 1);

                                    }
                                } else {
                                    // A response marked unsuccessful stops the indicators and
                                    // shows the server message; the screen is not updated.
                                    mRefreshView.finishRefresh();
                                    mRefreshView.finishLoadMore();
                                    ToastUtil.showToastRED(context, "" + bean.getMsg());
                                }
                            } catch (Exception e) {
                                mRefreshView.finishRefresh();
                                mRefreshView.finishLoadMore();
                                ToastUtil.toastError(context, e, "获取客户列表出错");
                            }
                        } catch (Exception e) {
                            mRefreshView.finishRefresh();
                            mRefreshView.finishLoadMore();
                            ToastUtil.toastError(context, e, "获取客户列表出错");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network or HTTP failures stop the indicators and show a network error
                        // toast; the adapter is not refreshed.
                        mRefreshView.finishRefresh();
                        mRefreshView.finishLoadMore();
                        ToastUtil.toastNetError(context, response, "获取客户列表接口出错");
                    }
                });
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // The tips bubble is shown only while a finger is on the side bar.
        mQuickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 根据排进行排序
     *
     * @param dataList
     */
    private void setQuickIndex(List<CustomerBean> dataList) {
        // Sorts dataList in place and rebuilds letters for it, so positions in letters only hold
        // for that list as shown.
        letters.clear();
        for (CustomerBean bean : dataList) {
            String name = bean.getName();
            // Empty names and names whose first char is not Chinese, Latin letters included, all
            // go under "#".
            if (TextUtils.isEmpty(name)) {
                bean.setSortKey("#");
                continue;
            }
            char c = name.toCharArray()[0];
            if (!Pinyin.isChinese(c)) {
                bean.setSortKey("#");
                continue;
            }
            // A Chinese first char gets the first letter of its pinyin as the key.
            bean.setSortKey(Pinyin.toPinyin(c).toCharArray()[0] + "");
        }
        // Compares only the first char of each key; Collections.sort is stable, so rows within one
        // letter keep their incoming order.
        Collections.sort(dataList, new Comparator<CustomerBean>() {
            @Override
            public int compare(CustomerBean o1, CustomerBean o2) {
                try {
                    if (o1.getSortKey().toCharArray()[0] > o2.getSortKey().toCharArray()[0]) {
                        return 1;
                    }
                    if (o1.getSortKey().toCharArray()[0] < o2.getSortKey().toCharArray()[0]) {
                        return -1;
                    }
                    return 0;
                } catch (Exception e) {
                    // A key that cannot be read sorts as the smaller one.
                    return -1;
                }
            }
        });
        // Records each key's first position; e.g. sorted keys #, #, L, W, W give # to 0, L to 2
        // and W to 3.
        int index = 0;
        for (CustomerBean bean : dataList) {
            String sortKey = bean.getSortKey();
            if (!letters.containsKey(sortKey)) {
                letters.put(sortKey, index);
            }
            index++;
        }
    }

    /**
     * Linear layout whose smooth scrolls align the target row's top with the top of the list.
     */
    public class TopLayoutManager extends LinearLayoutManager {

        TopLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is made per call, so each jump starts from where the list is now.
            TopSmoothScroller topSmoothScroller = new TopSmoothScroller(recyclerView.getContext());
            topSmoothScroller.setTargetPosition(position);
            startSmoothScroll(topSmoothScroller);
        }

        private class TopSmoothScroller extends LinearSmoothScroller {
            TopSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores snapPreference and returns the offset that moves the row's start onto
                // the box start; e.g. a row starting at 300 with the box at 0 gives -300,
                // scrolling it up to the top.
                return (boxStart - viewStart);
            }
        }
    }

}
