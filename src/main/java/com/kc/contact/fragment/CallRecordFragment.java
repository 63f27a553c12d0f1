/*
 * Shows the device's call records in a pull-to-refresh list, loaded page by page from the server,
 * and copies the first page into a local greenDAO database named "callrecord". The search box, the
 * dial pad popup and the filter dialog all query that local copy, up to 100 rows each, and replace
 * what the adapter shows. A typed search with no local match falls back to a server keyword
 * search. Appointment data is fetched separately and sets the count badge in qqdot_5. Broadcast
 * receivers and an EventBus subscription are registered once per instance, released in onDestroy,
 * and trigger reloads from outside. The host activity must be MainActivity, whose number field
 * seeds the dial pad when the view is first built.
 */
package com.kc.contact.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.greendaodemo.gen.CallRecordBeanDao;
import com.greendaodemo.gen.DaoMaster;
import com.greendaodemo.gen.DaoSession;
import com.kc.common.entry.CallRecordBean;
import com.kc.common.net.CommonApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.NetUtils;
import com.kc.common.util.SPUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.kc.common.widget.MenuDialog;
import com.kc.contact.BaseFragment;
import com.kc.contact.R;
import com.kc.contact.activity.CustomerFilterActivity;
import com.kc.contact.activity.MainActivity;
import com.kc.contact.adapter.CallRecordAdapter;
import com.kc.contact.enity.AppointmentBean;
import com.kc.contact.enity.CallRecordListBean;
import com.kc.contact.enity.ContactBean;
import com.kc.contact.enity.DataBean;
import com.kc.contact.util.AlertUtils;
import com.kc.contact.util.AppointmentUtils;
import com.kc.common.util.DeviceUtil;
import com.kc.contact.widget.DialpadPopWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Keeps its inflated root view across view re-creation, so setup, the first load and receiver
 * registration happen once per instance.
 */
public class CallRecordFragment extends BaseFragment implements View.OnClickListener {
    private View mRootView;
    private SmartRefreshLayout mRefreshView;
    private ImageView mFloatButton;
    private ListView mListView;
    /**
     * Handed to the adapter in initView as its starting data; every later change goes through
     * mAdapter.refresh or addData.
     */
    private List<CallRecordBean> mDataList = new ArrayList<>();
    private CallRecordAdapter mAdapter;
    private View mFilterView;
    private EditText mSearchView;
    private View mEmptyView;
    private AlertDialog filterDialog;
    private Context context;
    /**
     * Filters the list against the local cache as the user types in the search box.
     */
    private TextWatcher mSerarchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            List datas = null;
            // An empty box shows the first 100 cached rows again.
            if (TextUtils.isEmpty(s)) {
                datas = queryAllData();
            } else {
                // Matches the text anywhere in the cached name or phone number.
                datas = queryAllData(s.toString());
                // With no local hit, the refresh below first empties the list, and quickSearch may
                // fill it when the server replies. For example, a number that is not on page 1
                // shows nothing until the answer arrives.
                if (datas.size() == 0) {
                    quickSearch(s.toString());
                }
            }
            mAdapter.refresh(datas);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private DialpadPopWindow mPopWindow;
    /**
     * Last page requested. It is 0 until the first refresh sets it to 1, and each load-more adds
     * one.
     */
    private int pageIndex = 0;
    private boolean isFirst = true;
    /**
     * Opens the dial pad pre-filled with the number from the broadcast's "number" extra.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra("number");
            showDialpad(number);
        }
    };
    /**
     * Registered for "com.kc.contact.refresh_record". autoRefresh runs the refresh listener, so
     * page 1 is reloaded and the cache is rewritten.
     */
    private BroadcastReceiver newCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("kcdebug", "需要刷新了");
            try {
                mRefreshView.autoRefresh();
            }catch (Exception e){
                ToastUtil.toastError(context,e,"获取刷新出错");
            }
        }
    };
    /**
     * Registered for "com.kc.contact.appoiment"; reloads the appointments and the badge.
     */
    private BroadcastReceiver appoimentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAppoiment();
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs only for the first view. Later calls return the same view, so listeners, receivers
        // and the first load are never set up twice.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.cr_layout_record, container, false);
            initView();
            // Posted so the popup opens after the layout pass, when the floating button has a
            // screen position. The host must be MainActivity or the cast fails.
            mRefreshView.post(new Runnable() {
                @Override
                public void run() {
                    showDialpad(((MainActivity) getActivity()).number);
                }
            });
            getAppoiment();
            // Triggers the refresh listener, which loads page 1.
            mRefreshView.autoRefresh();
            // Both receivers are registered on the activity here, once, to match the unregister
            // calls in onDestroy.
            registerRefreshReceiver();
            registerAppoimentReceiver();
        }
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for network checks, database helpers and toasts, including those run from request
        // callbacks.
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroy; a view made again for the same instance finds it
        // registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.contact.refresh_record");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(newCallReceiver, filter);
    }

    private void registerAppoimentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.contact.appoiment");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(appoimentReceiver, filter);
    }

    /**
     * Releases both receivers and the EventBus subscription. These pair with the one-time
     * registrations in onCreateView and onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(newCallReceiver);
        getActivity().unregisterReceiver(appoimentReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread. Only "delete"
     * reloads appointments; any other message is just logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        Log.e("kcdebug", "收到消息=" + msg);
        if (msg.equals("delete")) {
            getAppoiment();
        }
    }

    /**
     * The body is empty, so this fragment writes nothing into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Binds views, wires the list, search and refresh listeners, and styles the load-more footer.
     * It must run before any load, since the callbacks use mAdapter and mRefreshView.
     */
    private void initView() {
        mRefreshView = (SmartRefreshLayout) mRootView.findViewById(R.id.refreshview);
        mFloatButton = (ImageView) mRootView.findViewById(R.id.floctbutton);
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        mFilterView = mRootView.findViewById(R.id.filter);
        mSearchView = (EditText) mRootView.findViewById(R.id.tx_search);
        qqdot_5 = (TextView) mRootView.findViewById(R.id.qqdot_5);
        mEmptyView = mRootView.findViewById(R.id.emptyview);
        ((TextView) mEmptyView.findViewById(R.id.text)).setText("没有通话记录");
        mFloatButton.setOnClickListener(this);
        mSearchView.addTextChangedListener(mSerarchWatcher);
        mFilterView.setOnClickListener(this);
        mAdapter = new CallRecordAdapter(getActivity(), mDataList);
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.cr_footer, mListView, false);
        // Not selectable, so a tap on it reaches neither item listener.
        mListView.addFooterView(footer, null, false);
        // A tap dials the row's number. Positions match adapter items because the list has no
        // header.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetAppInfo.callPhone(((CallRecordBean) mAdapter.getItem(position)).getPhonenumber(), getActivity());
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showLongClickOprea((CallRecordBean) mAdapter.getItem(position));
                return true;
            }
        });
        // Asks for the next page. initData takes the increment back when it is offline or the
        // request fails.
        mRefreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageIndex++;
                initData(pageIndex);
            }
        });
        // A pull always restarts at page 1, whatever page load-more had reached.
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                initData(pageIndex);
            }

        });
        // Any change of scroll state, including the start of a drag, hides the keyboard for the
        // search box.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DeviceUtil.hideSoftKeyborad(mSearchView, getActivity());
                Log.e("kcdebug", "scroll   yeyeyeyyeye");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The load-more footer uses one grey for its normal, animating and indicator colours.
        BallPulseFooter ballPulseFooter = new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale);
        ballPulseFooter.setNormalColor(Color.parseColor("#dddddd"));
        ballPulseFooter.setAnimatingColor(Color.parseColor("#dddddd"));
        ballPulseFooter.setIndicatorColor(Color.parseColor("#dddddd"));
        mRefreshView.setRefreshFooter(ballPulseFooter);
    }

    /**
     * Offers three actions for a long-pressed record; the menu position picks the action.
     */
    private void showLongClickOprea(CallRecordBean item) {
        List<String> list = new ArrayList<>();
        list.add("添加微信");
        list.add("发送短信");
        list.add("拨打电话");
        new MenuDialog(getActivity(), "请选择您要执行的操作", list, new MenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0://添加微信
                        // Concatenating with "" passes a String whatever type getPhonenumber
                        // returns.
                        addWeChat(item.getPhonenumber() + "");
                        break;
                    case 1://发送短信
                        sendSms(item);
                        break;
                    case 2://拨打电话
                        GetAppInfo.callPhone(item.getPhonenumber(), getActivity());
                        break;
                }
            }
        }).show();
    }

    /**
     * Wraps the record as a one-entry contact list, serializes it with Gson and passes it to
     * ActivityHelper.startSms. A record with an empty name uses its number as the name: name ""
     * and number "555" give name "555".
     */
    private void sendSms(CallRecordBean bean) {
        List<ContactBean> list = new ArrayList<>();
        ContactBean contact = new ContactBean();
        contact.setName(TextUtils.isEmpty(bean.getName()) ? bean.getPhonenumber() : bean.getName());
        contact.setPhone(bean.getPhonenumber());
        contact.setTitle("");
        list.add(contact);
        DataBean data = new DataBean();
        data.setList(list);
        ActivityHelper.startSms(new Gson().toJson(data));
    }

    /**
     * Launches the activity named by cmp in a new task. If it is absent, startActivity throws
     * ActivityNotFoundException, a warning toast is shown and no broadcast goes out.
     */
    private void addWeChat(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
            // Sent only after the launch succeeded.
            sendAutoBroadcast(number);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastWarn(getActivity(), "检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

    /**
     * Broadcasts the number with action "com.clouddesk.access", category default and type 1.
     */
    private void sendAutoBroadcast(String number) {
        Intent intent = new Intent();
        intent.setAction("com.clouddesk.access");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("number", number);
        intent.putExtra("type", 1);
        getActivity().sendBroadcast(intent);
    }

    private TextView qqdot_5;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads one page of call records from the server; page is sent as "start".
     * Pull-to-refresh passes 1, which replaces both the shown list and the local cache; load-more
     * passes higher values, which are only appended to the list. Without a network it returns
     * before any request, ending the refresh or load-more; load-more takes back its page.
     */
    private void initData(int page) {
        // No request is made offline. Both finish calls run because the caller may be either the
        // refresh or the load-more.
        if (!NetUtils.checkNet(context)) {
            mRefreshView.finishRefresh();
            mRefreshView.finishLoadMore();
            if (page != 1)
                pageIndex--;
            return;
        }
        isFirst = false;
        // Posts the device serial number, the page as "start" and "k"="call", tagged with this
        // fragment.
        OkGo.<String>post(WebConfig.getWebHost(getActivity()) + CommonApi.get().common_search)
                .params("serialnumber", DeviceUtil.getNumber(context))
                .params("start", page)
                .params("k", "call")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // An empty body changes nothing; onFinish still stops the spinner.
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }
                        Log.e("kcdebug", "记录:" + body);
                        try {
                            CallRecordListBean bean = new Gson().fromJson(body, CallRecordListBean.class);
                            // A reply with no records leaves the list, the cache and the hint as
                            // they were.
                            if (bean != null && bean.getData() != null && bean.getData().size() != 0) {
                                if (page == 1) {
                                    mAdapter.refresh(bean.getData());
                                    // The cache is wiped before the insert, so it holds exactly
                                    // the latest page 1. Later pages are never cached, so local
                                    // search, the dial pad and the filters see only page 1.
                                    deleteAll();
                                    insertData(bean.getData());
                                } else {
                                    mAdapter.addData(bean.getData());
                                }
                                // The hint shows the server's total, not the count loaded so far.
                                // For example, a total of 250 gives "搜索250条通话记录" even with one
                                // page shown.
                                mSearchView.setHint("搜索" + bean.getTotal() + "条通话记录");
                            }
                        } catch (Exception e) {
                            ToastUtil.toastError(context, e, "获取通话记录出错");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (page == 1)
                            mRefreshView.finishRefresh();
                        else
                            mRefreshView.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(context, response, "获取通话记录接口出错");
                        if (page == 1)
                            mRefreshView.finishRefresh();
                        else
                            mRefreshView.finishLoadMore();
                        // A failed first page falls back to the cached rows, up to 100.
                        if (page == 1) {
                            List list = queryAllData();
                            if (list != null) {
                                mAdapter.refresh(list);
                            }
                        } else {
                            // The next load-more asks for the failed page again.
                            pageIndex--;
                        }
                    }
                });
    }


    /**
     * Opens the "callrecord" database with a new helper on each call, closes it once read, and
     * returns at most 100 rows. The other queries and writes below use it the same way.
     */
    private List<CallRecordBean> queryAllData() {
        // Every object here is local to the call. Closing the helper closes the database it
        // opened, so none of them stays open after the return.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "callrecord", null);
        DaoMaster master = new DaoMaster(helper.getWritableDatabase());
        DaoSession session = master.newSession();
        CallRecordBeanDao dao = session.getCallRecordBeanDao();
        QueryBuilder builder = dao.queryBuilder();
        List<CallRecordBean> list = builder.limit(100).list();
        helper.close();
        return list;
    }

    /**
     * Same as queryAllData() but narrowed by one greenDAO condition; the dial pad and the filter
     * dialog use it.
     */
    private List<CallRecordBean> queryAllData(WhereCondition condition) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "callrecord", null);
        DaoMaster master = new DaoMaster(helper.getWritableDatabase());
        DaoSession session = master.newSession();
        CallRecordBeanDao dao = session.getCallRecordBeanDao();
        QueryBuilder builder = dao.queryBuilder();
        List<CallRecordBean> list = builder.where(condition).limit(100).list();
        helper.close();
        return list;
    }

    /**
     * Matches key as a substring of the name or the phone number, joined by OR. For example, key
     * "138" becomes LIKE "%138%" on both columns.
     */
    private List<CallRecordBean> queryAllData(String key) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "callrecord", null);
        DaoMaster master = new DaoMaster(helper.getWritableDatabase());
        DaoSession session = master.newSession();
        CallRecordBeanDao dao = session.getCallRecordBeanDao();
        QueryBuilder builder = dao.queryBuilder();
        List<CallRecordBean> list = builder.whereOr(CallRecordBeanDao.Properties.Name.like("%" + key + "%"), CallRecordBeanDao.Properties.Phonenumber.like("%" + key + "%")).limit(100).list();
        helper.close();
        return list;
    }

    /**
     * Writes all rows in one transaction with insertInTx; initData calls it right after deleteAll.
     */
    private void insertData(List<CallRecordBean> list) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "callrecord", null);
        DaoMaster master = new DaoMaster(helper.getWritableDatabase());
        DaoSession session = master.newSession();
        CallRecordBeanDao dao = session.getCallRecordBeanDao();
        dao.insertInTx(list);
        helper.close();
    }

    /**
     * Empties the table so page 1 can be stored again.
     */
    private void deleteAll() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "callrecord", null);
        DaoMaster master = new DaoMaster(helper.getWritableDatabase());
        DaoSession session = master.newSession();
        CallRecordBeanDao dao = session.getCallRecordBeanDao();
        dao.deleteAll();
        helper.close();
    }

    /**
     * Sends the filter view to CustomerFilterActivity and the floating button to an empty dial
     * pad.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filter) {
            startFilterActivity();
        } else if (id == R.id.floctbutton) {
            showDialpad();
        }
    }

    private void startFilterActivity() {
        Intent intent = new Intent(getActivity(), CustomerFilterActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Opens a dial pad with no starting text. As its digits change, the list is filtered to cached
     * numbers that contain them.
     */
    private void showDialpad() {
        mPopWindow = new DialpadPopWindow(getActivity(), "");
        mPopWindow.setmOnInputChangeListener(new DialpadPopWindow.OnInputChangeListener() {
            @Override
            public void onInputChange(CharSequence text) {
                List datas = null;
                if (TextUtils.isEmpty(text)) {
                    datas = queryAllData();
                } else {
                    // Spaces are stripped first, and only phone numbers are searched. For example,
                    // "138 0013" looks for "1380013".
                    text = text.toString().replaceAll(" ", "");
                    datas = queryAllData(CallRecordBeanDao.Properties.Phonenumber.like("%" + text + "%"));
                }
                // The list is replaced on every change; empty input restores the first 100 cached
                // rows.
                if (datas != null)
                    mAdapter.refresh(datas);
            }
        });
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Brings back the floating button, which was hidden while the popup was open.
                mFloatButton.setVisibility(View.VISIBLE);
            }
        });
        // The floating button's screen y sets the vertical offset of the popup, which is anchored
        // at bottom-left.
        int[] location = new int[2];
        mFloatButton.getLocationOnScreen(location);
        mPopWindow.showAtLocation(mFloatButton, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Hidden while the dial pad is open; the dismiss listener restores it.
        mFloatButton.setVisibility(View.GONE);
    }

    /**
     * Same as showDialpad() except the pad starts with number, from MainActivity or a broadcast.
     * Each call builds a new popup and replaces mPopWindow.
     */
    private void showDialpad(String number) {
        mPopWindow = new DialpadPopWindow(getActivity(), number);
        mPopWindow.setmOnInputChangeListener(new DialpadPopWindow.OnInputChangeListener() {
            @Override
            public void onInputChange(CharSequence text) {
                List datas = null;
                if (TextUtils.isEmpty(text)) {
                    datas = queryAllData();
                } else {
                    text = text.toString().replaceAll(" ", "");
                    datas = queryAllData(CallRecordBeanDao.Properties.Phonenumber.like("%" + text + "%"));
                }
                if (datas != null)
                    mAdapter.refresh(datas);
            }
        });
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFloatButton.setVisibility(View.VISIBLE);
            }
        });
        int[] location = new int[2];
        mFloatButton.getLocationOnScreen(location);
        mPopWindow.showAtLocation(mFloatButton, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        mFloatButton.setVisibility(View.GONE);
    }

    /**
     * Each dialog button maps to a filter on the cached rows: all rows, a Calltype of "1" to "4",
     * or an empty name. An unknown id leaves the list unchanged but still closes the dialog.
     */
    private View.OnClickListener mDialogOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List list = null;
            int id = v.getId();
            if (id == R.id.call_all) {
                list = queryAllData();
            } else if (id == R.id.call_in) {
                list = queryAllData(CallRecordBeanDao.Properties.Calltype.eq("1"));
            } else if (id == R.id.call_out) {
                list = queryAllData(CallRecordBeanDao.Properties.Calltype.eq("2"));
            } else if (id == R.id.call_noname) {
                // Only rows whose name equals "" match; by SQL rules a null name does not.
                list = queryAllData(CallRecordBeanDao.Properties.Name.eq(""));
            } else if (id == R.id.call_inx) {
                list = queryAllData(CallRecordBeanDao.Properties.Calltype.eq("3"));
            } else if (id == R.id.call_outx) {
                list = queryAllData(CallRecordBeanDao.Properties.Calltype.eq("4"));
            }
            if (list != null)
                mAdapter.refresh(list);
            // filterDialog must already have been set by showFilterDialog before any of these
            // buttons is pressed.
            filterDialog.dismiss();
        }
    };

    /**
     * Builds a new dialog each time from cr_dialog_filter and wires all six buttons to
     * mDialogOnclickListener. The dialog is stored in filterDialog so the listener can close it.
     */
    private void showFilterDialog() {
        filterDialog = new AlertDialog.Builder(getActivity()).create();
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.cr_dialog_filter, null, false);
        layout.findViewById(R.id.call_all).setOnClickListener(mDialogOnclickListener);
        layout.findViewById(R.id.call_in).setOnClickListener(mDialogOnclickListener);
        layout.findViewById(R.id.call_inx).setOnClickListener(mDialogOnclickListener);
        layout.findViewById(R.id.call_noname).setOnClickListener(mDialogOnclickListener);
        layout.findViewById(R.id.call_out).setOnClickListener(mDialogOnclickListener);
        layout.findViewById(R.id.call_outx).setOnClickListener(mDialogOnclickListener);
        filterDialog.setView(layout, 0, 0, 0, 0);
        filterDialog.show();
    }


    /**
     * Server keyword search, used when the local cache has no match. Offline it does nothing, so
     * the list stays empty.
     */
    private void quickSearch(String keyword) {
        if (!NetUtils.checkNet(context)) {
            return;
        }
        // A loading dialog covers the request; onFinish dismisses it.
        final Dialog dialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载...");
        dialog.show();
        // Same endpoint as initData, but it sends "keyword" instead of "start".
        OkGo.<String>post(WebConfig.getWebHost(getActivity()) + CommonApi.get().common_search)
                .params("serialnumber", DeviceUtil.getNumber(context))
                .params("k", "call")
                .params("keyword", keyword)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }
                        Log.e("kcdebug", "记录:" + body);
                        try {
                            CallRecordListBean bean = new Gson().fromJson(body, CallRecordListBean.class);
                            // Only a non-empty result replaces the list, and the reply is not
                            // written to the cache.
                            if (bean != null && bean.getData() != null && bean.getData().size() != 0) {
                                mAdapter.refresh(bean.getData());
                            }
                        } catch (Exception e) {
                            ToastUtil.toastError(context, e, "获取通话记录出错");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(context, response, "快速搜索通话记录接口出错");
                    }
                });
    }

    /**
     * Reloads the appointment list. It is called when the view is first built, on the appointment
     * broadcast and on the EventBus "delete" message. Offline it returns and leaves the badge as
     * it was.
     */
    public void getAppoiment() {
        if (!NetUtils.checkNet(context)) {
            return;
        }

        // Unlike the record queries, it sends only "k"="list", with no serial number or tag.
        OkGo.<String>post(WebConfig.getWebHost(getActivity()) + CommonApi.get().common_bespeak)
                .params("k", "list")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("kcdebug", "预约数据:" + response.body());
                        try {
                            // Stores the response, raises alerts for it, then redraws the badge
                            // from the cache. A failure in any step is shown as a toast.
                            AppointmentUtils.saveAppo(response.body());
                            AlertUtils.alert(context);
                            initMagicRedDotView();
                        } catch (Exception e) {
                            ToastUtil.toastError(context, e, "获取预约列表出错");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(context, response, "获取预约列表接口出错");
                    }
                });
    }

    /**
     * Shows qqdot_5 with the number of entries in the appointment JSON cached under "myFlag". It
     * hides the badge when that cache is empty, has no data list, or the list is empty.
     */
    private void initMagicRedDotView() {
        //拿缓存
        String myFlag = (String) SPUtils.get("myFlag", "");
        if (TextUtils.isEmpty(myFlag)) {
            qqdot_5.setVisibility(View.GONE);
            return;
        }
        // Parse errors are not caught here and reach the caller; from getAppoiment they end in its
        // error toast.
        AppointmentBean bean = new Gson().fromJson(myFlag, AppointmentBean.class);
        List<AppointmentBean.DataBean> list = bean.getData();
        if (list == null) {
            qqdot_5.setVisibility(View.GONE);
            return;
        }
        int count = 0;
        // Counts the entries one by one, so count equals the list size. For example, three entries
        // show "3".
        for (AppointmentBean.DataBean db : list) {
            count++;
        }
        Log.e("kcdebug", "yuyue time = " + count);
        if (count > 0) {
            qqdot_5.setVisibility(View.VISIBLE);
            qqdot_5.setText(count + "");
        } else {
            qqdot_5.setVisibility(View.GONE);
        }
        // Also updates the badge of the dial pad popup, once one has been built.
        if (mPopWindow != null)
            mPopWindow.updateRedDot();

    }
}
