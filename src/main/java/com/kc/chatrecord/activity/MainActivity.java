/*
 * Runs the screen of a face-to-face visit recorder. The screen shows one selected customer, lets
 * the user start and stop a server-tracked recording session, and offers grouped action menus.
 * Customer data arrives through a saved JSON snapshot in SPUtils or a server lookup after a picker
 * activity returns, and fills mCurrentUserinfo and currentNumber, which most actions read. A visit
 * starts only after the server accepts a start request, and it ends only after the server accepts
 * a stop request. RecordHelper does the recording itself and reports back through a listener. A
 * PhoneListener pauses recording during phone calls and resumes it afterwards, keyed by the serial
 * number kept in SPUtils.
 */
package com.kc.chatrecord.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kc.chatrecord.R;
import com.kc.call01.adapter.TelPhoneAdapter;
import com.kc.contact.enity.ContactBean;
import com.kc.contact.enity.DataBean;
import com.kc.chatrecord.entity.UserInfo;
import com.kc.chatrecord.entity.UserInfoListBean;
import com.kc.chatrecord.popwindow.PopRecord;
import com.kc.chatrecord.util.DateUtils;
import com.kc.chatrecord.util.RecordHelper;
import com.kc.chatrecord.util.RecordTimeHelper;
import com.kc.chatrecord.util.Utils;
import com.kc.common.base.BaseActivity;
import com.kc.common.entry.MenuBean;
import com.kc.common.entry.MenuListBean;
import com.kc.common.net.ChatRecordApi;
import com.kc.common.net.CommonApi;
import com.kc.common.net.RequestHelper;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.DeviceUtil;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.LogUtils;
import com.kc.common.util.NetUtils;
import com.kc.common.util.SPUtils;
import com.kc.common.util.StringUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.kc.common.widget.MenuDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state ties the methods together: mCurrentUserinfo is null until a customer is restored or
 * fetched, and currentNumber is the chosen entry of its comma-separated phone list. recordHelper
 * stays null unless both runtime permissions were granted, and most recording actions test for
 * that.
 */
@Route(path = "/chatrecord/activity/main")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Group labels for the five menu buttons, in the index order onClick uses (0 for mCustomView
     * through 4 for mSignView). Each label must equal a case in getGroupMenu's switch, and it is
     * also sent to the server as the "group" parameter.
     */
    public final String[] menuText = {"客户", "历史", "联系", "产品", "签约"};


    /**
     * Locally built menu entries for each group. getGroupMenu puts them ahead of whatever the
     * server returns, and showMenuDialog dispatches on their text, not their value.
     */
    public List<MenuBean> customMenuList = new ArrayList<>();
    public List<MenuBean> chatMenuList = new ArrayList<>();
    public List<MenuBean> contactMenuList = new ArrayList<>();
    public List<MenuBean> productMenuList = new ArrayList<>();
    public List<MenuBean> signMenuList = new ArrayList<>();

    private TextView mCustomView;
    private View mChatView;
    private View mContactView;
    private View mProductView;
    private View mSignView;

    private ImageView mIv_avatar;
    private TextView mTx_number;
    private TextView mTx_number_info;
    private TextView mTx_name;
    private TextView mTx_sex;
    private TextView mTx_user_type;
    private TextView mTx_company;
    private TextView mTx_content;
    private TextView mTvTips;
    private TextView mPhoneNumberCount;
    private TextView mTvTime;
    private ImageView mVipIcon;

    /**
     * Phone number that calls, SMS, appointments and recording use. getCurrentPhoneNumber sets it
     * as a side effect, and the phone picker dialog can change it.
     */
    private String currentNumber;
    private UserInfo mCurrentUserinfo;

    private TelephonyManager tm;
    private PhoneListener listener;
    private RecordHelper recordHelper;

    private RecordHelper.OnRecordStateChangeLisener mOnRecordChangeListener;

    private TextView mEmptyTitle;

    private float mCurY;
    private float mDownY;
    private PopRecord mPopRecord;

    /**
     * Set once per gesture, so a single long downward drag opens the popup only once.
     */
    private boolean isScroll = false;

    /**
     * Detects a downward drag on the content area. For example, a press at y=100 followed by a
     * move to y=450 gives 350 > 300, so the popup opens and isScroll blocks it from opening again
     * until the next ACTION_DOWN.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //下滑超过300像素时弹出面访窗口
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isScroll = false;
                    mCurY = event.getY();
                    mDownY = mCurY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurY = event.getY();
                    if (mCurY - mDownY > 300 && !isScroll) {
                        showPopWindow();
                        isScroll = true;
                    }
                    break;
            }
            // Returns true for every event so the view keeps getting the MOVE events of the
            // gesture. Without this, the drag distance could not be tracked.
            return true;
        }
    };



    /**
     * Routes the popup's buttons to the activity: help to help(), flag to important(), and start
     * and stop to the same methods the menus use.
     */
    private PopRecord.RecordOpreListener mRecordOpreListener = new PopRecord.RecordOpreListener() {
        @Override
        public void help() {
            // Qualified with MainActivity.this because an unqualified help() here would call this
            // anonymous class's own help() and recurse forever.
            MainActivity.this.help();
        }

        @Override
        public void flag() {
            important();
        }

        @Override
        public void startChatRecord() {
            startRecord();
        }

        @Override
        public void stopChatRecord() {
            endRecord();
        }
    };
    /**
     * Set true when a phone call stops an active recording, so the return to idle knows to resume.
     * It is cleared after the resume.
     */
    private boolean isCallPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtil.setTaskIcon(this, "面访助手", R.drawable.chatrecord);
        setContentView(R.layout.cr_act_main);


        initView();
        addHistoryData();
        // The views and any saved customer load before the permission answer. initData, which
        // creates recordHelper and attaches the click listeners, runs only if RxPermissions
        // reports both permissions granted. If either is denied, the menu buttons get no click
        // listeners.
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGranted) throws Exception {
                        if (isGranted) {
                            initData();
                        } else {
                            ToastUtil.showToastWarn(MainActivity.this, "您没有授权该权限，请在设置中打开授权");
                        }
                    }
                });
    }

    /**
     * Restores the customer saved by startRecord under "userinfo", so an interrupted visit comes
     * back after relaunch. An empty value shows the empty view and hides the info block and the
     * two marker buttons.
     */
    private void addHistoryData() {
        String json = (String) SPUtils.get("userinfo", "");
        if (!TextUtils.isEmpty(json)) {
            mCurrentUserinfo = new Gson().fromJson(json, UserInfo.class);
            initUserInfo();
        } else {
            findViewById(R.id.fl_like).setVisibility(View.GONE);
            findViewById(R.id.fl_statu).setVisibility(View.GONE);
            findViewById(R.id.b_emptyView).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_info).setVisibility(View.GONE);
        }
    }

    private void initUserInfo() {
        findViewById(R.id.b_emptyView).setVisibility(View.GONE);
        findViewById(R.id.ly_info).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_like).setVisibility(View.GONE);
        findViewById(R.id.fl_statu).setVisibility(View.GONE);
        // The stored phone field can hold several comma-separated numbers. For example, two
        // numbers give the count label "(2)", which showSelectPhoneDialog uses as its tap target.
        // A single number leaves the label empty.
        String[] phones = mCurrentUserinfo.getPhonenumber().split(",");
        if(phones.length>1){
            mPhoneNumberCount.setText("(" + phones.length + ")");
        }else{
            mPhoneNumberCount.setText("");
        }
        // WebConfig.getNumberHide is parsed as an integer, and the value 1 tells formatPhoneNumber
        // to mask the number. The number shown is always the first one in the list.
        mTx_number.setText(Utils.formatPhoneNumber(Integer.valueOf(WebConfig.getNumberHide(this)) == 1, getCurrentPhoneNumber(0)) + "");
        mTx_number_info.setText(Utils.textIsEmpty(mCurrentUserinfo.getMobilearea()));
        mTx_name.setText(Utils.textIsEmpty(mCurrentUserinfo.getName()));
        mTx_sex.setText(Utils.textIsEmpty(mCurrentUserinfo.getSex()));
        mTx_user_type.setText(Utils.textIsEmpty(mCurrentUserinfo.getType()));
        mTx_company.setText(Utils.textIsEmpty(mCurrentUserinfo.getOrganization()));
        String content = "";
        // Builds the contact summary from two optional parts, joined with a comma only when both
        // exist. Link user, formatted last time and contact type form the first part, and the
        // times count forms the second. With only the times set to "3", the text is just the
        // "共联系3次" part.
        if (!TextUtils.isEmpty(mCurrentUserinfo.getLasttime())) {
            content = Utils.textIsEmpty(mCurrentUserinfo.getLink_user()) + "在" + DateUtils.convertTimeToFormat2(DateUtils.stringToDate(mCurrentUserinfo.getLasttime())) + "最后" + mCurrentUserinfo.getContactType() + "联系";
        }
        if (!TextUtils.isEmpty(mCurrentUserinfo.getTimes())) {
            if (!TextUtils.isEmpty(content)) {
                content += "，";
            }
            content += "共联系" + mCurrentUserinfo.getTimes() + "次";
        }
        mTx_content.setText(content);
        // Data type 1 shows the VIP icon, and 0 or 2 hide it. Any other value leaves the icon in
        // its previous state.
        if (mCurrentUserinfo.getData_type() == 1) {
            mVipIcon.setVisibility(View.VISIBLE);
        } else if (mCurrentUserinfo.getData_type() == 0) {
            mVipIcon.setVisibility(View.GONE);
        } else if (mCurrentUserinfo.getData_type() == 2) {
            mVipIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mCurrentUserinfo.getCusface())) {
            Glide.with(this).load(mCurrentUserinfo.getCusface()).into(mIv_avatar);
        }
        mTvTips.setVisibility(View.VISIBLE);
        mTvTips.setText("向下滑可开始面访自动记录");
        mTvTips.setTextColor(getResources().getColor(R.color.RED));
        boolean isHide = false;
        if(Integer.valueOf(WebConfig.getNumberHide(this)) == 1){
            isHide = true;
        }else{
            isHide = false;
        }
        // Passes the popup the same masked first number and name shown on screen.
        mPopRecord.setInfo(Utils.formatPhoneNumber(isHide, getCurrentPhoneNumber(0)) + "", Utils.textIsEmpty(mCurrentUserinfo.getName()));
    }

    /**
     * Splits the phone list and returns the entry at index, storing it in currentNumber as well.
     * It returns "" without touching currentNumber when no customer is loaded.
     */
    private String getCurrentPhoneNumber(int index) {
        if(mCurrentUserinfo==null){
            return "";
        }
        currentNumber = mCurrentUserinfo.getPhonenumber().split(",")[index];
        return currentNumber;
    }

    private void initView() {
        mIv_avatar = findViewById(R.id.iv_avatar);
        mTx_number = findViewById(R.id.tx_number);
        mTx_number_info = findViewById(R.id.tx_number_info);
        mTx_name = findViewById(R.id.tx_name);
        mTx_sex = findViewById(R.id.tx_sex);
        mTx_user_type = findViewById(R.id.tx_user_type);
        mTx_company = findViewById(R.id.tx_company);
        mTx_content = findViewById(R.id.tx_content);
        mTvTips = findViewById(R.id.tv_tips);
        mPhoneNumberCount = findViewById(R.id.tx_number_count);
        mVipIcon = findViewById(R.id.icon_vip);

        mCustomView = findViewById(R.id.tv_left);
        mChatView = findViewById(R.id.tv_refresh);
        mEmptyTitle = (TextView) findViewById(R.id.b_tx_error);
        mContactView = findViewById(R.id.fl_info);
        mProductView = findViewById(R.id.fl_note);
        mSignView = findViewById(R.id.fl_appoiment);
        mTvTime = findViewById(R.id.tv_time);

        mCustomView.setText(WebConfig.getCustom(this));
        mEmptyTitle.setText("请添加或选择待面访的对象");
        // The drag listener sits on the content area and is attached here rather than in
        // initListener, so the popup can open even when permissions were denied. startRecord then
        // reports the missing permission.
        findViewById(R.id.fl_content).setOnTouchListener(mOnTouchListener);

        mPopRecord = new PopRecord(this, "", mRecordOpreListener, 0);


    }

    private void showPopWindow() {
        mPopRecord.showAtLocation(mChatView, Gravity.TOP, 0, 0);
    }

    /**
     * initListener must run before the RecordHelper constructor, because it is the step that
     * creates mOnRecordChangeListener. Reversing the two would hand RecordHelper a null listener.
     */
    private void initData() {
        initListener();
        recordHelper = new RecordHelper(this, mOnRecordChangeListener);
        // Passes the restored number and the stored serial so RecordHelper can continue a visit
        // left open in an earlier session.
        recordHelper.continueRecord(currentNumber, (String) SPUtils.get("serialnumber", ""));
        addCustomLocalMenu();
        addContactLocalMenu();
    }

    private void initListener() {
        mPhoneNumberCount.setOnClickListener(this);
        mCustomView.setOnClickListener(this);
        mChatView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
        mProductView.setOnClickListener(this);
        mSignView.setOnClickListener(this);
        findViewById(R.id.fl_statu).setOnClickListener(this);
        findViewById(R.id.fl_like).setOnClickListener(this);
        // Receives RecordHelper's callbacks: a status text for both the screen and the popup, a
        // finished file to upload, and start or continue notices that update the tip and the popup
        // state.
        mOnRecordChangeListener = new RecordHelper.OnRecordStateChangeLisener() {
            @Override
            public void onStatusChange(String text) {
                mTvTime.setText(text);
                mPopRecord.setTime(text);
            }

            @Override
            public void onUploadFile(final File upFile, String startTime, long duration, int important, int help) {
                // Uploads one finished recording with its start time, duration, the important and
                // help flags, and the current visit's serial. The local file is deleted only in
                // the success callback, so a failed upload leaves it on disk.
                LogUtils.e("开始上传文件:" + upFile.getName());
                Map<String, String> params = new HashMap<>();
                params.put("k", "upload");
                params.put("filename", upFile.getName());
                params.put("filetime", startTime);
                params.put("filesecs", duration + "");
                params.put("file_important", important + "");
                params.put("file_help", help + "");
                params.put("talk_serialnumber", (String) SPUtils.get("serialnumber", ""));
                RequestHelper.postFile(
                        MainActivity.this,
                        WebConfig.getWebHost(MainActivity.this) + ChatRecordApi.get().talk_api,
                        false,
                        params,
                        upFile,
                        new RequestHelper.OnResponseListener() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                LogUtils.e("录音文件上传成功" + upFile.getName());
                                upFile.delete();
                            }
                        });
            }

            @Override
            public void onStartRecord() {
                mTvTips.setVisibility(View.VISIBLE);
                mTvTips.setText("向下滑动即可停止面访或需求帮助");
                mTvTips.setTextColor(Color.parseColor("#cccccc"));
            }

            @Override
            public void contiueRecord() {
                mPopRecord.changeStatus(1);
            }
        };

        //创建一个电话状态监听器对象
        tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // The PhoneListener is created once and reused if initListener runs again. onDestroy
        // unregisters it with LISTEN_NONE.
        if (listener == null) {
            listener = new PhoneListener(this);
        }
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    /**
     * Builds the contact group's local entries once, from initData. The WeChat entry's label is
     * fixed from the customer known at that moment: "微信聊天" when a wechat number exists, otherwise
     * "添加微信". Choosing another customer later does not relabel it.
     */
    private void addContactLocalMenu() {
        MenuBean customMenu = new MenuBean();
        customMenu.setMenu_text("添加预约");
        customMenu.setMenu_cmdtype("url");
        customMenu.setMenu_value("");
        contactMenuList.add(customMenu);
        MenuBean addWx = new MenuBean();
        if (mCurrentUserinfo == null) {
            addWx.setMenu_text("添加微信");
        } else {
            addWx.setMenu_text(TextUtils.isEmpty(mCurrentUserinfo.getWechat_number()) ? "添加微信" : "微信聊天");
        }
        addWx.setMenu_cmdtype("url");
        addWx.setMenu_value("");
        contactMenuList.add(addWx);
        MenuBean call = new MenuBean();
        call.setMenu_text("打电话");
        call.setMenu_cmdtype("url");
        call.setMenu_value("");
        contactMenuList.add(call);

        MenuBean sendSms = new MenuBean();
        sendSms.setMenu_text("发短信");
        sendSms.setMenu_cmdtype("url");
        sendSms.setMenu_value("");
        contactMenuList.add(sendSms);

    }

    /**
     * The history group has no local entries, so clearing the list leaves only what the server
     * returns.
     */
    private void addChatLocalMenu() {
        chatMenuList.clear();
    }

    /**
     * The only local customer-group entry. Its text includes WebConfig.getCustom, and
     * showMenuDialog compares against that same text to route to selectCustom.
     */
    private void addCustomLocalMenu() {
        MenuBean customMenu = new MenuBean();
        customMenu.setMenu_text("选择" + WebConfig.getCustom(this));
        customMenu.setMenu_cmdtype("url");
        customMenu.setMenu_value("");
        customMenuList.add(customMenu);
    }


    /**
     * 显示菜单dialog
     *
     * @param strings
     */
    private void showMenuDialog(List<String> strings, final List<MenuBean> beans) {
        // Dispatches on the chosen entry's text, not its value. The custom-label entries come
        // first, then the fixed local actions, and anything else is treated as a server URL. Any
        // exception thrown while handling a choice is shown as a red toast instead of escaping the
        // click handler.
        new MenuDialog(this, "请选择要执行的操作", strings, new MenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    MenuBean menu = beans.get(position);
                    String menuText = menu.getMenu_text();
                    // These texts are built from the current WebConfig.getCustom value, so they
                    // match only if the label has not changed since the menu was built.
                    if (menuText.equals("选择" + WebConfig.getCustom(MainActivity.this))) {
                        selectCustom();
                    } else if (menuText.equals("添加" + WebConfig.getCustom(MainActivity.this))) {
                        addCustom();
                    } else {
                        switch (menuText) {
                            case "开始面访":
                                startRecord();
                                break;
                            case "结束面访":
                                endRecord();
                                break;
                            case "添加预约":
                                addAppoiment();
                                break;
                            case "添加微信":
                                if (mCurrentUserinfo == null) {
                                    ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
                                    return;
                                }
                                // Passes currentNumber, the selected phone number, not the stored
                                // wechat number that the chat case uses.
                                addWx(currentNumber);
                                break;
                            case "微信聊天":
                            case "聊天":
                                if (mCurrentUserinfo == null) {
                                    ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
                                    return;
                                }
                                chatWx(mCurrentUserinfo.getWechat_number());
                                break;
                            case "打电话":
                                if (mCurrentUserinfo == null) {
                                    ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
                                    return;
                                }
                                callPhone(currentNumber);
                                break;
                            case "发短信":
                                if (mCurrentUserinfo == null) {
                                    ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
                                    return;
                                }
                                sendSms();
                                break;
                            default:
                                // Values holding "{{" placeholders need a customer, and
                                // StringUtils.replaceUrlKey fills them from the current number,
                                // the customer id and the hide setting. Values without
                                // placeholders open as they are, even with no customer.
                                if (menu.getMenu_value().contains("{{")) {
                                    if (mCurrentUserinfo == null) {
                                        ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
                                        return;
                                    }
                                    ActivityHelper.startWebApp("chat", StringUtils.replaceUrlKey(MainActivity.this, currentNumber, "1", mCurrentUserinfo.getId() + "", WebConfig.getNumberHide(MainActivity.this), menu.getMenu_value()));
                                } else {
                                    ActivityHelper.startWebApp("chat", menu.getMenu_value());
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showToastRED(MainActivity.this, "出错了:" + e.getMessage());
                }
            }
        }).show();
    }

    /**
     * Request code 20. onActivityResult does not check the request code, so any OK result takes
     * the same lookup path.
     */
    private void addCustom() {
        Intent intent = new Intent(this, AddCustomActivity.class);
        startActivityForResult(intent, 20);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back does not finish this activity and goes to
        // ActivityHelper.startHome instead.
        ActivityHelper.startHome();
    }

    /**
     * Returns silently on an empty number. It opens the launcher activity of package
     * com.tencent.mm in a new task, then broadcasts the number with type 1 on the
     * "com.clouddesk.access" action. A missing target app raises ActivityNotFoundException, which
     * is caught and shown as a toast.
     */
    private void addWx(String wxNumber) {
        if (TextUtils.isEmpty(wxNumber)) {
            return;
        }

        try {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setComponent(cn);
            startActivity(launchIntent);

            Intent intent = new Intent();
            intent.setAction("com.clouddesk.access");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("number", wxNumber);
            intent.putExtra("type", 1);
            sendBroadcast(intent);
            Log.e("wechat", "wx number is= " + wxNumber);
        } catch (Exception e) {
            ToastUtil.showToastRED(this, "出错了" + e.getMessage());
        }

    }

    /**
     * Same launch-then-broadcast sequence as addWx but without the type extra. It carries its own
     * customer check because it receives the wechat number directly.
     */
    private void chatWx(String wxNumber) {
        if (mCurrentUserinfo == null) {
            ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
            return;
        }
        try {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setComponent(cn);
            startActivity(launchIntent);

            Intent intent = new Intent();
            intent.setAction("com.clouddesk.access");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("number", wxNumber);
            sendBroadcast(intent);
        } catch (Exception e) {
            ToastUtil.showToastRED(this, "出错了" + e.getMessage());
        }
    }

    private void callPhone(String number) {
        if (mCurrentUserinfo == null) {
            ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
            return;
        }
        if (TextUtils.isEmpty(number)) {
            return;
        }
        GetAppInfo.callPhone(number, this);
    }


    /**
     * Expects mCurrentUserinfo to be non-null, which its only caller in showMenuDialog checks
     * first. It wraps the name and current number in a one-entry DataBean and hands its JSON to
     * the SMS screen.
     */
    private void sendSms() {
        List<ContactBean> list = new ArrayList<>();
        ContactBean bean = new ContactBean();
        bean.setName(Utils.textIsEmpty(mCurrentUserinfo.getName()));
        bean.setPhone(Utils.textIsEmpty(currentNumber));
        list.add(bean);
        DataBean dataBean = new DataBean();
        dataBean.setList(list);
        ActivityHelper.startSms(new Gson().toJson(dataBean));
    }

    private void addAppoiment() {
        if (mCurrentUserinfo == null) {
            ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
            return;
        }
        ActivityHelper.addAppoiment(this, mCurrentUserinfo.getId() + "", "0", currentNumber);

    }

    /**
     * Asks for confirmation, then sends "stop" with the stored serial. Local state is reset only
     * after the server reports success. On failure the visit stays open locally and the recording
     * keeps running.
     */
    private void endRecord() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("确定结束本次面访吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<>();
                        params.put("k", "stop");
                        params.put("talk_serialnumber", (String) SPUtils.get("serialnumber", ""));
                        RequestHelper.post(
                                MainActivity.this,
                                WebConfig.getWebHost(MainActivity.this) + ChatRecordApi.get().talk_api,
                                true,
                                params,
                                new RequestHelper.OnResponseListener() {
                                    @Override
                                    public void onSuccess(String result) throws JSONException {
                                        // Clearing "userinfo" means the next launch shows the
                                        // empty view. mCurrentUserinfo stays loaded for the rest
                                        // of this session.
                                        SPUtils.put("record_id", 1);
                                        SPUtils.put("userinfo", "");
                                        SPUtils.put("is_start_record", false);
                                        recordHelper.cancelRecordService();
                                        mPopRecord.changeStatus(0);
                                        ToastUtil.showToastGREEN(MainActivity.this, "本次面访成功结束");
                                        mPopRecord.dismiss();
                                        mTvTips.setVisibility(View.VISIBLE);
                                        mTvTips.setText("向下滑可开始面访自动记录");
                                        mTvTips.setTextColor(getResources().getColor(R.color.RED));
                                    }
                                }
                        );
                    }
                })
                .setNegativeButton("取消", null).show();
        // The button colors are set after show(), because an AlertDialog creates its buttons only
        // when it is shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_nagvtion));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Starts a visit: a new serial is made from the current number and written to SPUtils before
     * the server call. The server "start" request carries that serial and the customer id.
     */
    private void startRecord() {
        if (mCurrentUserinfo == null) {
            ToastUtil.showToastWarn(MainActivity.this, "请先选择" + WebConfig.getCustom(MainActivity.this));
            return;
        }
        // recordHelper is built only once both permissions are granted.
        if (recordHelper == null) {
            ToastUtil.showToastWarn(MainActivity.this, "您没有授权该权限，请在设置中打开授权");
            return;
        }
        final String sNum = Utils.genNumber(currentNumber);
        SPUtils.put("serialnumber", sNum);
        Map<String, String> params = new HashMap<>();
        params.put("k", "start");
        params.put("customer_id", mCurrentUserinfo.getId() + "");
        params.put("talk_serialnumber", sNum);
        RequestHelper.post(
                this,
                WebConfig.getWebHost(this) + ChatRecordApi.get().talk_api,
                true,
                params,
                new RequestHelper.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        // Only after the server accepts, the customer is saved for restore on
                        // relaunch and the record service starts under the same serial that the
                        // PhoneListener later resumes with.
                        SPUtils.put("userinfo", new Gson().toJson(mCurrentUserinfo));
                        recordHelper.startRecordService(currentNumber, sNum);
                        mPopRecord.changeStatus(1);
                        mPopRecord.dismiss();
                    }
                }
        );

    }

    /**
     * Blocked while SPUtils says a visit is running, so the customer cannot change mid-visit. The
     * picker starts with request code 19 and an empty filter.
     */
    private void selectCustom() {
        boolean isStart = (boolean) SPUtils.get("is_start_record", false);
        if (!isStart) {
            Intent intent = new Intent(this, FilterResultActivity.class);
            intent.putExtra("filter_str","");
            startActivityForResult(intent,19);
        } else {
            ToastUtil.showToastWarn(MainActivity.this, "请先结束面访再选择" + WebConfig.getCustom(MainActivity.this));
        }
    }

    /**
     * Builds the menu for one group: the group's local entries first, then the server's entries
     * for the same group. A label that matches no case sends no "group" parameter and adds no
     * local entries.
     */
    private void getGroupMenu(final String group) {
        Map<String, String> params = new HashMap<>();
        final List<MenuBean> final_list = new ArrayList<>();
        params.put("from", "talk");

        switch (group) {
            case "客户":
                params.put("group", "客户");
                final_list.addAll(customMenuList);
                break;
            case "历史":
                params.put("group", "历史");
                addChatLocalMenu();
                final_list.addAll(chatMenuList);
                break;
            case "联系":
                params.put("group", "联系");
                final_list.addAll(contactMenuList);
                break;
            case "产品":
                params.put("group", "产品");
                final_list.addAll(productMenuList);
                break;
            case "签约":
                params.put("group", "签约");
                final_list.addAll(signMenuList);
                break;
        }
        // The dialog opens only inside the success callback, so a failed menu request shows
        // nothing.
        RequestHelper.post(
                this,
                WebConfig.getWebHost(this) + ChatRecordApi.get().talk_api_get_menu,
                true,
                params,
                new RequestHelper.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        MenuListBean listBean = new Gson().fromJson(result, MenuListBean.class);
                        if (listBean.getData() != null && listBean.getData().size() > 0) {
                            final_list.addAll(listBean.getData());
                        }
                        // An empty combined list opens no dialog at all.
                        if (final_list.size() == 0) {
                        } else {
                            List<String> strings = new ArrayList<>();
                            for (int i = 0; i < final_list.size(); i++) {
                                String menuText = final_list.get(i).getMenu_text();
                                // Replaces the word "客户" with the configured label. Since addAll
                                // copies references, setMenu_text also changes the beans held in
                                // the local lists, so the new text persists across later menu
                                // opens.
                                String replaceText = menuText.replace("客户", WebConfig.getCustom(MainActivity.this));
                                final_list.get(i).setMenu_text(replaceText);
                                strings.add(replaceText);
                            }
                            showMenuDialog(strings, final_list);
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        // Stops the record service and the call-state listener when the activity is destroyed.
        super.onDestroy();
        // Destroying the activity cancels the record service, so an active recording does not
        // outlive this screen.
        if (recordHelper != null) {
            recordHelper.cancelRecordService();
        }
        if (tm != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Compares against the stored view references first and falls back to view ids for the two
     * marker buttons, which are not kept in fields.
     */
    @Override
    public void onClick(View v) {
        if (v == mCustomView) {
            getGroupMenu(menuText[0]);
        } else if (v == mChatView) {
            getGroupMenu(menuText[1]);
        } else if (v == mContactView) {
            getGroupMenu(menuText[2]);
        } else if (v == mProductView) {
            getGroupMenu(menuText[3]);
        } else if (v == mSignView) {
            getGroupMenu(menuText[4]);
        } else if(v==mPhoneNumberCount){
            showSelectPhoneDialog();
        } else if (v.getId() == R.id.fl_statu) {
            help();
        } else if (v.getId() == R.id.fl_like) {
            important();
        }
    }

    /**
     * Marks the file currently being recorded, allowed only while RecordHelper reports recording
     * (there is none without the permissions).
     */
    private void important() {
        if (recordHelper == null || !recordHelper.isRecording()) {
            ToastUtil.showToastWarn(this, "开始面访后才能标记");
            return;
        }
        // Flags the current file as important with value 1 through RecordTimeHelper. onUploadFile
        // later receives this flag as its important argument.
        RecordTimeHelper.setImportant(this, recordHelper.getCurrentRecordFile(), 1);
        ToastUtil.showToastGREEN(this, "标记重要成功");
    }

    /**
     * Same guard as important(), and it uses the same warning text. It sets the help flag to 1 on
     * the current record file.
     */
    private void help() {
        if (recordHelper == null || !recordHelper.isRecording()) {
            ToastUtil.showToastWarn(this, "开始面访后才能标记");
            return;
        }
        RecordTimeHelper.setHelp(this, recordHelper.getCurrentRecordFile(), 1);
        ToastUtil.showToastGREEN(this, "请求帮助成功");
    }

    private void myCard() {
    }

    /**
     * Opens only when the customer has more than one number. Picking a row updates the displayed
     * number and currentNumber, which later calls, SMS, appointments and recordings use. The
     * popup's info is not refreshed here.
     */
    private void showSelectPhoneDialog() {
        if(mCurrentUserinfo == null){
           return;
        }
        final String[] phoneArr = mCurrentUserinfo.getPhonenumber().split(",");
        if(phoneArr.length<=1){
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View convertView = LayoutInflater.from(this).inflate(R.layout.cr_dialog_custom_phone, null, false);
        ListView listView = convertView.findViewById(R.id.listview);
        listView.setAdapter(new TelPhoneAdapter(Arrays.asList(phoneArr), this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String num = phoneArr[position];
                mTx_number.setText(Utils.formatPhoneNumber(Integer.valueOf(WebConfig.getNumberHide(MainActivity.this)) == 1, num) + "");
                currentNumber = num;
                dialog.dismiss();
            }
        });
        dialog.setView(convertView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Handles results from both pickers alike. The "data" extra is sent to the server as the
     * phonenumbers filter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String filterStr = data.getStringExtra("data");
            getUserInfo(filterStr);
        }
    }

    /**
     * Returns silently when NetUtils reports no network. Otherwise it shows a loading dialog, and
     * onFinish dismisses it after either success or error.
     */
    private void getUserInfo(String filterStr) {

        if (!NetUtils.checkNet(this)) {
            return;
        }
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        OkGo.<String>post(WebConfig.getWebHost(this) + CommonApi.get().common_api_get_userinfo)
                .params("phonenumbers", filterStr)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            JSONObject object = new JSONObject(body);
                            if (object.getBoolean("success")) {
                                UserInfoListBean infoListBean = new Gson().fromJson(body, UserInfoListBean.class);
                                // An empty result list keeps the previous customer. Otherwise only
                                // the first match is used.
                                if (infoListBean.getData() == null || infoListBean.getData().size() == 0) {
                                    return;
                                }
                                mCurrentUserinfo = infoListBean.getData().get(0);
                                initUserInfo();

                            } else {
                                ToastUtil.showToastRED(MainActivity.this, object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.toastError(MainActivity.this, e, "获取用户信息接口");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(MainActivity.this, response, "获取用户信息接口");
                        LogUtils.saveToSDCard("获取用户信息出错=" + (response.getException() != null ? response.getException().getMessage() : ""));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dialog.dismiss();
                    }
                });
    }


    /**
     * 电话监听器用于监听电话的状态变化
     */
    public final class PhoneListener extends PhoneStateListener {
        private Context context;

        public PhoneListener(Context context) {
            this.context = context;
        }

        /**
         * A ringing or answered call stops the record service if it is recording and sets
         * isCallPause. Returning to idle resumes under the visit's serial number (SP "serialnumber")
         * and clears the flag. Exceptions are logged and swallowed so they do not propagate out of
         * the callback.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                // A ringing call followed by an answered call can reach both non-idle cases. Each
                // case cancels only while isRecording() is true.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        //无状态
                        if (isCallPause) {
                            if (recordHelper != null) {
                                // Resumes with currentNumber as it is now, which the phone picker
                                // may have changed during the call, and with the serial of the
                                // open visit.
                                recordHelper.continueRecord(currentNumber, (String) SPUtils.get("serialnumber", ""));
                                isCallPause = false;
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        //接起电话
                        if (recordHelper != null && recordHelper.isRecording()) {
                            recordHelper.cancelRecordService();
                            isCallPause = true;
                        }

                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                        //响铃
                        if (recordHelper != null && recordHelper.isRecording()) {
                            recordHelper.cancelRecordService();
                            isCallPause = true;
                        }
                        break;

                }
            } catch (Exception e) {
                // The exception's cause is saved to the SD card log, and the stack trace goes to
                // standard error.
                LogUtils.saveToSDCard(e.getCause());
                LogUtils.e("");
                e.printStackTrace();
            }
        }
    }
}
