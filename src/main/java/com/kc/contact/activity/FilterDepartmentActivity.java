/*
 * Shows an Android list of colleagues that match a filter string from the launching intent, with
 * letter headers, live search, a letter sidebar, and multi-select bulk calling or texting. Both
 * pull to refresh and pull up call getDataFromNet(1). That method posts the search request and
 * keeps asking for the next page while each reply fills a whole page, then hands mDataList to the
 * adapter. setQuickIndex gives every item a one-letter sort key, sorts the list in place and
 * records where each letter group starts in letters. onLetterChanged uses those positions to
 * scroll, and TopLayoutManager aligns the target row with the top. mDataList is shared by the
 * search watcher, the select button cycle and the bulk actions, which read each item's isSelected
 * flag.
 */
package com.kc.contact.activity;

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
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.kc.common.base.BaseActivity;
import com.kc.common.entry.WorkMateBean;
import com.kc.common.net.CommonApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.NetUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.MenuDialog;
import com.kc.contact.R;
import com.kc.contact.adapter.WorkMateAdapter;
import com.kc.contact.enity.CallBean;
import com.kc.contact.enity.CallListBean;
import com.kc.contact.enity.ContactBean;
import com.kc.contact.enity.DataBean;
import com.kc.contact.enity.WorkMateListBean;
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

@Route(path = "/contacts/activity/filter_department")
public class FilterDepartmentActivity extends BaseActivity implements OnQuickSideBarTouchListener {
    /**
     * Set to this in onCreate; used for network checks and toasts.
     */
    private Context context;
    private TextView mTxSearch, mSelectedAllView;
    private QuickSideBarTipsView mQuickSideBarTipsView;
    private QuickSideBarView mQuickSideBarView;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private SmartRefreshLayout mRefreshView;
    private TextView mTxSelected,mIndexView;
    /**
     * Raised or lowered by the adapter's selection callback, set to the full size on select all
     * and reset to zero on deselect or reload; the bulk action button refuses to open while it is
     * zero.
     */
    private int mCurrentSelectedCount = 0;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Stays false until the first load has finished; the search watcher ignores typing until then.
     */
    private boolean isLoadingData=false;
    /**
     * The whole loaded result; search results are separate lists built from it, so this one is
     * never narrowed by a search.
     */
    private  ArrayList<WorkMateBean> mDataList= new ArrayList<>();
    /**
     * Maps a sort key to the adapter position of the first row with that key in the list most
     * recently indexed.
     */
    private HashMap<String,Integer> letters= new HashMap<>();
    private WorkMateAdapter mAdapter;
    private List<View> mFooterView =new ArrayList<>(),mHeaderView= new ArrayList<>();
    private boolean isFirst=true;
    /**
     * Sidebar letters; "#" comes first because its char value is below 'A', so "#" items also sort
     * to the top of the list.
     */
    private String[] allLetters={"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.cr_activity_filter_department);
        initView();
        initData();
        // Runs the refresh listener set in initView, so it must come after initView and after
        // initData has installed the adapter.
        mRefreshView.autoRefresh();//第一次进入触发自动刷新
        context=this;
    }

    private void initData() {
        // Custom manager so a sidebar jump puts the letter's first row at the top instead of just
        // bringing it into view.
        mLayoutManager =new TopLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mQuickSideBarView.setLetters(Arrays.asList(allLetters));
        mAdapter = new WorkMateAdapter(this);
        mAdapter.setOnSelectedListener(new WorkMateAdapter.OnSelectedListener() {
            @Override
            public void onSelected(boolean check) {
                if (check){
                    mCurrentSelectedCount++;
                }else{
                    mCurrentSelectedCount--;
                }
                // Shows selected/total, where total is always the full loaded list even while a
                // search shows fewer rows.
                mIndexView.setText("（" + mCurrentSelectedCount + "/" + mDataList.size()+"）");
            }

            @Override
            public void onItemLongClick(WorkMateBean bean) {
                showMenuDialog(bean);
            }
        });
        // mDataList is still empty here; rows arrive later through refresh after a load.
        mAdapter.addAll(mDataList);
        StickyRecyclerHeadersDecoration headersDecor=  new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Offers one entry per non-empty number, work number first, and dials the one tapped.
     */
    private void showMenuDialog(WorkMateBean bean) {
        final String work_mobile = bean.getWork_mobile();
        final String privateMobile = bean.getPrivate_mobile();
        // With neither number present no dialog is shown, only a warning.
        if (TextUtils.isEmpty(work_mobile)&&TextUtils.isEmpty(privateMobile)){
            ToastUtil.showToastWarn(context,"没有手机号码");
            return;
        }
        List<String> mData= new ArrayList<>();
        if (!TextUtils.isEmpty(work_mobile)){
            mData.add("工作手机："+work_mobile);
        }
        if (!TextUtils.isEmpty(privateMobile)){
            mData.add("私人手机："+privateMobile);
        }
        MenuDialog dialog= new MenuDialog(this, "选择呼叫号码", mData, new MenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // 工作手机存在时位于第一项
                String phone = (!TextUtils.isEmpty(work_mobile) && position == 0) ? work_mobile : privateMobile;
                // Example: only a private number, so the list has one entry at position 0; the
                // work number is empty, so the private number is dialled.
                GetAppInfo.callPhone(phone,FilterDepartmentActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * Overwrites each item's sort key, sorts the given list in place, then rebuilds letters from
     * the sorted order; callers rely on that in-place sort of their list.
     */
    private void setQuickIndex(List<WorkMateBean> dataList) {
        letters.clear();
        for (WorkMateBean item :dataList){
            String key=item.getName();
            if (TextUtils.isEmpty(key)){
                item.setSortKey("#");
            }else{
                // Only the first character counts; names starting with a Latin letter, digit or
                // symbol get "#", and Chinese first characters get the first letter of their
                // pinyin.
                char c=key.toCharArray()[0];
                if (Pinyin.isChinese(c)){
                    String letter = Pinyin.toPinyin(c).toCharArray()[0]+"";
                    item.setSortKey(letter);
                }else{
                    item.setSortKey("#");
                }
            }
        }
        // Only the first char of the sort key is compared; Collections.sort is stable, so items
        // within one letter keep their earlier order. If a comparison throws, -1 is returned and
        // o1 is placed first.
        Collections.sort(dataList, new Comparator<WorkMateBean>() {
            @Override
            public int compare(WorkMateBean o1, WorkMateBean o2) {
                try{
                    if (o1.getSortKey().toCharArray()[0]>o2.getSortKey().toCharArray()[0]){
                        return 1;
                    }else if (o1.getSortKey().toCharArray()[0]<o2.getSortKey().toCharArray()[0]){
                        return -1;
                    }else {
                        return 0;
                    }
                }catch (Exception e){
                    return -1;
                }

            }
        });
        // Because the list is now sorted, each key's rows are contiguous and the first position
        // seen is the group start, e.g. keys #, A, A, Z give {#:0, A:1, Z:3}.
        int position=0;
        for (WorkMateBean item :dataList){
            String key=item.getSortKey();
            if (!letters.containsKey(key)){
                letters.put(key,position);
            }
            position++;
        }
    }

    /**
     * 获取数据
     * @param start 页码
     */
    private void getDataFromNet(final int start) {

        // Without a network both indicators are stopped so the refresh spinner does not stay up,
        // and the list is left as it was.
        if (!NetUtils.checkNet(context)){
            mRefreshView.finishRefresh();
            mRefreshView.finishLoadMore();
            return;
        }
        // The query comes from the "filter_str" intent extra and the page number is sent as a
        // string.
        OkGo.<String>post(WebConfig.getWebHost(FilterDepartmentActivity.this)+ CommonApi.get().common_search)
                .tag(this)
                .params("serialnumber", DeviceUtil.getNumber(context))
                .params("query",getIntent().getStringExtra("filter_str"))
                .params("k","colleague")
                .params("start",""+start)
                .execute(new StringCallback() {
                    /**
                     * 请求成功
                     * @param response
                     */
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        Log.e("workmate", "同事数据:" + data.toString());

                        // An empty body ends the refresh and leaves the list unchanged.
                        if (TextUtils.isEmpty(data)) {
                            mRefreshView.finishRefresh();
                            mRefreshView.finishLoadMore();
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            WorkMateListBean bean = gson.fromJson(data, WorkMateListBean.class);
                            if (bean.isSuccess()) {

                                if (bean.getData() != null ) {
                                    // Page 1 sorts the fresh page and then copies it in; later
                                    // pages are appended first and the whole list is re-sorted, so
                                    // mDataList is sorted and letters covers all of it either way.
                                    if (start==1){
                                        mDataList.clear();
                                        setQuickIndex(bean.getData());
                                        mDataList.addAll(bean.getData());
                                    }else{
                                        mDataList.addAll(bean.getData());
                                        setQuickIndex(mDataList);
                                    }
                                }

                                // A full page may mean more remain, so the next page is requested
                                // and the indicators stay on; e.g. a page size of 20 with 20 rows
                                // fetches start+1, while 7 rows or a null list ends the loading.
                                if (bean.getData() != null&& bean.getData().size() == bean.getPagesize()) {
                                    getDataFromNet((start + 1));
                                } else {
                                    mRefreshView.finishRefresh();
                                    mRefreshView.finishLoadMore();
                                    mRefreshView.setEnableLoadMore(true);
                                    mRefreshView.setEnableRefresh(true);
                                    mRefreshView.finishRefresh();
                                    if (mDataList.size() == 0) {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        mEmptyView.setVisibility(View.GONE);
                                    }
                                    // The adapter is refreshed once, after the last page, not once
                                    // per page.
                                    mAdapter.refresh(mDataList);
                                    // From here on the search watcher reacts to typing.
                                    isLoadingData = true;
                                    // The reloaded rows come unselected, so the count starts again.
                                    mCurrentSelectedCount = 0;
                                    mIndexView.setText("（" + 0 + "/" + mDataList.size()+"）");
                                    // The search hint shows how many colleagues were loaded.
                                    mTxSearch.setHint("搜索"+mDataList.size()+"位同事");
                                }
                            } else {
                                mRefreshView.finishRefresh();
                                mRefreshView.finishLoadMore();
                                // The server replied but reported failure; its message is shown
                                // and the list is kept.
                                ToastUtil.showToastRED(context, "" + bean.getMsg());
                            }
                        } catch (Exception e) {
                            // A parse or handling error also ends both indicators, so the spinner
                            // does not stay up.
                            mRefreshView.finishRefresh();
                            mRefreshView.finishLoadMore();
                            ToastUtil.toastError(context, e, "获取同事列表出错");
                        }
                    }


                    /**
                     * 联网失败
                     * @param response
                     */
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure ends both indicators and keeps the current list.
                        mRefreshView.finishRefresh();
                        mRefreshView.finishLoadMore();
                        ToastUtil.toastNetError(context, response, "获取同事列表接口出错");

                    }
                });
    }

    private void initView() {
        mSelectedAllView=findViewById(R.id.selectall);
        mTxSelected=findViewById(R.id.tx_select);
        mIndexView=findViewById(R.id.tx_index);
        mEmptyView=findViewById(R.id.emptyview);
        mRefreshView=findViewById(R.id.refreshview);
        mQuickSideBarView=findViewById(R.id.quickSideBarView);
        mRecyclerView=findViewById(R.id.recyclerView);
        mTxSearch=findViewById(R.id.tx_search);

        mQuickSideBarTipsView=findViewById(R.id.quickSideBarTipsView);
        // The button text itself holds the state, cycling 选择 to 全选 to 反选 to 取消 and back to 选择; the
        // labels set here must match the strings compared, or the cycle stops.
        mTxSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTxSelected.getText().equals("选择")){
                    // The first tap only shows the checkboxes and the bulk action button.
                    mAdapter.setShowSelected(true);
                    mTxSelected.setText("全选");
                    mSelectedAllView.setVisibility(View.VISIBLE);
                }else if (mTxSelected.getText().equals("全选")){
                    mTxSelected.setText("反选");
                    // Selects every row and sets the count to the full list size.
                    mAdapter.setSelectedAll();
                    mCurrentSelectedCount=mDataList.size();
                    mIndexView.setText("（" + mDataList.size() + "/" + mDataList.size()+"）");
                    mSelectedAllView.setVisibility(View.VISIBLE);
                }else if (mTxSelected.getText().equals("反选")){
                    mTxSelected.setText("取消");
                    // This step clears every selection and zeroes the count.
                    mAdapter.setDeSelected();
                    mCurrentSelectedCount=0;
                    mIndexView.setText("（" + 0 + "/" + mDataList.size()+"）");
                    mSelectedAllView.setVisibility(View.VISIBLE);
                }else if (mTxSelected.getText().equals("取消")){
                    mTxSelected.setText("选择");
                    // Clears selections and hides the checkboxes and the bulk action button again.
                    mAdapter.setDeSelected();
                    mAdapter.setShowSelected(false);
                    mCurrentSelectedCount=0;
                    mIndexView.setText("（" + 0 + "/" + mDataList.size()+"）");
                    mSelectedAllView.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.on_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens the bulk action menu only when at least one colleague is counted as selected.
        mSelectedAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentSelectedCount==0){
                    ToastUtil.showToastWarn(context,"未选择要操作的同事");
                    return;
                }
                showOpreaDialog();

            }
        });
        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        mTxSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Typing does nothing before the first load completes or when nothing was loaded.
                if (mDataList.size()==0||!isLoadingData) return;
                // Clearing the search text restores the full loaded list. The letters are indexed
                // on the list shown.
                if (TextUtils.isEmpty(charSequence)){
                    setQuickIndex(mDataList);
                    mAdapter.refresh(mDataList);
                }else{
                    List<WorkMateBean> results = searchResult(charSequence.toString());
                    // The filtered subset is sorted and indexed so that letter jumps match the
                    // rows now shown.
                    setQuickIndex(results);
                    mAdapter.refresh(results);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reloads from page 1, which clears the list and fetches every page again.
                getDataFromNet(1);
            }
        });
        mRefreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Pull up also restarts from page 1, so it repeats a full reload rather than
                // adding a page.
                getDataFromNet(1);//这里是上拉，还是访问的第一页
            }
        });
    }

    /**
     * 搜索结果
     * @param key 按姓名或部门匹配的关键字
     */
    private List<WorkMateBean> searchResult(String key) {
        List<WorkMateBean> results  = new ArrayList<>();
        for (WorkMateBean bean: mDataList) {
            String name = bean.getName();
            String department = bean.getDepartment();
            if ((!TextUtils.isEmpty(name)&&name.contains(key))||(!TextUtils.isEmpty(department)&&department.contains(key))){
                results.add(bean);
            }
        }
        return results;
    }

    /**
     * The menu's entry order must match the switch positions below: call work, call private, text
     * work, text private.
     */
    private void showOpreaDialog() {
        List<String> mData= new ArrayList<>();
        mData.add("一键拨打工作手机");
        mData.add("一键拨打私人手机");
        mData.add("一键发送短信到工作手机");
        mData.add("一键发送短信到私人手机");
        MenuDialog dialog= new MenuDialog(this, "选择您要创建的计划类型", mData, new MenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position){
                    case 0:
                        callWrokPhone();
                        break;
                    case 1:
                        callPrivatePhone();
                        break;
                    case 2:
                        smsWorkPhone();
                        break;
                    case 3:
                        smsPrivatePhone();
                        break;
                    default:break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Reads isSelected from every item of mDataList, including items hidden by a current search,
     * and skips selected colleagues without a private number.
     */
    private void smsPrivatePhone() {
        List<ContactBean> mData =new ArrayList<>();
        for (WorkMateBean bean:mDataList){
            if (bean.isSelected()&&!TextUtils.isEmpty(bean.getPrivate_mobile())){
                ContactBean contact= new ContactBean();
                contact.setName(bean.getName());
                contact.setPhone(bean.getPrivate_mobile());
                contact.setTitle(bean.getTitle());
                mData.add(contact);
            }
        }
        // If no selected colleague has this number, only a warning is shown and nothing is
        // started.
        if(mData.size()!=0){
            DataBean bean= new DataBean();
            bean.setList(mData);
            // The contacts go to the texting screen as one JSON string wrapping the list.
            ActivityHelper.startSms(new Gson().toJson(bean));
        }else{
            ToastUtil.showToastWarn(context,"选择的联系人号码不存在");
        }

    }

    /**
     * Same as the private-number version but takes each selected colleague's work number.
     */
    private void smsWorkPhone() {
        List<ContactBean> mData =new ArrayList<>();
        for (WorkMateBean bean:mDataList){
            if (bean.isSelected()&&!TextUtils.isEmpty(bean.getWork_mobile())){
                ContactBean contact= new ContactBean();
                contact.setName(bean.getName());
                contact.setPhone(bean.getWork_mobile());
                contact.setTitle(bean.getTitle());
                mData.add(contact);
            }
        }
        if(mData.size()!=0){
            DataBean bean= new DataBean();
            bean.setList(mData);
            ActivityHelper.startSms(new Gson().toJson(bean));
        }else{
            ToastUtil.showToastWarn(context,"选择的联系人号码不存在");
        }

    }

    /**
     * Builds the call list from selected colleagues that have a work number; only the part before
     * the first comma is used, so "a,b" dials "a".
     */
    private void callWrokPhone() {
        List<CallBean> mData =new ArrayList<>();
        for (WorkMateBean bean:mDataList){
            if (bean.isSelected()&&!TextUtils.isEmpty(bean.getWork_mobile())){
                CallBean callee= new CallBean();
                callee.setName(bean.getName());
                callee.setPhoneNumber(bean.getWork_mobile().split(",")[0]);
                mData.add(callee);
            }
        }
        if(mData.size()!=0){
            CallListBean bean= new CallListBean();
            bean.setData(mData);
            ActivityHelper.startCallAgent(new Gson().toJson(bean),"",2);
        }else{
            ToastUtil.showToastWarn(context,"选择的联系人号码不存在");
        }

    }

    /**
     * Unlike the work number, the private number is passed whole without splitting on commas.
     */
    private void callPrivatePhone() {
        List<CallBean> mData =new ArrayList<>();
        for (WorkMateBean bean:mDataList){
            if (bean.isSelected()&&!TextUtils.isEmpty(bean.getPrivate_mobile())){
                CallBean callee= new CallBean();
                callee.setName(bean.getName());
                callee.setPhoneNumber(bean.getPrivate_mobile());
                mData.add(callee);
            }
        }
        if(mData.size()!=0){
            CallListBean bean= new CallListBean();
            bean.setData(mData);
            // The call list is serialized with Gson and passed on as one JSON string.
            ActivityHelper.startCallAgent(new Gson().toJson(bean),"",2);
        }else{
            ToastUtil.showToastWarn(context,"选择的联系人号码不存在");
        }

    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip bubble shows the touched letter at the finger's height.
        mQuickSideBarTipsView.setText(letter,position,y);
        //有此key则获取位置并滚动到该位置
        if (letter.equals("#")){
            // "#" always jumps to the top because "#" items sort first; this also works when no
            // "#" group exists.
            mRecyclerView.smoothScrollToPosition(0);
        }else{
            // A letter with no group in the indexed list causes no scroll.
            if (letters.containsKey(letter)){
                mRecyclerView.smoothScrollToPosition(letters.get(letter));
            }
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // The tip bubble is visible only while a finger is on the sidebar.
        mQuickSideBarTipsView.setVisibility(touching?View.VISIBLE:View.INVISIBLE);
    }
    /**
     * Replaces the default smooth scroll so the target row ends at the top edge of the list.
     */
    public class TopLayoutManager extends LinearLayoutManager {

        TopLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            // A new scroller is made for each request because a smooth scroller is used for a
            // single scroll.
            RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSmoothScroller extends LinearSmoothScroller {
            TopSmoothScroller(Context context) {
                super(context);
            }

            // 将目标项滚动到顶部对齐
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                        int snapPreference) {
                // Returns the distance that lines up the row's start with the list's start,
                // ignoring snapPreference; e.g. a row starting at 300 with the box starting at 0
                // gives -300, moving the row up 300 pixels.
                return (boxStart - viewStart) ;
            }
        }
    }
}
