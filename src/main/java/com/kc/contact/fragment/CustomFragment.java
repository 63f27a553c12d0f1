/*
 * Shows the customer list as an alphabetic list with sticky group headers, a three-count summary
 * header, a letter side bar and a local search overlay. A pull-to-refresh posts paged search
 * requests and chains itself page by page into mDataList; once a short page arrives, the adapter
 * gets the whole list. setQuickIndex gives each customer a sort key, sorts the list and records
 * where each key first appears, so onLetterChanged can scroll there. Typing filters the same
 * mDataList in memory. getTotal fills the header counts from a separate request, and
 * TopLayoutManager makes jumps land with the item at the top of the list.
 */
package com.kc.contact.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kc.common.net.CallRecordApi;
import com.kc.common.net.CommonApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.NetUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.MenuDialog;
import com.kc.contact.BaseFragment;
import com.kc.contact.R;
import com.kc.contact.activity.CustomerActivity;
import com.kc.contact.activity.CustomerFilterActivity;
import com.kc.contact.adapter.CustomAdapter;
import com.kc.contact.adapter.CustomerGroupHeaderAdapter;
import com.kc.contact.enity.CustomTotalListBean;
import com.kc.contact.enity.CustomerBean;
import com.kc.contact.enity.CustomerListBean;
import com.kc.common.util.DeviceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomFragment extends BaseFragment implements View.OnClickListener, OnQuickSideBarTouchListener {
    private View mRootView;

    private RecyclerView mRecyclerView;
    private ListView mSearchListView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CustomerGroupHeaderAdapter mAdapter;
    private SmartRefreshLayout mRefreshView;
    private QuickSideBarView mQuickSideBarView;
    private QuickSideBarTipsView mQuickSideBarTipsView;
    private EditText mTx_search;
    private ImageView mFilter;
    private View mLySearchView;
    private CustomAdapter mSearchAdapter;
    private View mHeadView;
    private TextView mTxMineTotalView;
    private TextView mTxReserTotalView;
    private TextView mTxShareTotalView;
    private RelativeLayout mRl_appo;
    private TextView mTx_appo;
    private ImageView mIcon_appo;
    private RelativeLayout mRl_own;
    private TextView mTx_own;
    private ImageView mIcon_own;
    private RelativeLayout mRl_share;
    private TextView mTx_share;
    private ImageView mIcon_share;
    /**
     * Master list shared by paging, sorting, the side-bar index and local search; setQuickIndex
     * sorts it in place after every page.
     */
    private ArrayList<CustomerBean> mDataList = new ArrayList<>();
    private View mAddView;

    /**
     * Set to 1 by both the refresh and the load-more listener before each fetch; the page chain
     * passes its own index onward instead of using this field.
     */
    private int pageIndex = 0;

    private boolean isEnd = false;

    private Context context;
    private String mCustomName = "";

    /**
     * 储存存在的首字母，便于RecyclerView跳转
     */
    private HashMap<String,Integer> letters = new HashMap<>();
    /**
     * Letters shown on the side bar, in display order; "#" comes first and matches the sort key
     * given to customers whose name is empty or does not start with a Chinese character.
     */
    private String[] allLetters = new String[]{"#","A","B","C", "D","E","F","G","H","I","J","K","L","M", "N","O","P","Q","R","S","T","U","V","W", "X","Y","Z"};


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so when the fragment view is recreated the setup, the
        // counts request and the auto refresh run only the first time; initView must run before
        // initData because initData writes into the views it looks up.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.cr_layout_custom, container, false);
            initView();
            initData();
            getTotal();
            mRefreshView.autoRefresh();
        }
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for network checks, toasts and callbacks.
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so each created view registers exactly once
        // even though onCreateView hands back the cached view.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        mCustomName = WebConfig.getCustom(getActivity());
        mTx_search.setHint("搜索0位" + mCustomName);
        mTx_appo.setText("有预约的" + mCustomName);
        mTx_own.setText("我自己的" + mCustomName);
        mTx_share.setText("共享给我的" + mCustomName);
        // TopLayoutManager is needed for the side-bar jumps to put the target row at the top
        // rather than just bringing it into view.
        mLayoutManager = new TopLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mQuickSideBarView.setLetters(Arrays.asList(allLetters));
        mAdapter = new CustomerGroupHeaderAdapter(getActivity());
        mAdapter.addHeaderView(mHeadView);
        mAdapter.setOnSelectedListener(new CustomerGroupHeaderAdapter.OnSelectedListener() {
            @Override
            public void onLongClick(CustomerBean bean) {
                // The phone field holds comma-separated entries, each either a bare number or a
                // label and number joined by a colon; nothing happens when it is empty.
                final String phone_meta_value = bean.getPhone_meta_value();
                if (TextUtils.isEmpty(phone_meta_value))
                    return;
                final String[] phoneArr = phone_meta_value.split(",");
                MenuDialog dialog = new MenuDialog(getActivity(), "请选择号码", Arrays.asList(phoneArr), new MenuDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        String entry = phoneArr[position];
                        // Dials the part after the first colon when there is one, for example
                        // "work:12345" dials "12345", and otherwise dials the entry as it is.
                        GetAppInfo.callPhone(entry.contains(":") ? entry.split(":", -1)[1] : entry, getActivity());
                    }
                });
                dialog.show();
            }

            @Override
            public void onSelected(boolean flag) {

            }

            @Override
            public void onHeaderClcik(int position) {
                // Header positions 0, 1 and 2 open the reservation, mine and share quick filters;
                // any other position is ignored.
                switch (position) {
                    case 0:
                        Intent reservation = new Intent(getActivity(), CustomerActivity.class);
                        reservation.putExtra("filter_str", "reservation");
                        reservation.putExtra("flag","quick_search");
                        startActivity(reservation);
                        break;
                    case 1:
                        Intent mine = new Intent(getActivity(), CustomerActivity.class);
                        mine.putExtra("filter_str", "mine");
                        mine.putExtra("flag","quick_search");
                        startActivity(mine);
                        break;
                    case 2:
                        Intent share = new Intent(getActivity(), CustomerActivity.class);
                        share.putExtra("filter_str", "share");
                        share.putExtra("flag","quick_search");
                        startActivity(share);
                        break;
                }
            }
        });
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);
        // Load-more stays off until the first full page chain ends, where getDataFromNet turns it
        // on.
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setEnableLoadMore(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    private void getDataFromNet(final int index) {
        // With no network the request is skipped, and the refresh or load-more ends at once.
        if (!NetUtils.checkNet(context)) {
            mRefreshView.finishRefresh();
            mRefreshView.finishLoadMore();
            return;
        }
        String url = WebConfig.getWebHost(getActivity()) + CommonApi.get()
                .common_search;
        // "start" carries the page number the chain is at, beginning with 1 from the refresh
        // listener.
        PostRequest<String> request = OkGo.<String>post(url).params("start",
                index).params("k", "customer");
        request.tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                String body = response.body();
                Log.e("custom", ":" + body);
                if (TextUtils.isEmpty(body)) {
                    mRefreshView.finishRefresh();
                    mRefreshView.finishLoadMore();
                    return;
                }
                try {
                    CustomerListBean customerListBean = new Gson().fromJson(body, new
                            TypeToken<CustomerListBean>() {
                            }.getType());
                    // When total is zero, the list, the index and the hint are not touched, but
                    // the code below still ends the chain.
                    if (customerListBean.getTotal() > 0) {
                        // Page 1 replaces the list and later pages append; the index is rebuilt
                        // over the whole list each time, because sorting moves old and new items
                        // together.
                        if (index == 1) {
                            mDataList.clear();
                            mDataList.addAll(customerListBean.getData());
                            setQuickIndex(mDataList);
                        } else {
                            mDataList.addAll(customerListBean.getData());
                            setQuickIndex(mDataList);
                        }
                        mTx_search.setHint("搜索" + mDataList.size() + "位" + mCustomName);
                    }
                    // 本页已满时继续请求下一页
                    if (customerListBean.getData() != null && customerListBean.getData().size() == customerListBean.getPageSize()) {
                        getDataFromNet(index + 1);
                    } else {
                        mRefreshView.finishRefresh();
                        mRefreshView.finishLoadMore();
                        // Refresh and load-more are switched back on, and the adapter redrawn,
                        // only here when the chain ends, not after each page.
                        mRefreshView.setEnableLoadMore(true);
                        mRefreshView.setEnableRefresh(true);
                        mAdapter.refresh(mDataList);
                        mRefreshView.finishRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("debug","出错了"+e.getMessage());
                    // A parse failure stops the chain where it is; items added by earlier pages
                    // stay in mDataList, but the adapter is not refreshed with them.
                    mRefreshView.finishRefresh();
                    mRefreshView.finishLoadMore();
                    ToastUtil.toastError(context, e, "获取客户列表出错");
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mRefreshView.finishRefresh();
                mRefreshView.finishLoadMore();
                ToastUtil.toastNetError(context, response, "获取客户列表接口出错");
            }
        });
    }

    /**
     * Views are looked up through mRootView, so mRootView must be set before this runs, as
     * onCreateView does.
     */
    private void initView() {
        mHeadView = LayoutInflater.from(getActivity())
                .inflate(R.layout.cr_custom_header_view, mRecyclerView, false);
        mTxMineTotalView = (TextView) mHeadView.findViewById(R.id.tx_total_mine);
        mTxReserTotalView = (TextView) mHeadView.findViewById(R.id.tx_total_reser);
        mTxShareTotalView = (TextView) mHeadView.findViewById(R.id.tx_total_share);
        mAddView = findViewById(R.id.addcustom);
        mRefreshView = (SmartRefreshLayout) mRootView.findViewById(R.id.refreshview);
        mLySearchView = mRootView.findViewById(R.id.ly_search);
        mSearchListView = (ListView) mRootView.findViewById(R.id.searchview);
        mTx_search = (EditText) findViewById(R.id.tx_search);
        mFilter = (ImageView) findViewById(R.id.filter);
        //加载头部的东西
        mRl_appo = (RelativeLayout) mHeadView.findViewById(R.id.rl_appo);
        mIcon_appo = (ImageView) mHeadView.findViewById(R.id.icon_appo);
        mTx_appo = (TextView) mHeadView.findViewById(R.id.tx_appo);
        mRl_own = (RelativeLayout) mHeadView.findViewById(R.id.rl_own);
        mIcon_own = (ImageView) mHeadView.findViewById(R.id.icon_own);
        mTx_own = (TextView) mHeadView.findViewById(R.id.tx_own);
        mRl_share = (RelativeLayout) mHeadView.findViewById(R.id.rl_share);
        mIcon_share = (ImageView) mHeadView.findViewById(R.id.icon_share);
        mTx_share = (TextView) mHeadView.findViewById(R.id.tx_share);

        mQuickSideBarView = (QuickSideBarView) mRootView.findViewById(R.id.quickSideBarView);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        mQuickSideBarTipsView = (QuickSideBarTipsView) mRootView.findViewById(R.id
                .quickSideBarTipsView);
        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        mFilter.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        mTx_search.addTextChangedListener(mSearchWatcher);
        // Both refresh and load-more restart from page 1, so a load-more reloads the whole list
        // rather than only the next page.
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                getDataFromNet(pageIndex);
            }
        });
        mRefreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageIndex = 1;
                getDataFromNet(pageIndex);
            }
        });
        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                // The whole current result list goes to CustomerActivity with flag "result"; the
                // tapped position is not used.
                intent.putExtra("data", (Serializable) mSearchAdapter.getData());
                intent.putExtra("flag", "result");
                startActivity(intent);
            }
        });

        // 列表滑动时隐藏软键盘
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.e("debug", "scroll          ");
                DeviceUtil.hideSoftKeyborad(mTx_search, getActivity());
            }
        });
        // Any change in scroll state of the search results hides the keyboard, like scrolling the
        // main list does.
        mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DeviceUtil.hideSoftKeyborad(mTx_search, getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {

            }
        });

        // The same light grey is used for the footer's normal, animating and indicator colors, so
        // the pulse keeps one color throughout.
        BallPulseFooter ballPulseFooter = new BallPulseFooter(getActivity()).setSpinnerStyle
                (SpinnerStyle.Scale);
        ballPulseFooter.setNormalColor(Color.parseColor("#dddddd"));
        ballPulseFooter.setAnimatingColor(Color.parseColor("#dddddd"));
        ballPulseFooter.setIndicatorColor(Color.parseColor("#dddddd"));
        mRefreshView.setRefreshFooter(ballPulseFooter);
    }

    /**
     * 按姓名或公司名在本地列表中模糊匹配
     */
    private void searchResult(String query) {
        // Matching is a plain case-sensitive substring test on the name first, then on the company
        // name; the continue stops a customer matching both from being added twice.
        List<CustomerBean> list = new ArrayList<>();

        for (CustomerBean customer : mDataList) {
            String name = customer.getName();
            String company_name = customer.getCompany_name();

            if (!TextUtils.isEmpty(name)) {
                if (name.contains(query)) {
                    list.add(customer);
                    continue;
                }
            }
            if (!TextUtils.isEmpty(company_name)) {
                if (company_name.contains(query)) {
                    list.add(customer);
                }
            }
        }
        // The search adapter is made on the first search and reused after that, with new results
        // passed to refreshData.
        if (mSearchAdapter == null) {
            mSearchAdapter = new CustomAdapter(getActivity(), list);
            mSearchListView.setAdapter(mSearchAdapter);
        } else {
            mSearchAdapter.refreshData(list);
        }
    }

    private TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int
                after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int
                count) {
            // An empty field hides the overlay without searching, so searchResult only gets
            // non-empty queries; any other text filters again on every change.
            if (TextUtils.isEmpty(s)) {
                mLySearchView.setVisibility(View.GONE);
            } else {
                if (mLySearchView.getVisibility() != View.VISIBLE) {
                    mLySearchView.setVisibility(View.VISIBLE);
                }
                searchResult(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View findViewById(int res) {
        return mRootView.findViewById(res);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filter) {
            startFilterActivity();
        } else if (id == R.id.addcustom) {
            // Opens the add-customer page as a web app at the configured host.
            ActivityHelper.startWebApp("callrecrd", WebConfig.getWebHost(context) +
                    CallRecordApi.get().customer_add);
        }
    }

    private void startFilterActivity() {
        Intent intent = new Intent(getActivity(), CustomerFilterActivity.class);
        // type 2 is passed to CustomerFilterActivity as it stands.
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * 获取预约、自己的和共享给我的客户数量
     */
    public void getTotal() {
        if (!NetUtils.checkNet(context)) {
            return;
        }
        // Independent of the list paging; it runs once when the view is first built and fills the
        // three counts in the header.
        GetRequest<String> request = OkGo.<String>get(
                WebConfig.getWebHost(context) + CallRecordApi
                        .get()
                        .customer_filter_total);
        request.tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Log.e("custom", "客户统计数据:" + body);
                if (TextUtils.isEmpty(body)) return;
                try {
                    CustomTotalListBean customTotalListBean = new Gson().fromJson(body,
                            CustomTotalListBean.class);
                    if (customTotalListBean.isSuccess()) {
                        if (customTotalListBean.getData() != null) {
                            // Only the first element of data is read; an empty data list throws
                            // here and ends in the catch toast.
                            CustomTotalListBean.CustomTotal customTotal =
                                    customTotalListBean.getData().get(0);
                            mTxShareTotalView.setText("" + customTotal.getShare());
                            mTxReserTotalView.setText("" + customTotal.getReservation());
                            mTxMineTotalView.setText("" + customTotal.getMine());
                        }
                    } else {
                        ToastUtil.showToastRED(context,
                                "" + customTotalListBean.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtil.toastError(context, e, "获取客户统计出错");
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.toastNetError(context, response, "获取客户统计接口出错");
            }
        });
    }


    @Override
    public void onLetterChanged(String letter, int position, float y) {
        mQuickSideBarTipsView.setText(letter, position, y);
        //有此key则获取位置并滑动到该位置
        if (letter.equals("#")){
            mRecyclerView.smoothScrollToPosition(0);
        }else if (letters.containsKey(letter)) {
            // The header row sits at position 0, so item i is at position i + 1.
            mRecyclerView.smoothScrollToPosition(letters.get(letter) + 1);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        mQuickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置快速选择栏
     * 将可以快速跳转的存入map
     *
     * @param list
     */
    public void setQuickIndex(List<CustomerBean> list) {
        // Rebuilt from scratch on every call, so keys of customers no longer in the list
        // disappear.
        letters.clear();

        for (CustomerBean bean : list) {
            final String name = bean.getName();
            if (TextUtils.isEmpty(name)) {
                // A customer with no name gets the "#" key, as does one whose name does not start
                // with a Chinese character, so a Latin name such as "Alice" goes under "#", not
                // "A".
                bean.setSortKey("#");
                continue;
            }
            char c = name.toCharArray()[0];
            if (!Pinyin.isChinese(c)) {
                bean.setSortKey("#");
                continue;
            }
            // A Chinese first character is keyed by the first letter of its pinyin.
            String pinyin = Pinyin.toPinyin(c);
            char ch = pinyin.toCharArray()[0];
            bean.setSortKey(ch + "");
        }

        // Order comes from CustomerBean.compareTo; a comparison that throws is treated as
        // less-than.
        Collections.sort(list, new Comparator<CustomerBean>() {
            @Override
            public int compare(CustomerBean lhs, CustomerBean rhs) {
                try {
                    return lhs.compareTo(rhs);
                } catch (Exception e) {
                    return -1;
                }
            }
        });

        // Each key maps to the index of its first customer in the sorted list; sorted keys [#, #,
        // L, W] give {"#": 0, "L": 2, "W": 3}. The index marks a group start only when customers
        // with the same key sit next to each other after sorting.
        int position = 0;
        for (CustomerBean bean : list) {
            final String sortKey = bean.getSortKey();
            if (!letters.containsKey(sortKey)) {
                letters.put(sortKey, position);
            }
            position++;
        }
    }

    /**
     * Changes only smooth scrolling so it lines up against the top edge; all other layout comes
     * from LinearLayoutManager.
     */
    public class TopLayoutManager extends LinearLayoutManager {

        TopLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           final int position) {
            // A new scroller is made for each call. This is the path used by the side-bar jumps
            // in onLetterChanged.
            RecyclerView.SmoothScroller scroller = new TopSmoothScroller(recyclerView.getContext
                    ());
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }

        private class TopSmoothScroller extends LinearSmoothScroller {

            TopSmoothScroller(Context context) {
                super(context);
            }

            // 将目标项对齐到列表顶部
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int
                    snapPreference) {
                // Moves the view so its start meets the box start, whatever the snap preference;
                // an item whose top is 300 px below the list top gives -300 and ends up at the
                // top.
                return (boxStart - viewStart);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventThread(String event) {
    }
}
