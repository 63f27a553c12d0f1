/*
 * Shows a searchable, letter-indexed list of customers returned by a server query, where the query
 * comes from the launching intent's "filter_str" extra, and returns a customer's first phone
 * number to the caller when a row is long-pressed. onCreate binds views and listeners, then
 * initData builds the adapter and calls getData, which posts the query one page at a time. Each
 * page of exactly 100 entries requests the next, and the last page refreshes the adapter and
 * enables searching. setQuickIndex gives every customer a sort key, sorts the list and fills the
 * shared letters map with each key's first position, which onLetterChanged uses to scroll through
 * TopLayoutManager so the target row lands at the top. Search filters the loaded list in memory
 * without a new request.
 */
package com.kc.chatrecord.activity;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.kc.chatrecord.R;
import com.kc.chatrecord.adapter.CustomerGroupAdapter;
import com.kc.chatrecord.entity.CustomerBean;
import com.kc.chatrecord.entity.CustomerListBean;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.ChatRecordApi;
import com.kc.common.util.NetUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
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
 * Implements the side-bar listener itself, so touches on the index bar scroll the customer list
 * directly.
 */
public class FilterResultActivity extends BaseActivity implements OnQuickSideBarTouchListener {
    private TextView mSelectedAllView;
    private TextView mTxSelected;
    private EditText mTxSearch;
    private QuickSideBarView mQuickSideBarView;
    private TextView mIndexView;
    private RecyclerView mRecyclerView;
    private QuickSideBarTipsView mQuickSideBarTipsView;
    private TextView mTitleView;
    private SmartRefreshLayout mRefreshView;
    private View mEmptyView;
    private CustomerGroupAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;




    private int mCurrentSelectedCount = 0;
    /**
     * Full loaded result set. Search copies matching rows into a new list, so the full list can be
     * restored by passing this one back to the adapter.
     */
    private ArrayList<CustomerBean> mDataList = new ArrayList<>();
    private Context context;
    /**
     * Maps each sort key to the index of its first row after sorting; every setQuickIndex call
     * clears and rebuilds it.
     */
    private HashMap<String, Integer> letters = new HashMap<>();
    /**
     * Set true by onloadDataFinish once a load chain ends; until then typing in the search box is
     * ignored.
     */
    private boolean isDataLoaded=false;
    private boolean isFirst=true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_act_filter_result);
        context=this;
        initView();
        initData();
    }

    private void initData() {
        mTitleView.setText("满足条件的"+ WebConfig.getCustom(getApplicationContext())+"名单");
        mLayoutManager =new TopLayoutManager(FilterResultActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mQuickSideBarView.setLetters(Arrays.asList(allLetters));
        mAdapter=new CustomerGroupAdapter(this);
        // mDataList is still empty here; rows reach the adapter through mAdapter.refresh once the
        // last page arrives.
        mAdapter.addAll(mDataList);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);


        mAdapter.setOnSelectedListener(new CustomerGroupAdapter.OnSelectedListener() {
            @Override
            public void onSelected(boolean isSelected) {

            }

            @Override
            public void onLongClick(CustomerBean customerBean) {
                // Only the first comma-separated entry is used; if it holds a colon, the text
                // after the first colon is taken, e.g. "a:123,b:456" gives "123".
                String phones = customerBean.getPhone_meta_value();
                if(!TextUtils.isEmpty(phones)){
                    String phone =phones.split(",")[0];
                    if(phone.contains(":"))phone=phone.split(":", -1)[1];
                    // The caller receives the number in the "data" extra with RESULT_OK, and this
                    // screen then closes.
                    Intent intent=new Intent();
                    intent.putExtra("data",phone);
                    FilterResultActivity.this.setResult(RESULT_OK,intent);
                    finish();
                }else{
                    ToastUtil.showToastWarn(FilterResultActivity.this,"该客户电话号码为空");
                }

            }


        });
        mRecyclerView.setAdapter(mAdapter);
        getData();

    }
    /**
     * Side-bar entries in display order; "#" comes first because names not starting with a Chinese
     * character get that key and sort before the letters.
     */
    private String[] allLetters=new String[]{"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    private void initView() {
        mTxSelected = (TextView) findViewById(R.id.tx_select);
        mIndexView = (TextView) findViewById(R.id.tx_index);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mTxSearch = (EditText) findViewById(R.id.tx_search);
        mEmptyView = findViewById(R.id.emptyview);
        mRefreshView = (SmartRefreshLayout) findViewById(R.id.refreshview);
        mQuickSideBarView = (QuickSideBarView) findViewById(R.id.quickSideBarView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mQuickSideBarTipsView = (QuickSideBarTipsView) findViewById(R.id.quickSideBarTipsView);
        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        View finishView=findViewById(R.id.on_finish);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();


            }
        });
        mTxSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Input is ignored until a load has finished with at least one customer.
                if (mDataList.size() == 0 || !isDataLoaded) return;
                if (TextUtils.isEmpty(charSequence)) {
                    mAdapter.refresh(mDataList);
                } else {
                    List<CustomerBean> filterList = searchResult(charSequence.toString());
                    mAdapter.refresh(filterList);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Starts with a count of zero; onloadDataFinish replaces it with the loaded total.
        mTxSearch.setHint("搜索0位" + WebConfig.getCustom(getApplicationContext()));

        // Both pull-to-refresh and load-more call getData, which restarts at page 1 and replaces
        // mDataList rather than appending one more page.
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();

            }
        });
        mRefreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                getData();
            }
        });

    }


    @Override
    public void onLetterChanged(String letter, int position, float y) {
        //该字母首次出现的位置
        mQuickSideBarTipsView.setText(letter, position, y);
        // "#" rows always sort first, so that key scrolls to position 0; other letters scroll only
        // if some customer has that key, otherwise the list stays where it is.
        if (letter.equals("#")) {
            mRecyclerView.smoothScrollToPosition(0);
        } else if (letters.containsKey(letter)) {
            mRecyclerView.smoothScrollToPosition(letters.get(letter));
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        //可以自己加入动画效果渐显渐隐
        mQuickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Case-sensitive substring match on name or company name; customers with both empty never
     * match. Results keep mDataList's sorted order.
     */
    private List<CustomerBean> searchResult(String keyword) {
        List<CustomerBean> result = new ArrayList<>();
        for (CustomerBean bean : mDataList) {
            String name = bean.getName();
            String companyName = bean.getCompany_name();
            if ((!TextUtils.isEmpty(name) && name.contains(keyword))
                    || (!TextUtils.isEmpty(companyName) && companyName.contains(keyword))) {
                result.add(bean);
            }
        }
        return result;
    }



    public void getData(){
        // Every call reloads from page 1 with the filter string from the launching intent.
        String filter= getIntent().getStringExtra("filter_str");
        getDataFromNet(1,filter);

    }
    /**
     * index is the 1-based page number; pages recurse with the same filter until a short or empty
     * page arrives.
     */
    private void getDataFromNet(final int index, final String filter) {

        if(!NetUtils.checkNet(this))return;
        // The loading dialog is created only while isFirst is true, and each page's request closes
        // its own in onFinish. isFirst is cleared when the last page arrives or a request fails, so
        // later refreshes use the refresh layout's indicators instead.
        final Dialog pDialog=isFirst?LoadingDialog.createLoadingDialog(this):null;
        if(pDialog!=null)pDialog.show();
        // Posts the filter as "query", "customer" as "k" and the page number as "start"; tag(this)
        // groups the request under this activity.
        PostRequest request=OkGo.<String>post(WebConfig.getWebHost(context)+ ChatRecordApi.get().talk_api_search_clue)
                .tag(this)
                .params("serialnumber", WebConfig.getSerialNumber(context))
                .params("query",filter)
                .params("k", "customer")
                .params("start",index+"");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                String responseStr = response.body();
                Log.e("workmate", "同事数据:" + responseStr.toString());

                try {
                    CustomerListBean responseInfoBean = new Gson().fromJson(responseStr, CustomerListBean.class);
                    if (responseInfoBean.isSuccess()) {

                        if(responseInfoBean.getData()!=null) {
                            // Page 1 replaces the list: that page is sorted and indexed before
                            // being copied into mDataList, so letters positions match. Later pages
                            // are appended, then the whole list is sorted and re-indexed, e.g. "A"
                            // names on page 2 move ahead of "Z" names from page 1.
                            if(index==1) {
                                mDataList.clear();
                                setQuickIndex(responseInfoBean.getData());
                                mDataList.addAll(responseInfoBean.getData());
                            }else{
                                mDataList.addAll(responseInfoBean.getData());
                                setQuickIndex(mDataList);
                            }
                        }
                        // A full page of 100 is taken to mean more may follow, so the next page is
                        // fetched at once. For example, 250 customers arrive as pages 1, 2 and 3
                        // holding 100, 100 and 50.
                        if (responseInfoBean.getData()!=null&&responseInfoBean.getData().size()==100){
                           getDataFromNet(index+1,filter);
                        }else{
                            // Only the first completed load clears isFirst and uses the dialog
                            // path; later loads stop the refresh and load-more indicators instead.
                            if(isFirst){
                                isFirst=false;
                                if(pDialog!=null)pDialog.dismiss();
                            }else{
                                mRefreshView.finishRefresh();
                                mRefreshView.finishLoadMore();
                            }
                            mRefreshView.setEnableLoadMore(true);
                            mRefreshView.setEnableRefresh(true);
                            mRefreshView.finishRefresh();
                            // The empty view is shown only when the whole chain yielded no
                            // customers.
                            if(mDataList.size()==0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }else{
                                mEmptyView.setVisibility(View.GONE);
                            }

                            // The adapter is refreshed only after the last page, so intermediate
                            // pages are never displayed on their own.
                            mAdapter.refresh(mDataList);
                            onloadDataFinish();
                        }

                    } else {
                        // A failure reply clears isFirst and stops the indicators; mDataList keeps
                        // whatever earlier pages added, and the adapter is not refreshed.
                        isFirst=false;
                        mRefreshView.finishRefresh();
                        mRefreshView.finishLoadMore();
                        ToastUtil.showToastRED(context, responseInfoBean.getMsg() + "");
                    }
                } catch (Exception e) {
                    // Parse errors and exceptions thrown while handling the reply get the same
                    // handling as a failure reply.
                    isFirst=false;
                    mRefreshView.finishRefresh();
                    mRefreshView.finishLoadMore();
                    ToastUtil.toastError(context,e,"获取客户列表出错");
                }


            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Mirrors the last-page branch: the first load closes its dialog, later loads stop
                // the indicators.
                if(isFirst){
                    isFirst=false;
                    if(pDialog!=null)pDialog.dismiss();
                }else{
                    mRefreshView.finishRefresh();
                    mRefreshView.finishLoadMore();
                }
                ToastUtil.toastNetError(context,response,"获取客户列表接口出错");


            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(pDialog!=null)pDialog.dismiss();
            }
        });

    }




    /**
     * Enables search filtering and shows the loaded total in the hint, e.g. 42 customers gives
     * "搜索42位" followed by the label from WebConfig.getCustom.
     */
    private void onloadDataFinish() {
        isDataLoaded=true;
        mTxSearch.setHint("搜索" + mDataList.size() + "位" +WebConfig.getCustom(getApplicationContext()));
    }


    /**
     * Sets keys on, and sorts, the passed list in place and rebuilds letters from it, so callers
     * must pass the list whose positions the adapter will show.
     */
    private void setQuickIndex(List<CustomerBean> data) {
        letters.clear();
        for(CustomerBean bean:data) {
            String name =bean.getName();
            if(TextUtils.isEmpty(name)){
                bean.setSortKey("#");
                continue;
            }
            // Only the first character decides the key: a Chinese character gets the first letter
            // of its pinyin (张 → ZHANG → Z), while anything else, including Latin letters and
            // digits, gets "#".
            char key=name.toCharArray()[0];
            if (!Pinyin.isChinese(key)) {
                bean.setSortKey("#");
            } else {
                String pinyin = Pinyin.toPinyin(key);
                String quickSideBarIndex = pinyin.toCharArray()[0]+"";
                bean.setSortKey(quickSideBarIndex);
            }

        }
        // Compares only the first character of each sort key; "#" (0x23) is below "A" (0x41), so
        // "#" rows come first. Equal keys return 0, and Collections.sort is stable, so such rows
        // keep their server order.
        Collections.sort(data, new Comparator<CustomerBean>() {
            @Override
            public int compare(CustomerBean t1, CustomerBean t2) {
                try {
                    //按照首字母排序
                    if (t1.getSortKey().toCharArray()[0] > t2.getSortKey().toCharArray()[0]) {
                        return 1;
                    } else if (t1.getSortKey().toCharArray()[0] < t2.getSortKey().toCharArray()[0]) {
                        return -1;
                    } else {
                        return 0;
                    }
                }catch (Exception e){}
                return -1;
            }
        });
        // One pass over the sorted list records where each key first appears, e.g. keys #, #, A, C
        // give # → 0, A → 2, C → 3.
        int index=0;
        for(final CustomerBean contactBean:data){
            // 获取首字母并保存
            final String letter = contactBean.getSortKey();
            if (!letters.containsKey(letter)) {
                letters.put(letter,index);
            }
            index++;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 19 with RESULT_OK carries a new filter string and reloads from page 1; a
        // later refresh through getData still uses the launching intent's filter.
        if (resultCode==RESULT_OK&&requestCode==19){
            String filter= data.getStringExtra("filter_str");
            getDataFromNet(1,filter);

        }

    }


    /**
     * Sends every smooth scroll, including the side bar's RecyclerView.smoothScrollToPosition
     * calls, through TopSmoothScroller.
     */
    public class TopLayoutManager extends LinearLayoutManager {
        TopLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            TopSmoothScroller topSmoothScroller = new TopSmoothScroller(recyclerView.getContext());
            topSmoothScroller.setTargetPosition(position);
            startSmoothScroll(topSmoothScroller);
        }

        private class TopSmoothScroller extends LinearSmoothScroller {
            TopSmoothScroller(Context context) {
                super(context);
            }

            // Aligns the target item with the top of the list
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // With viewStart 300 and boxStart 0 this returns -300, moving the row up 300
                // pixels to the top edge. snapPreference is ignored, so a row already visible near
                // the bottom still ends at the top.
                return (boxStart - viewStart);
            }
        }

    }
}
