/*
 * Watches the phone's call state and, during each incoming or outgoing call, floats an overlay
 * window over other apps showing the number, the SIM in use and customer records from the server,
 * or from a local greenDAO cache when offline. PhoneListener drives the flow. Ringing and off-hook
 * events set the shared flags isRing, isCalling and isBlackList, open or resize the overlay, and
 * hang up numbers found in the local blacklist. The idle event runs endCallOprea, which closes the
 * window, sends a hang-up SMS and pulls newer blacklist rows. Overlay buttons act on the call only
 * by broadcasting key codes.
 */
package com.kc.clouddesk.service;

import android.app.AppOpsManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.greendaodemo.gen.BlackListBeanDao;
import com.greendaodemo.gen.DaoMaster;
import com.greendaodemo.gen.DaoSession;
import com.greendaodemo.gen.DataLocalDao;
import com.kc.clouddesk.R;
import com.kc.clouddesk.base.CdApplication;
import com.kc.clouddesk.bean.BlackListDataBean;
import com.kc.clouddesk.bean.HangUpSmsBean;
import com.kc.clouddesk.bean.HangUpSmsListBean;
import com.kc.chatrecord.entity.UserInfo;
import com.kc.chatrecord.entity.UserInfoListBean;
import com.kc.clouddesk.utils.BlackListHelper;
import com.kc.clouddesk.utils.CallLogUtils;
import com.kc.chatrecord.util.DateUtils;
import com.kc.clouddesk.utils.DeviceUtils;
import com.kc.common.util.LogUtils;
import com.kc.common.util.NetUtils;
import com.kc.clouddesk.utils.NumberUtils;
import com.kc.common.util.StringUtils;
import com.kc.clouddesk.utils.Utils;
import com.kc.common.entry.BlackListBean;
import com.kc.common.entry.CallLog;
import com.kc.common.entry.DataLocal;
import com.kc.common.net.CommonApi;
import com.kc.common.net.DeskApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.DeviceUtil;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.SPUtils;
import com.kc.common.util.SendMsgUtil;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CallListenerService extends Service {

    public static final String TAG = "tanping";

    /**
     * Values carried in the int extra "key" of the com.accessibility.key broadcast built by
     * sendKeyEventBrocast, so these numbers form a contract with whichever receiver handles that
     * action. 1 is sent by mianTi, 2 opens the way for keypad input in checkInputIsOpen and
     * jingyin, 3 to 14 map one-to-one to the overlay keypad views, and 15 is sent by jingyin.
     */
    public final static int KEY_CODE_AUDIO = 1;
    public final static int KEY_CODE_INPUT = 2;
    public final static int KEY_CODE_ONE = 3;
    public final static int KEY_CODE_TWO = 4;
    public final static int KEY_CODE_THREE = 5;
    public final static int KEY_CODE_FOUR = 6;
    public final static int KEY_CODE_FIVE = 7;
    public final static int KEY_CODE_SIX = 8;
    public final static int KEY_CODE_SEVEN = 9;
    public final static int KEY_CODE_EIGHT = 10;
    public final static int KEY_CODE_NINE = 11;
    public final static int KEY_CODE_ZERO = 12;
    public final static int KEY_CODE_STAR = 13;
    public final static int KEY_CODE_POUND = 14;
    public final static int KEY_CODE_QUICK = 15;
    /**
     * Sent by endCall right after the system hang-up request; it sits well outside the 1 to 15
     * range of keypad codes.
     */
    public final static int KEY_END_CALL = 500;
    // 小米6A的高
    public final static int REDMI_6A_OFFSET_HEIGHT = 230;

    /**
     * True from RINGING or OFFHOOK until endCallOprea clears it. mianTi, jingyin and the hang-up
     * part of endCall do nothing while it is false, and an idle event arriving with it false is
     * ignored by endCallOprea(true).
     */
    private boolean isCalling = false;
    /**
     * Mirrors whether the remote dial pad is showing, as reported by the com.kc.callin.input
     * broadcast. checkInputIsOpen and jingyin read it to decide whether KEY_CODE_INPUT must be
     * sent first; nothing in this class sets it locally.
     */
    private boolean isShowDiapload = false;
    /**
     * Non-null only while an overlay exists. showWindow returns early when it is set, and
     * closeWindow clears it together with view, so the wm/view pair acts as the window-open flag.
     */
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    private View view;
    private ImageView mIv_avatar;
    private TextView mTxStatesView;
    private TextView mCardCall;
    private TextView mTvRefresh;
    private TextView mTx_number;
    private TextView mTx_number_info;
    private TextView mTx_name;
    private TextView mTx_sex;
    private TextView mTx_user_type;
    private TextView mTx_company;
    private TextView mTx_content;
    private TextView mTx_audio;
    private TextView mTx_input;
    private TextView mTxErrorView;
    private View mContentView;
    private View mDiaploadView;
    private View mLyOprea;
    private View mVipView;
    private Button mEndCallButton;
    private Button mCallButton;
    /**
     * Refreshed from WebConfig.getNumberHide on every onStartCommand. initView parses it as an
     * integer and passes true to formatPhoneNumber only when it equals 1, so the default "-1"
     * passes false.
     */
    private String hideNumber = "-1";
    private TelephonyManager tm;
    private PhoneListener listener;
    /**
     * True between RINGING and the following OFFHOOK or idle, marking the call as incoming. While
     * set, a new window is built at WRAP_CONTENT height with the operation panel hidden, and the
     * window.incoming and window.out broadcasts do not resize it.
     */
    public boolean isRing = false;
    /**
     * Set when the current number matched the local blacklist. The next endCall teardown or idle
     * event clears it, shows the auto-hang-up notice in red and delays the teardown by 2 s, so the
     * notice stays on screen for that time.
     */
    private boolean isBlackList = false;
    /**
     * 是否来自应用处理的电话
     **/
    private boolean isFromApp = false;
    /**
     * Counts endCall invocations since the last showWindow, which resets it to 0. From the third
     * invocation on, with the count already at 2, endCall also tears the session down through
     * endCallOprea(false).
     */
    private int endCallClickCount = 0;
    /**
     * Index into mDataList of the contact on screen. refresh steps it forward; setUIData and
     * showWindow reset it to 0.
     */
    private int currentIndex = 0;
    /**
     * Contacts returned for the current number. It is null until setUIData accepts a non-empty
     * list and is reset to null by showWindow.
     */
    private List<UserInfo> mDataList = null;
    /**
     * Hang-up SMS templates and the connected-seconds threshold, loaded once by queryEndCallSms.
     * While it is null, sendEndCallSms sends nothing.
     */
    private HangUpSmsBean mHangUpSmsBean;
    /**
     * Reset to -1 on RINGING and OFFHOOK, then filled from the _id extra of the
     * com.kc.callin.current_call_id broadcast.
     */
    private long mCurrentCallId;
    /**
     * Contact currently displayed, set by initUserInfo and cleared on ringing and on outgoing
     * off-hook. endCallOprea checks its data_type to decide whether to open the follow-up screen,
     * so a call with no loaded contact opens nothing.
     */
    private UserInfo mUserInfo;
    /**
     * Listens for com.call580.callin.msgreceiver and only raises isFromApp. The next endCallOprea
     * then skips jumpInfoApp and lowers the flag again, so one broadcast suppresses exactly one
     * follow-up screen.
     */
    private BroadcastReceiver mFromReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "收到消息了");
            isFromApp = true;
        }
    };
    /**
     * Applies status and layout updates that arrive as com.kc.callin.* broadcasts. The early
     * return when no overlay exists also drops the input-state and call-id updates while no window
     * is shown. Any exception is only logged.
     */
    private BroadcastReceiver mCustomCallStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "action=" + intent.getAction().toString());
            try {
                if (wm == null || view == null)
                    return;
                String action = intent.getAction();
                // The appended empty string means a missing text extra is shown as the word null
                // instead of throwing.
                if (action.equals("com.kc.callin.callstates")) {
                    String text = intent.getStringExtra("text");
                    mTxStatesView.setText(text + "");
                    mTxStatesView.setTextColor(getResources().getColor(R.color.text_333));
                } else if (action.equals("com.kc.callin.window.incoming")) {
                    // While ringing the panel stays collapsed. Otherwise the operation panel and
                    // content are made visible, and the window grows to full height, or to the
                    // reduced 6A height chosen in updateView.
                    if (!isRing) {
                        // 来电时候 不操作，直接显示
                        view.findViewById(R.id.fl_oper).setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.VISIBLE);
                        updateView(WindowManager.LayoutParams.MATCH_PARENT);
                    }
                } else if (action.equals("com.kc.callin.window.out")) {
                    // Shrinks the overlay to a strip 1 pixel high without removing it, so a later
                    // incoming broadcast or off-hook event can expand the same window again.
                    if (!isRing) {
                        updateView(1);
                    }
                } else if (action.equals("com.kc.callin.input")) {
                    // Any type other than 1, including the -1 default for a missing extra, marks
                    // the dial pad as hidden.
                    int type = intent.getIntExtra("type", -1);
                    if (type == 1)
                        isShowDiapload = true;
                    else
                        isShowDiapload = false;
                } else if (action.equals("com.kc.callin.current_call_id")) {
                    // A missing extra yields -1, the same value used as the reset on each new
                    // call.
                    mCurrentCallId = intent.getLongExtra("_id", -1);
                }
            } catch (Exception e) {
                LogUtils.saveToSDCard(e.getCause());
            }
        }
    };
    /**
     * Single click handler shared by every overlay control, dispatching on the view id. Keypad
     * digits go through checkInputIsOpen, so the remote dial pad is opened first when it is
     * reported hidden.
     */
    private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e(TAG, "点击了");
            switch (view.getId()) {
                case R.id.fl_info:
                    mianTi();
                    break;
                case R.id.fl_next:// 静音
                    jingyin();
                    break;
                case R.id.btn2:// 挂断
                    endCall();
                    break;
                // Redials tellNumber, the number from the last ringing or off-hook event;
                // callPhone ignores an empty number.
                case R.id.btn3:// 拨打
                    callPhone(tellNumber);
                    break;
                case R.id.tx_one:
                    checkInputIsOpen(KEY_CODE_ONE);
                    break;
                case R.id.tx_two:
                    checkInputIsOpen(KEY_CODE_TWO);
                    break;
                case R.id.tx_three:
                    checkInputIsOpen(KEY_CODE_THREE);
                    break;
                case R.id.tx_four:
                    checkInputIsOpen(KEY_CODE_FOUR);
                    break;
                case R.id.tx_five:
                    checkInputIsOpen(KEY_CODE_FIVE);
                    break;
                case R.id.tx_six:
                    checkInputIsOpen(KEY_CODE_SIX);
                    break;
                case R.id.tx_seven:
                    checkInputIsOpen(KEY_CODE_SEVEN);
                    break;
                case R.id.tx_eight:
                    checkInputIsOpen(KEY_CODE_EIGHT);
                    break;
                case R.id.tx_nine:
                    checkInputIsOpen(KEY_CODE_NINE);
                    break;
                case R.id.tx_zero:
                    checkInputIsOpen(KEY_CODE_ZERO);
                    break;
                case R.id.tx_xing:
                    checkInputIsOpen(KEY_CODE_STAR);
                    break;
                case R.id.tx_jing:
                    checkInputIsOpen(KEY_CODE_POUND);
                    break;
                case R.id.tv_refresh:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Number of the current or most recent call, written on RINGING and OFFHOOK and kept after
     * idle. It is used for redial, for the contact refresh query, for the follow-up screen and for
     * the hang-up SMS.
     */
    private String tellNumber = "";

    /**
     * Registers the call-state listener first, then loads data and registers the receivers. The
     * listener stays active until onDestroy switches it to LISTEN_NONE. An exception here is only
     * logged, and every step after the failing one is skipped for the life of this instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "create service");
        try {
            tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (listener == null) {
                listener = new PhoneListener(this);
            }
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            initData();
            registerFromReceiver();
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Registers both receivers for the lifetime of the service; onDestroy unregisters them. The
     * com.kc.callin.window.zhankai action is accepted by the filter but has no branch in
     * mCustomCallStateReceiver.
     */
    private void registerFromReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.call580.callin.msgreceiver");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(mFromReceiver, filter);

            // 注册 接收自定义的通话状态
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("com.kc.callin.callstates");
            filter2.addAction("com.kc.callin.window.incoming");
            filter2.addAction("com.kc.callin.window.zhankai");
            filter2.addAction("com.kc.callin.window.out");
            filter2.addAction("com.kc.callin.input");
            filter2.addAction("com.kc.callin.current_call_id");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(mCustomCallStateReceiver, filter2);
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Changes only the window height; the width stays MATCH_PARENT. On a 6A model a MATCH_PARENT
     * request becomes the screen height minus REDMI_6A_OFFSET_HEIGHT, so 1440 px becomes 1440 −
     * 230 = 1210 px. Any other value, such as 1 from the window.out broadcast, is applied as a
     * pixel height unchanged. With no window, the resulting exception is caught and logged.
     */
    private void updateView(int current_state) {
        Log.e(TAG, "改变窗体大小为" + current_state);
        try {
            int heigth = current_state;
            if (current_state == WindowManager.LayoutParams.MATCH_PARENT) {
                //适配小米6A
                if (isXiaoMi6A()) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    heigth = displayMetrics.heightPixels - REDMI_6A_OFFSET_HEIGHT;
                } else
                    heigth = WindowManager.LayoutParams.MATCH_PARENT;
            }
            wmParams.height = heigth;
            wm.updateViewLayout(view, wmParams);
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Runs once, from onCreate. Here the blacklist cache is cleared and fetched from scratch,
     * while each hang-up later fetches only rows newer than the local maximum.
     */
    private void initData() {
        startUploadService();
        // 清除单例中的数据,重新获取
        BlackListHelper.clearBlacklistData(this);
        // 获取黑名单数据
        BlackListHelper.queryBlackList(this, false);
        // 获取通话挂断短信的数据
        queryEndCallSms();
    }

    /**
     * 查询挂机短信
     */
    private void queryEndCallSms() {
        // initData is the only caller. When the network check fails the request is skipped and
        // mHangUpSmsBean stays null, so no hang-up SMS is sent for the rest of this service
        // instance.
        String url = WebConfig.getWebHost(this) + DeskApi.SYS_HANGUP_SMS; //回调的接口地址
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "获取挂机短信接口为空");
            LogUtils.saveToSDCard("获取挂机短信接口为空");
            return;
        }

        if (!NetUtils.checkNet(this))
            return;

        OkGo.<String>post(url)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            if (!TextUtils.isEmpty(body)) {
                                // A false success flag or an unparsable body leaves any earlier
                                // templates in place and is only logged.
                                HangUpSmsListBean hangUpSmsListBean = new Gson().fromJson(body, HangUpSmsListBean.class);
                                if (hangUpSmsListBean.isSuccess()) {
                                    mHangUpSmsBean = hangUpSmsListBean.getData();
                                } else {
                                    Log.e(TAG, "查询挂机短信返回false,msg=" + hangUpSmsListBean.getMsg());
                                    LogUtils.saveToSDCard("查询挂机短信返回false,msg=" + hangUpSmsListBean.getMsg());
                                }
                            } else {
                                Log.e(TAG, "查询挂机短信返回为空");
                                LogUtils.saveToSDCard("查询挂机短信返回为空");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "查询挂机短信数据错误");
                            LogUtils.saveToSDCard("查询挂机短信数据解析错误" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e(TAG, "查询挂机短信出错" + (response.getException() != null ? response.getException().getMessage() : ""));
                        LogUtils.saveToSDCard("查询挂机短信出错" + (response.getException() != null ? response.getException().getMessage() : ""));
                    }
                });
    }

    /**
     * 开启上传通话记录的服务
     */
    private void startUploadService() {
        // Starts UploadCalllogService only when both upload endpoints resolve to non-empty URLs.
        // It runs at start-up and again after every call from sendEndCallSms; starting a service
        // that is already running just delivers another start request to it.
        try {
            String url = WebConfig.getWebHost(this) + DeskApi.SYS_CALL_RECORD; //录音的上传地址
            String file_url = WebConfig.getWebHost(this) + DeskApi.SYS_CALL_FILE;//录音fileid上传地址
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(file_url)) {
                LogUtils.saveToSDCard("上传地址为空" + url + "   " + file_url);
            } else {
                startService(new Intent(this, UploadCalllogService.class));
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Resets per-call contact and tap state before the early return, so the counters start over
     * even when an overlay already exists. A new window is built only with overlay permission,
     * using TYPE_APPLICATION_OVERLAY from Android O on. Its height is WRAP_CONTENT while ringing
     * and full or 6A height otherwise. Without permission it opens the overlay settings screen
     * after 1 s and shows nothing for this call. Any exception clears view and wm so the next
     * event can try again.
     */
    private void showWindow(String number, Context context) {
        currentIndex = 0;
        mDataList = null;
        endCallClickCount = 0;
        if (wm != null)
            return;
        try {
            // Spaces are removed before the number is displayed and sent to the server; tellNumber
            // keeps the number exactly as reported.
            number = number.replaceAll(" ", "");
            if (checkPopwindowPermission()) {
                wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                //设置LayoutParams(全局变量）相关参数
                wmParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }

                // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the overlay
                // reach the app underneath. SHOW_WHEN_LOCKED keeps the overlay visible over the
                // lock screen.
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

                wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                if (isRing) {
                    wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                } else {
                    if (!isXiaoMi6A()) {
                        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    } else {
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        wmParams.height = displayMetrics.heightPixels - REDMI_6A_OFFSET_HEIGHT;
                    }
                }
                wmParams.gravity = Gravity.TOP;
                wmParams.format = PixelFormat.RGBA_8888;
                //实例化悬浮窗口
                view = LayoutInflater.from(context).inflate(R.layout.callin_main, null);
                initView(number);
                wm.addView(view, wmParams);
                Log.e(TAG, "成功添加弹屏");
            } else {
                // Starting an activity from a service requires FLAG_ACTIVITY_NEW_TASK, which is
                // added below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "添加悬浮窗权限");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        //没有取得权限，申请权限
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            Log.e(TAG, "弹出窗口出错" + e.getMessage());
            view = null;
            wm = null;
        }
    }

    /**
     * Any model string containing "6A" matches, so every such model gets the reduced height.
     * initView repeats the same test inline to hide the bottom bar.
     */
    private boolean isXiaoMi6A() {
        String xingHao = Utils.getXingHao();
        if (xingHao.contains("6A"))
            return true;
        else
            return false;
    }

    /**
     * Shared by the hang-up button and the automatic blacklist hang-up. The first two invocations
     * since showWindow only end the call. From the third on, it also runs endCallOprea(false),
     * immediately or after 2 s with the blacklist notice. The hang-up itself needs isCalling; it
     * calls GetAppInfo.callPhoneEnd, sends the timer-cancel broadcast and sends KEY_END_CALL to
     * the listening side. The counter rises even when no call is active.
     */
    private void endCall() {
        if (endCallClickCount >= 2) {
            cancelTimerBrocast();
            if (isBlackList) {
                isBlackList = false;
                mTxStatesView.setText("黑名单用户，已自动挂断");
                mTxStatesView.setTextColor(getResources().getColor(R.color.RED));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endCallOprea(false);
                    }
                }, 2000);
            } else {
                endCallOprea(false);
            }
        }
        endCallClickCount++;

        try {
            if (!isCalling)
                return;

            Log.e("callservice", "调用了挂电话");
            // 调用系统挂断，并通知辅助服务挂断
            GetAppInfo.callPhoneEnd(CdApplication.context);
            cancelTimerBrocast();
            sendKeyEventBrocast(KEY_END_CALL);
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
            ToastUtil.showToastRED(CdApplication.context, "挂机失败:" + e.getMessage());
        }

    }

    /**
     * Must run after view is inflated and before the window is added. It caches every control,
     * routes all clicks to mViewOnClickListener and hides the operation panel while ringing. It
     * hides the bottom bar on 6A models and finally starts the contact lookup, whose asynchronous
     * result fills the cached text views. An exception at any step skips the rest of the setup,
     * but showWindow still adds the window.
     */
    private void initView(String number) {
        try {
            mTxStatesView = (TextView) view.findViewById(R.id.tx_states);
            mDiaploadView = view.findViewById(R.id.diapload_layout);
            mEndCallButton = (Button) view.findViewById(R.id.btn2);
            mCallButton = (Button) view.findViewById(R.id.btn3);
            mIv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            mCardCall = (TextView) view.findViewById(R.id.call_card); // 卡信息
            mTx_number = (TextView) view.findViewById(R.id.tx_number); // 号码
            mTx_number_info = (TextView) view.findViewById(R.id.tx_number_info); // 号码归属
            mTx_name = (TextView) view.findViewById(R.id.tx_name);
            mTx_sex = (TextView) view.findViewById(R.id.tx_sex);
            mTx_user_type = (TextView) view.findViewById(R.id.tx_user_type);
            mTx_company = (TextView) view.findViewById(R.id.tx_company);
            mTx_content = (TextView) view.findViewById(R.id.tx_content);
            mTx_audio = (TextView) view.findViewById(R.id.tx_audio);
            mTx_input = (TextView) view.findViewById(R.id.tx_input);
            mLyOprea = view.findViewById(R.id.ly_oprea);
            mContentView = view.findViewById(R.id.contentview);
            mVipView = view.findViewById(R.id.icon_vip);
            mTxErrorView = (TextView) view.findViewById(R.id.tx_error); // 错误信息显示
            mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh); // 右下角刷新按钮
            // 按钮
            View fli = view.findViewById(R.id.fl_info);
            View fln = view.findViewById(R.id.fl_next);
            View one = view.findViewById(R.id.tx_one);
            View two = view.findViewById(R.id.tx_two);
            View three = view.findViewById(R.id.tx_three);
            View four = view.findViewById(R.id.tx_four);
            View five = view.findViewById(R.id.tx_five);
            View six = view.findViewById(R.id.tx_six);
            View seven = view.findViewById(R.id.tx_seven);
            View eight = view.findViewById(R.id.tx_eight);
            View nine = view.findViewById(R.id.tx_nine);
            View zero = view.findViewById(R.id.tx_zero);
            View xing = view.findViewById(R.id.tx_xing);
            View jing = view.findViewById(R.id.tx_jing);
            View tv_refresh = view.findViewById(R.id.tv_refresh);

            fli.setOnClickListener(mViewOnClickListener);
            fln.setOnClickListener(mViewOnClickListener);
            one.setOnClickListener(mViewOnClickListener);
            two.setOnClickListener(mViewOnClickListener);
            three.setOnClickListener(mViewOnClickListener);
            four.setOnClickListener(mViewOnClickListener);
            five.setOnClickListener(mViewOnClickListener);
            six.setOnClickListener(mViewOnClickListener);
            seven.setOnClickListener(mViewOnClickListener);
            eight.setOnClickListener(mViewOnClickListener);
            nine.setOnClickListener(mViewOnClickListener);
            zero.setOnClickListener(mViewOnClickListener);
            xing.setOnClickListener(mViewOnClickListener);
            jing.setOnClickListener(mViewOnClickListener);
            tv_refresh.setOnClickListener(mViewOnClickListener);

            mEndCallButton.setOnClickListener(mViewOnClickListener);
            mCallButton.setOnClickListener(mViewOnClickListener);
            // 显示电话号码
            mTx_number.setText(StringUtils.formatPhoneNumber(Integer.valueOf(hideNumber) == 1, number));

            // 显示窗体口
            if (isRing) {
                view.findViewById(R.id.fl_oper).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.fl_oper).setVisibility(View.VISIBLE);
            }
            // 小米 6A 机型显示不同
            String xingHao = Utils.getXingHao();
            if (xingHao.contains("6A")) {
                View ly_bottom = view.findViewById(R.id.ly_bottom);
                ly_bottom.setVisibility(View.GONE);
            }
            // 获取电话信息
            getNumberInfo(number);

        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Detaches the overlay and clears view and wm together, which is what allows showWindow to
     * build a new one. When no window exists it does nothing.
     */
    private void closeWindow() {
        try {
            if (wm != null && view != null) {
                wm.removeView(view);
                view = null;
                wm = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "关闭窗体出错");
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * 检查悬浮窗权限
     */
    private boolean checkPopwindowPermission() {
        // Below Android M no runtime check is made and result stays true. From M on,
        // Settings.canDrawOverlays is tried first and the reflective checkOp second. Only when
        // both fail does it show the red toast and return false; an exception also yields false.
        boolean result = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    return true;
                } else {
                    if (checkOp()) {
                        return true;
                    } else {
                        result = false;
                        ToastUtil.showToastRED(CdApplication.context, "没有悬浮窗权限，不能弹屏");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
            return false;
        }
        return result;
    }

    /**
     * Fallback that invokes the hidden AppOpsManager.checkOp(int, int, String) by reflection for
     * this package. Any reflection or invocation failure is logged and counted as not allowed.
     */
    private boolean checkOp() {
        AppOpsManager manager = (AppOpsManager) CdApplication.context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, 24, Binder.getCallingUid(), CdApplication.context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 静音处理
     */
    private void jingyin() {
        // Only acts during a call. When the dial pad is reported as showing, it sends
        // KEY_CODE_INPUT first and KEY_CODE_QUICK 500 ms later; otherwise it sends KEY_CODE_QUICK
        // at once. The selected state of mTx_input is flipped locally, with no reply from the
        // receiving side.
        try {
            if (isCalling) {
                if (isShowDiapload) {
                    sendKeyEventBrocast(KEY_CODE_INPUT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendKeyEventBrocast(KEY_CODE_QUICK);
                        }
                    }, 500);
                } else {
                    sendKeyEventBrocast(KEY_CODE_QUICK);
                }
                mTx_input.setSelected(!mTx_input.isSelected());
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * 检查 键盘是否弹出
     */
    private void checkInputIsOpen(final int keycode) {
        // When the dial pad is reported hidden, KEY_CODE_INPUT goes out first and the requested
        // code follows 500 ms later, giving the other side time to open the pad. Otherwise the
        // code is sent at once. isShowDiapload is not changed here and updates only when
        // com.kc.callin.input arrives.
        try {
            if (!isShowDiapload) {
                sendKeyEventBrocast(KEY_CODE_INPUT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendKeyEventBrocast(keycode);
                    }
                }, 500);
            } else {
                sendKeyEventBrocast(keycode);
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * 免提处理
     */
    private void mianTi() {
        // While a call is active, flips the selected state of mTx_audio and sends KEY_CODE_AUDIO;
        // outside a call a tap has no effect.
        Log.e(TAG, "点击弹屏");
        try {
            if (isCalling) {
                mTx_audio.setSelected(!mTx_audio.isSelected());
                sendKeyEventBrocast(KEY_CODE_AUDIO);
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * 拨打电话
     */
    private void callPhone(String number) {
        try {
            if (TextUtils.isEmpty(number)) {
                Log.e(TAG, "电话号码不能为空");
                return;
            }
            GetAppInfo.callPhone(number, this);
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Sends a broadcast with action com.accessibility.key and the code in the int extra "key".
     * Nothing here waits for or confirms that a receiver acted on it.
     */
    private void sendKeyEventBrocast(int keycode) {
        Intent intent = new Intent();
        intent.putExtra("key", keycode);
        intent.setAction("com.accessibility.key");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts com.accessibility.cancel_timer with no extras. endCall and endCallOprea both send
     * it, so a single hang-up can send it two or three times.
     */
    private void cancelTimerBrocast() {
        Intent intent = new Intent();
        intent.setAction("com.accessibility.cancel_timer");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every start re-reads the number-hide setting, so a change shows in the next window built
     * after the service is started again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        hideNumber = WebConfig.getNumberHide(this);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Offline, the last cached response for the number is shown instead. Online, the server is
     * queried with the number as phonenumbers. A success stores the raw JSON in the local
     * DataLocal table and then renders it; an error falls back to the cache. A response arriving
     * after the window has closed is dropped without caching.
     */
    private void getNumberInfo(final String number) {
        String url = WebConfig.getWebHost(this) + DeskApi.CALL_INFO_DETAIL;//获取customer数据
        HttpHeaders ticket = OkGo.getInstance().getCommonHeaders();
        Log.e("service", "ticket set = " + (ticket != null));
        if (!NetUtils.checkNet(this)) {
            queryInfoFromLocal(number);
            return;
        }
        if (!NetUtils.checkNet(CdApplication.context))
            return;
        OkGo.<String>post(url)//
                .params("phonenumbers", number)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (view == null)
                            return;
                        String json = response.body();
                        Log.e(TAG, "nuberinfo=" + json);
                        insertData(json, number);
                        setUIData(json);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.saveToSDCard("获取用户信息出错=" + (response.getException() != null ? response.getException().getMessage() : ""));
                        queryInfoFromLocal(number);
                    }
                });
    }

    /**
     * Cached JSON goes through the same setUIData path as a live response. Nothing happens when
     * the number was never cached.
     */
    private void queryInfoFromLocal(String number) {
        try {
            DataLocal dataLocal = queryLocal(number);
            if (dataLocal != null) {
                setUIData(dataLocal.getJsonStr());
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * 设置界面数据
     */
    private void setUIData(String json) {
        // Parses the body twice: org.json reads success, and msg on failure, while Gson maps the
        // whole body to UserInfoListBean. A missing success key throws and is logged. An empty or
        // absent data list leaves the contact already shown. Otherwise the list replaces mDataList
        // and display restarts at index 0.
        Log.e(TAG, "userinfo=" + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    UserInfoListBean userInfoBean = new Gson().fromJson(json, UserInfoListBean.class);
                    if (userInfoBean.getData() == null || userInfoBean.getData().size() == 0) {
                        return;
                    }
                    currentIndex = 0;
                    // 获取数据
                    mDataList = userInfoBean.getData();
                    // 更新UI数据
                    initUserInfo();
                } else {
                    ToastUtil.showToastRED(CdApplication.context, "" + jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.saveToSDCard(e.getCause());
            }
        }
    }

    /**
     * initUserInfo loads an avatar only when the contact has one. Clearing the fields and image
     * here keeps the previous contact's picture from staying next to the new contact's details.
     */
    private void clearData() {
        try {
            mTx_number_info.setText(""); // 号码归属
            mTx_name.setText("");
            mTx_sex.setText("");
            mTx_user_type.setText("");
            mTx_company.setText("");
            mTx_content.setText("");
            mVipView.setVisibility(View.GONE);
            mIv_avatar.setImageDrawable(null);
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Shows mDataList[currentIndex] and stores it in mUserInfo, so the follow-up screen uses
     * whichever contact was last shown. For index 1 of three contacts the refresh label reads
     * 联系人（2/3）. The summary joins the last-contact sentence and the count with a comma. With only
     * times "5" set, it is just 共联系5次.
     */
    private void initUserInfo() {
        try {
            mTvRefresh.setText("联系人（" + (currentIndex + 1) + "/" + mDataList.size() + "）");
            mUserInfo = mDataList.get(currentIndex);
            mTx_number_info.setText(Utils.textIsEmpty(mUserInfo.getMobilearea())); // 号码归属
            mTx_name.setText(Utils.textIsEmpty(mUserInfo.getName()));
            mTx_sex.setText(Utils.textIsEmpty(mUserInfo.getSex()));
            mTx_user_type.setText(Utils.textIsEmpty(mUserInfo.getType()));
            mTx_company.setText(Utils.textIsEmpty(mUserInfo.getOrganization()));
            String content = "";
            if (!TextUtils.isEmpty(mUserInfo.getLasttime())) {
                content = Utils.textIsEmpty(mUserInfo.getLink_user()) + "在" + DateUtils.convertTimeToFormat2(DateUtils.stringToDate(mUserInfo.getLasttime())) + "最后" +  mUserInfo.getContactType() + "联系";
            }
            if (!TextUtils.isEmpty(mUserInfo.getTimes())) {
                if (!TextUtils.isEmpty(content)) {
                    content += "，";
                }
                content += "共联系" + mUserInfo.getTimes() + "次";
            }
            mTx_content.setText(content);
            // Only data_type 1 shows the VIP badge; every other value hides it.
            if (mUserInfo.getData_type() == 1) {
                // vip
                mVipView.setVisibility(View.VISIBLE);
            } else {
                mVipView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mUserInfo.getCusface())) {
                Glide.with(CdApplication.context).load(mUserInfo.getCusface()).into(mIv_avatar);
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Upserts the raw response keyed by phone number. A new row is inserted when queryLocal finds
     * none; otherwise the stored JSON is replaced. The success flag is not checked here. Each call
     * opens and closes its own helper on the "xdtx" database, and queryLocal opens a second helper
     * while this one is still open.
     */
    private void insertData(String json, String number) {
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "xdtx", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            DataLocalDao dataLocalDao = daoSession.getDataLocalDao();
            DataLocal dataLocal = queryLocal(number);
            if (dataLocal == null) {
                DataLocal bean = new DataLocal();
                bean.setJsonStr(json);
                bean.setPhoneNumber(number);
                long rowId = dataLocalDao.insert(bean);
                Log.e(TAG, "insert id = " + rowId);
            } else {
                dataLocal.setJsonStr(json);
                dataLocalDao.update(dataLocal);
            }
            helper.close();
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * unique() expects at most one row per number, which insertData keeps by updating instead of
     * inserting. Any error, including more than one matching row, returns null.
     */
    private DataLocal queryLocal(String number) {
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "xdtx", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            DataLocalDao dataLocalDao = daoSession.getDataLocalDao();
            DataLocal unique = dataLocalDao.queryBuilder()
                    .where(DataLocalDao.Properties.PhoneNumber.eq(number))
                    .build().unique();
            helper.close();
            Log.e(TAG, "query data size = " + (unique == null));
            if (unique != null)
                return unique;
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
            return null;
        }
        return null;
    }

    /**
     * 获取卡信息
     */
    private void showCard() {
        // Writes a SIM label only when DeviceUtil.getSimd reports at least two entries. The stored
        // sdcard_use value picks the label: 0 gives 卡1 with imsi2's channel, and 1 gives 卡2 with
        // imsi1's. 2 defers to sdcard_prv_use with the same pairing. Any other value writes an
        // empty label. It is called only when a window is built for an outgoing call.
        try {
            List<Integer> simd = DeviceUtil.getSimd(this);
            Map<String, String> subscriberId = DeviceUtils.getSubscriberId(this);
            String imsi1 = subscriberId.get("imsi1");
            String imsi2 = subscriberId.get("imsi2");
            if (simd.size() >= 2) {
                int card = (int) SPUtils.get("sdcard_use", 0);
                String text = "";
                switch (card) {
                    case 0:
                        text = "卡1-" + DeviceUtils.getServiceChannel(imsi2);
                        break;
                    case 1:
                        text = "卡2-" + DeviceUtils.getServiceChannel(imsi1);
                        break;
                    case 2:
                        int prevCard = (int) SPUtils.get("sdcard_prv_use", 0);
                        if (prevCard == 1) {
                            // 0卡1，1卡2
                            text = "卡2-" + DeviceUtils.getServiceChannel(imsi1);
                        } else {
                            text = "卡1-" + DeviceUtils.getServiceChannel(imsi2);
                        }
                        break;
                }
                mCardCall.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param isByCallState 是否由通话状态变为空闲触发（否则为点击挂断）
     */
    private void endCallOprea(boolean isByCallState) {
        // Common teardown for a call. isRing is cleared first; then an idle event with no active
        // call returns, so a second idle, or one after the button teardown, does no work.
        // Otherwise it disables the hang-up button and, after 500 ms, opens the follow-up screen
        // unless isFromApp is set, then closes the window. It clears isCalling and the
        // application's isFlag. After 1 s it sends the hang-up SMS and fetches newer blacklist
        // rows.
        try {
            isRing = false;
            Log.e(TAG, "挂电话了 vm=" + wm + "  view=" + view);
            if (!isCalling && isByCallState)
                return;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFromApp) {
                        // The follow-up screen needs a loaded contact whose data_type is not 2.
                        if (mUserInfo != null && mUserInfo.getData_type() != 2) {
                            jumpInfoApp();
                        }
                    } else {
                        isFromApp = false;
                    }
                }
            }, 500);

            if (view != null) {
                mEndCallButton.setEnabled(false);
            }
            Log.e(TAG, "isFromApp=" + isFromApp);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        closeWindow();
                    }
                }
            }, 500);
            CdApplication mApplication = (CdApplication) getApplicationContext();
            mApplication.isFlag = false;
            isCalling = false;
            cancelTimerBrocast();
            // tellNumber is copied now because a call arriving within the 1 s delay would
            // overwrite it before the SMS is sent.
            final String curNumber = tellNumber;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 延迟1s发送挂机短信
                    sendEndCallSms(curNumber);

                    // 获取最后黑名单bean
                    BlackListBean bean = queryLocalNewBlackList();
                    queryNewBlackList(bean);
                }
            }, 1000);
        } catch (Exception e) {
            ToastUtil.showToastRED(this, e.getMessage());
        }
    }

    /**
     * 跳转到信息app
     */
    private void jumpInfoApp() {
        // Passes tellNumber and the id of the contact at currentIndex. It is reached only when
        // mUserInfo was set, and mUserInfo always comes from mDataList.
        try {
            Log.e("hujing", "跳转电访助手");
            ActivityHelper.startCallAgent(tellNumber, "" + mDataList.get(currentIndex).getId());
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * Cycles through the contacts. With three contacts, a tap at index 0 or 1 advances to the
     * next. At index 2, or with no list, the server is queried again for tellNumber, and a
     * successful reply restarts at index 0.
     */
    private void refresh() {
        try {
            if (mDataList != null && mDataList.size() - 1 != currentIndex) {
                clearData();
                ++currentIndex;
                initUserInfo();
            } else {
                getNumberInfo(tellNumber);
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    /**
     * 通话结束后，发送短信
     */
    private void sendEndCallSms(String number) {
        // Picks a template from the call-log entry CallLogUtils returns for the number. Incoming
        // calls get in_connect only when duration exceeds out_connect_sec: with threshold 10, 12
        // sends and 10 does not. Missed calls always get in_notconnect. Outgoing calls get
        // out_connect above the threshold, nothing between 1 and the threshold, and out_notconnect
        // at 0. Other call types send nothing. The upload service is restarted whatever the
        // outcome.
        try {
            if (mHangUpSmsBean == null) {
                Log.e(TAG, "挂机短信为空");
            } else {
                CallLog callLog = CallLogUtils.instance().getCallLogFromNumber(this, number);
                if (callLog == null) {
                    Log.e(TAG, "未查询到当前电话的通话记录");
                } else {
                    int type = callLog.getType();
                    long duration = callLog.getDuration();
                    int out_connect_sec = mHangUpSmsBean.getOut_connect_sec();
                    String inContent = mHangUpSmsBean.getIn_connect();
                    String inNotContent = mHangUpSmsBean.getIn_notconnect();
                    String outContent = mHangUpSmsBean.getOut_connect();
                    String noteContent = mHangUpSmsBean.getOut_notconnect();
                    switch (type) {
                        case android.provider.CallLog.Calls.INCOMING_TYPE://来电
                            Log.e("sms", "来电已接通");
                            if (duration > out_connect_sec) {
                                Log.e("sms", "发送来电已接通短信:" + inContent + "  number=" + number);
                                sendSms(inContent, number);
                            }
                            mTxStatesView.setText(NumberUtils.convert((int) duration) + " 通话结束");
                            mTxStatesView.setTextColor(getResources().getColor(R.color.RED));
                            break;
                        case android.provider.CallLog.Calls.MISSED_TYPE:// 未接来电
                            Log.e("sms", "未接来电短信:" + inNotContent + "  number=" + number);
                            sendSms(inNotContent, number);
                            mTxStatesView.setText("来电未接");
                            mTxStatesView.setTextColor(getResources().getColor(R.color.text_333));
                            break;
                        case android.provider.CallLog.Calls.OUTGOING_TYPE:// 去电
                            // 通话时长
                            if (duration > 0) {
                                Log.e("sms", "去电已接通duration=" + duration + "  setsec=" + out_connect_sec);
                                if (duration > out_connect_sec) {
                                    Log.e("sms", "去电已接通短信:" + outContent + "  number=" + number);
                                    sendSms(outContent, number);
                                }
                                mTxStatesView.setText(NumberUtils.convert((int) duration) + " 通话结束");
                                mTxStatesView.setTextColor(getResources().getColor(R.color.text_333));
                            } else {
                                mTxStatesView.setText("通话结束");
                                mTxStatesView.setTextColor(getResources().getColor(R.color.text_333));
                                Log.e("sms", "去电未接通短信:" + noteContent + "  number=" + number);
                                sendSms(noteContent, number);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "发送短信出错" + e.getMessage());
            LogUtils.saveToSDCard(e.getCause());
        }

        startUploadService();
    }

    /**
     * 发送短信
     */
    private void sendSms(String content, String number) {
        // An empty template or number means no message is sent; otherwise the text goes out
        // unchanged through SendMsgUtil.
        if (StringUtils.isEmpty(content)) {
            Log.e(TAG, "短信内容为空");
            return;
        }
        if (StringUtils.isEmpty(number)) {
            Log.e(TAG, "电话内容为空");
            return;
        }
        SendMsgUtil.sendSms(content, number, this);
    }

    /**
     * 从服务器 查询最新黑名单数据
     */
    private void queryNewBlackList(BlackListBean bean) {
        // With no network nothing is fetched until the next hang-up. With no local rows, the full
        // list is requested through BlackListHelper. Otherwise only entries above the highest
        // stored BlackListId are requested, using k=list and maxid, and they are inserted when
        // total is positive.
        if (!NetUtils.checkNet(CdApplication.context))
            return;

        if (bean == null) {
            // 本地没有黑名单数据，查询所有
            BlackListHelper.queryBlackList(this, false);
        } else {
            Log.e(TAG, "最新一条黑名单数据:" + bean.toString());
            String url = WebConfig.getWebHost(this) + CommonApi.get().common_blacklist;

            OkGo.<String>post(url)//
                    .params("k", "list")//
                    .params("maxid", bean.getBlackListId())//
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                String body = response.body();
                                if (!TextUtils.isEmpty(body)) {
                                    BlackListDataBean blackListDataBean = new Gson().fromJson(body, BlackListDataBean.class);
                                    if (blackListDataBean.isSuccess() && blackListDataBean.getTotal() > 0)
                                        BlackListHelper.insertIsBlackList(blackListDataBean.getData(), CallListenerService.this);
                                    else {
                                        Log.e(TAG, "查询黑名单数据为空");
                                    }
                                } else {
                                    Log.e(TAG, "查询黑名单数据返回为空");
                                }
                            } catch (Exception e) {
                                LogUtils.saveToSDCard("查询最新黑名单数据出错=" + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            Log.e(TAG, "查询黑名单接口出错");
                            LogUtils.saveToSDCard("获取用户信息出错=" + (response.getException() != null ? response.getException().getMessage() : ""));
                        }
                    });
        }
    }

    /**
     * 从本地查询id最大的一条黑名单
     */
    private BlackListBean queryLocalNewBlackList() {
        // Sorts by BlackListId in descending order and keeps one row, giving the highest stored
        // id. It returns null for an empty table or on error.
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "xdtx", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            BlackListBeanDao beanDao = daoSession.getBlackListBeanDao();
            List<BlackListBean> lists = beanDao.queryBuilder()
                    .limit(1)
                    .orderDesc(BlackListBeanDao.Properties.BlackListId)
                    .build().list();
            helper.close();
            Log.e(TAG, "query black size = " + (lists == null));
            if (lists != null && lists.size() > 0)
                return lists.get(0);
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
        return null;
    }

    /**
     * 根据号码判断是否是黑名单
     */
    private boolean queryIsBlackList(String tellNumber) {
        // Exact string match on the stored phonenumber, so the number must be in the same format
        // the phone reports; spaces are not stripped here. Any error, including several matching
        // rows making unique() throw, counts as not blacklisted.
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "xdtx", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            BlackListBeanDao beanDao = daoSession.getBlackListBeanDao();
            BlackListBean uniqueBean = beanDao.queryBuilder()
                    .where(BlackListBeanDao.Properties.Phonenumber.eq(tellNumber))
                    .build().unique();
            helper.close();
            Log.e(TAG, "当前通话" + tellNumber + "是否在黑名单中 = " + (uniqueBean == null));
            if (uniqueBean != null) {
                Log.e(TAG, "查询到黑名单数据:" + uniqueBean.toString());
                return true;
            }
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
        return false;
    }

    /**
     * Stops call-state updates before closing the overlay, so no new event can reopen it, then
     * unregisters both receivers. A failure at any step skips the steps after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            closeWindow();
            tm = null;
            listener = null;

            unregisterReceiver(mCustomCallStateReceiver);
            unregisterReceiver(mFromReceiver);
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getCause());
        }
    }

    private void addblackList() {
    }

    /**
     * Receives the call-state changes registered in onCreate and works directly on the service's
     * fields and overlay. The context passed in is the service, and it is used to build windows.
     * Any exception closes the overlay, so a half-built window does not stay on screen.
     */
    public final class PhoneListener extends PhoneStateListener {
        private Context context;

        public PhoneListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE://空闲状态
                        // A blacklisted call that ends shows the red notice and runs the teardown
                        // 2 s later; any other call is torn down at once.
                        if (isBlackList) {
                            isBlackList = false;
                            mTxStatesView.setText("黑名单用户，已自动挂断");
                            mTxStatesView.setTextColor(getResources().getColor(R.color.RED));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    endCallOprea(true);
                                }
                            }, 2000);
                        } else {
                            endCallOprea(true);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING://来电
                        // A new incoming call resets the per-call state before anything else reads
                        // it.
                        mUserInfo = null;
                        isFromApp = false;
                        isCalling = true;
                        mCurrentCallId = -1;
                        isBlackList = false;
                        // 查询本地黑名单，若是，则挂断
                        if (queryIsBlackList(incomingNumber)) {
                            // This runs before showWindow, so endCallClickCount still holds the
                            // previous call's value when endCall checks it.
                            isBlackList = true;
                            endCall();
                        }
                        isRing = true;
                        Log.e(TAG, "ringing" + incomingNumber);
                        tellNumber = incomingNumber;
                        // A window left open from before the call is closed and rebuilt so the new
                        // number's data is loaded.
                        if (view == null) {
                            showWindow(incomingNumber, context);
                        } else { // 冷启动，通话前打开弹屏。来电时，关闭之前弹屏，显示新的弹屏
                            closeWindow();
                            showWindow(incomingNumber, context);
                        }
                        // During a call the hang-up button is shown and the redial button hidden.
                        if (view != null) {
                            mEndCallButton.setVisibility(View.VISIBLE);
                            mCallButton.setVisibility(View.GONE);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK://电话接通
                        Log.e(TAG, "offhook");
                        // Reached when an incoming call is answered (isRing true) and when an
                        // outgoing call starts (isRing false). For outgoing calls, any existing
                        // window is closed and rebuilt, the contact is cleared and the blacklist
                        // is checked. Answered incoming calls keep their window and only expand
                        // it.
                        mCurrentCallId = -1;
                        isCalling = true;
                        tellNumber = incomingNumber;
                        if (!isRing && view != null)
                            closeWindow();

                        // 去电
                        if (!isRing) {
                            mUserInfo = null;
                            // 查询本地黑名单，若是，则挂断
                            isBlackList = queryIsBlackList(incomingNumber);
                            if (isBlackList) {
                                Log.e(TAG, "黑名单不能拨打电话");
                                endCall();
                            }
                        }

                        // showCard runs only for a window newly built for an outgoing call.
                        if (view == null) {
                            showWindow(incomingNumber, context);
                            if (!isRing) {
                                showCard();
                            }
                        } else {
                            view.findViewById(R.id.fl_oper).setVisibility(View.VISIBLE);
                            updateView(WindowManager.LayoutParams.MATCH_PARENT);
                        }
                        // isRing is cleared only after the window step, so a window built here for
                        // an answered incoming call still starts at WRAP_CONTENT height.
                        isRing = false;
                        if (view != null) {
                            mEndCallButton.setVisibility(View.VISIBLE);
                            mCallButton.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                closeWindow();
                LogUtils.saveToSDCard(e.getCause());
                Log.e(TAG, "出错了" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
