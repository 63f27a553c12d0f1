/*
 * Exposes native phone features to pages in a com.tencent.smtt WebView: toasts, loading dialogs,
 * calls, SMS, notifications, status-bar styling, file and image saving, and sharing to chat apps.
 * Page scripts call the @JavascriptInterface methods on a bridge thread. Most of them hop to the
 * main thread through runUiThread or runOnUiThread before touching dialogs, windows or the
 * OnOperUiListener, which handles navigation and menus. Share requests open a SharePopupWindow
 * whose numeric codes go through shareByType or the private shareFile. Those helpers download or
 * Base64-decode images in AsyncTasks, then hand bitmaps to WXShare, ShareTools or CommonTool. The
 * fields _dialog, popupWindow and commonJsFun are shared across calls, and the context must be an
 * Activity.
 */
package com.kc.miniweb.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.DeviceUtil;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.LogUtils;
import com.kc.common.util.NetUtils;
import com.kc.common.util.SDFileHelper;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.kc.miniweb.R;
import com.kc.miniweb.activity.BroswerActivity;
import com.kc.miniweb.activity.MainActivity;
import com.kc.miniweb.data.ShareBean;
import com.kc.miniweb.data.TaskResult;
import com.kc.miniweb.widget.SharePopupWindow;
import com.kc.miniweb.wxapi.OnResponseListener;
import com.kc.miniweb.wxapi.WXShare;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.WebView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import okhttp3.Call;

/**
 * One instance serves one WebView and its host screen. The public annotated methods are the
 * page-facing API. The private helpers do the downloading, decoding and per-app dispatch that
 * those methods share.
 */
public class CommonWebInterface {

    /**
     * Serves as the anchor view for every share popup and as the target of clearCache. Both uses
     * run on the UI thread.
     */
    private WebView mWebView;
    /**
     * Cast to Activity for runOnUiThread, window styling, finish and RxPermissions, so the object
     * passed to the constructor must be an Activity or those casts throw.
     */
    private Context context;
    private SDFileHelper mSDFileHelper;
    /**
     * Receives navigation, menu and action-bar requests. Every call to it here is made inside a
     * UI-thread runnable.
     */
    private OnOperUiListener listener;
    /**
     * A loading dialog shared by several methods. showLoadingDialog creates it once and reuses it,
     * while sendSMS replaces it with a fresh instance. dismissLoadingDialog and onSendMsgSuccess
     * close whichever instance it holds at that moment.
     */
    Dialog _dialog;
    int diskCacheSizeBytes = 104857600;
    /**
     * Carries out the final WeChat share calls. The listener registered in the constructor turns
     * its success, cancel and failure results into toasts for every share made through it.
     */
    public WXShare wxShare;
    /**
     * Written on the UI thread by showmenu immediately before onShowMenu fires, so the host sees
     * the function name from the same call. It is public and is not read anywhere else in this
     * class.
     */
    public String commonJsFun; //showmenu传入的需要保存的js方法名
    /**
     * Holds the popup currently on screen so its click handler can dismiss it. Each share entry
     * point overwrites it with a newly built window.
     */
    private SharePopupWindow popupWindow;

    /**
     * Implemented by the host screen. This class only invokes these callbacks, and always from a
     * runnable on the UI thread.
     */
    public interface OnOperUiListener {
        void webViewBack();

        void webViewFront();

        void webViewRefresh();

        /**
         * 显示或隐藏标题栏
         *
         * @param isShow
         */
        void showOrHideActionBar(boolean isShow);

        /**
         * 显示布局菜单
         */
        void onShowMenu(String text);

        /**
         * 隐藏布局菜单
         */
        void onHideMenu();
    }

    /**
     * Creates the WXShare helper once, so every share made through this instance reports through
     * the same toast listener.
     */
    public CommonWebInterface(Context context, WebView mWebView, OnOperUiListener listener) {
        this.context = context;
        this.mWebView = mWebView;
        mSDFileHelper = new SDFileHelper(this.context);
        this.listener = listener;
        wxShare = new WXShare(CommonWebInterface.this.context);
        // The toasts use the constructor's context parameter, which is the same object stored in
        // the context field.
        wxShare.setListener(new OnResponseListener() {
            @Override
            public void onSuccess() {
                ToastUtil.showToastGREEN(context, "分享完成");
            }

            @Override
            public void onCancel() {
                ToastUtil.showToastWarn(context, "取消分享");
            }

            @Override
            public void onFail(String errStr) {
                ToastUtil.showToastRED(context, "分享失败");
            }
        });
    }

    /**
     * 提示谈出框
     *
     * @param type 1 错误 2警告 其他成功
     * @param msg  显示的消息
     */
    @JavascriptInterface
    public void showToast(final String msg, final String type) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The type is compared as a string. "1" shows a red toast, "2" a warning, and any
                // other value, such as "0" or "3", the green success toast.
                if (type.equals("1")) {
                    ToastUtil.showToastRED(context, msg);
                } else if (type.equals("2")) {
                    ToastUtil.showToastWarn(context, msg);
                } else {
                    ToastUtil.showToastGREEN(context, msg);
                }
            }
        });
    }

    /**
     * 显示菜单
     *
     * @param text   隐藏显示的字符串
     * @param saveFun 需要保存的js方法
     */
    @JavascriptInterface
    public void showmenu(final String text,final String saveFun) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigned before onShowMenu so that the callback already sees the function name
                // passed with this call.
                commonJsFun=saveFun;
                listener.onShowMenu(text);
            }
        });

    }


    /**
     * 获取鉴权信息
     * @return
     */
    @JavascriptInterface
    public String getAuth() {
        // Builds a single comma-separated string from four fields in fixed order: the stored auth
        // ticket, a fixed key literal, the platform "android" and the app version. It returns
        // synchronously on the bridge thread, since it touches no UI, and the page splits the
        // result on commas.
        return WebConfig.getAuthTicket(context) + ","+"YOUR_APP_KEY" + "," + "android" + "," + DeviceUtil.getAppVersion(context);
    }

    /**
     * 通过h5开启新的浏览器
     *
     * @param url h5页面链接
     */
    @JavascriptInterface
    public void newWebWindow(final String url) {
        // An empty or null url returns silently, without opening anything or showing a toast.
        if (TextUtils.isEmpty(url))
            return;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new browser activity receives the url under web_url and this app's package
                // string under from.
                Intent intent = new Intent(context, BroswerActivity.class);
                intent.putExtra("web_url", url);
                intent.putExtra("from", "com.kc.miniweb");
                context.startActivity(intent);
            }
        });

    }

    /**
     * 隐藏菜单返回原始布局
     */
    @JavascriptInterface
    public void hidemenu() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onHideMenu();
            }
        });
    }


    /**
     * 通过h5拨打电话
     *
     * @param jsonStr 格式 {'unit':'单位名称', 'numbers':['号码1','号码2']}
     */
    @JavascriptInterface
    public void batchCall(final String jsonStr) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The JSON string is passed through unparsed. The empty string and the 1 are fixed
                // for this entry point.
                ActivityHelper.startCallAgent(jsonStr, "", 1);
            }
        });
    }

    /**
     * 显示对话框
     *
     * @param time 超过多少时间后自动对话框消失,传0,则不会自动消失
     */
    @JavascriptInterface
    public void showLoadingDialog(final long time) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created only on first use and then reused, so repeated calls show
                // one instance instead of stacking several.
                try {
                    if (_dialog == null)
                        _dialog = LoadingDialog.createLoadingDialog(context);
                    _dialog.show();
                    if (time != 0L) {
                        // The Handler is created inside the UI runnable, so the delayed dismiss
                        // also runs on the main thread. The time is in milliseconds: 3000 closes
                        // the dialog after three seconds unless it was dismissed earlier.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again at fire time because dismissLoadingDialog or
                                // sendSMS may have closed or replaced the dialog during the delay.
                                // The dismiss targets whatever _dialog holds then.
                                if (_dialog != null
                                        && _dialog.isShowing()) {
                                    try {
                                        _dialog.dismiss();
                                    } catch (Exception e) {
                                        LogUtils.e("关闭对话框出错" + e.getMessage());
                                    }
                                }
                            }
                        }, time);
                    }

                } catch (Exception e) {
                    // A failure while creating or showing the dialog becomes a red toast with the
                    // exception message instead of propagating out of the runnable.
                    ToastUtil.showToastRED(context, "显示对话框出错:" + e.getMessage());
                }
            }
        });

    }

    /**
     * 关闭对话框
     */
    @JavascriptInterface
    public void dismissLoadingDialog() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog was ever created or it is already hidden. Errors
                // during dismiss are only logged.
                if (_dialog != null && _dialog.isShowing()) {
                    try {
                        _dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.e("关闭对话框出错" + e.getMessage());
                    }

                }
            }
        });

    }

    /**
     * Forwards the page's show or hide request for the host action bar, switching to the UI thread
     * first.
     */
    @JavascriptInterface
    public void actionBarHideOrShow(final boolean isShow) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.showOrHideActionBar(isShow);
            }
        });
    }

    /**
     * 根据包名打开app,未安装则提示
     *
     * @param packAgeName 包名
     */
    @JavascriptInterface
    public void openApp(final String packAgeName) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // The installed check comes first, so a missing package gives a warning toast
                // instead of a failed launch attempt.
                if (DeviceUtil.isApplicationAvilible(context, packAgeName)) {
                    Utils.startApp(context, packAgeName);
                } else {
                    ToastUtil.showToastWarn(context, "应用未安装");
                }
            }
        });
    }

    /**
     * 刷新
     */
    @JavascriptInterface
    public void webRefresh() {
        // The WebView itself is not touched here; the host performs reload, forward and back
        // through the listener.
        runUiThread(new Runnable() {
            @Override
            public void run() {
                listener.webViewRefresh();
            }
        });
    }

    /**
     * 前进
     */
    @JavascriptInterface
    public void webForward() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                listener.webViewFront();
            }
        });
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void webBack() {

        runUiThread(new Runnable() {
            @Override
            public void run() {
                listener.webViewBack();
            }
        });
    }

    /**
     * 复制微信号并打开微信
     *
     * @param wechatNumber 微信号
     */
    @JavascriptInterface
    public void addWeChat(final String wechatNumber) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Copied before the launch, so the id stays on the clipboard even when the app
                // below cannot be started.
                Utils.copyTextNoTips(wechatNumber, context);
                ToastUtil.showToastGREEN(context, "复制成功，请到微信好友搜索框粘贴添加！");
                try {
                    // Targets the launcher activity of package com.tencent.mm explicitly. NEW_TASK
                    // lets the start work from whatever task the context belongs to.
                    Intent mIntent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setComponent(cmp);
                    context.startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    // ActivityNotFoundException means the target component is absent, which is
                    // reported to the user as the app not being installed.
                    ToastUtil.showToastWarn(context, "检查到您手机没有安装微信，请安装后使用该功能");
                }
            }
        });

    }

    /**
     * Every UI hop goes through the activity's runOnUiThread. It runs the runnable at once when
     * already on the main thread and otherwise posts it to the main queue.
     */
    private void runUiThread(Runnable runnable) {
        ((Activity) context).runOnUiThread(runnable);
    }

    /**
     * Resolves both paths canonically, so ".." segments and symbolic links are followed before
     * comparing. With dir /data/cache, "a.pdf" resolves to /data/cache/a.pdf and passes, while
     * "../a.pdf" resolves to /data/a.pdf and fails.
     */
    private boolean isInsideDir(File dir, String fileName) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, String.valueOf(fileName)).getCanonicalPath();
            // Appending the separator makes a sibling such as /data/cache2/x fail the prefix test.
            // It also rejects a name that resolves to the directory itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory, so callers
            // refuse it.
            return false;
        }
    }


    /**
     * 关闭浏览Activity
     */
    @JavascriptInterface
    public void closeBroswer() {
        ((Activity) context).runOnUiThread(new Runnable() {
            // Finishes the hosting activity, which closes the screen containing this WebView.
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        });
    }


    /**
     * 直接发短信
     *
     * @param phoneNumbers 要发送的号码多个以,区分
     * @param msg          短信内容
     */
    @JavascriptInterface
    public void sendMsg(final String phoneNumbers, final String msg) {
        // These checks run on the bridge thread before any UI hop. Each failure shows a warning
        // and returns, so no dialog appears.
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showToastWarn(context, "短信内容不能为空");
            return;
        }

        if (TextUtils.isEmpty(phoneNumbers)) {
            ToastUtil.showToastWarn(context, "电话号码不能为空");
            return;
        }

        if (!Utils.hasSimCard(context)) {
            ToastUtil.showToastWarn(context, "无sim卡");
            return;
        }

        // Split on commas before the dialog, so "111,222" becomes two entries that are sent
        // separately. No trimming is done, so a space after a comma stays part of the next number.
        final String[] numbers = phoneNumbers.split(",");
        // 页面给出的号码和内容，用户确认后才发送
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is sent until the user taps the send button; the cancel button simply
                // closes the dialog.
                new AlertDialog.Builder(context)
                        .setMessage("发送短信至" + phoneNumbers + "：\n" + msg)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (String s : numbers) {
                                    // Each number goes through sendSMS, which requests SEND_SMS
                                    // permission and shows its own loading dialog for every number
                                    // in the list.
                                    sendSMS(s, msg);
                                }
                            }
                        }).show();
            }
        });

    }


    /**
     * 从系统界面发短信
     *
     * @param phoneNumber 发送号码
     * @param msg         短信内容
     */
    @JavascriptInterface
    public void sendMsgFromSys(String phoneNumber, String msg) {
        // Hands the number and text to ActivityHelper.startSms directly on the bridge thread,
        // without a runOnUiThread hop.
        ActivityHelper.startSms(phoneNumber, msg);
    }

    /**
     * 从系统界面拨打电话
     *
     * @param call 电话号码
     */
    @JavascriptInterface
    public void callFromSys(final String call) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityHelper.startCall(call);
            }
        });
    }

    /**
     * 本地直接拨打手机
     *
     * @param call
     */
    @JavascriptInterface
    public void callFromLocal(final String call) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the number and context to GetAppInfo.callPhone; the dial itself happens
                // there.
                GetAppInfo.callPhone(call, context);
            }
        });
    }

    /**
     * 发送通知栏消息
     *
     * @param msg   消息内容
     * @param title 标题
     */
    @JavascriptInterface
    public void notifyMsg(final String msg, final String title) {
        // Building and posting the notification, and sending the broadcast, all happen only after
        // the 5000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(context, MainActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification here shares one
                // PendingIntent that opens MainActivity.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // From Android 8 a notification needs a channel to be shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating channel "browser" again with the same id leaves the existing
                    // channel in place, so this runs on every call rather than being tracked once.
                    manager.createNotificationChannel(new NotificationChannel("browser", "浏览器", NotificationManager.IMPORTANCE_HIGH));
                }
                // Fixed id 5 makes each new notification replace the previous one instead of
                // adding another. An empty or null title falls back to the default label.
                manager.notify(5, new NotificationCompat.Builder(context, "browser")
                        .setSmallIcon(R.drawable.mb)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.mb))
                        .setContentTitle(TextUtils.isEmpty(title) ? "浏览器" : title)
                        .setContentText(msg)
                        .setContentIntent(pIntent)
                        .setDefaults(Notification.DEFAULT_ALL).build());
                // 发送广播更新未读数目
                Intent unreadIntent = new Intent();
                // Sent after the notification, carrying package com.kc.note and type 1 to whatever
                // listens for action com.desk.unread.receiver.
                unreadIntent.putExtra("packageName", "com.kc.note");
                unreadIntent.putExtra("type", 1);
                unreadIntent.setAction("com.desk.unread.receiver");
                unreadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                context.sendBroadcast(unreadIntent);
            }
        }, 5000);

    }


    /**
     * Alter a pop dialog to display message
     *
     * @param msg the message to display
     */
    @JavascriptInterface
    public void popDialog(String msg) {
        // Builds a message-only dialog with no buttons. Because it is cancelable, the back key
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 将字符串或者网络图片保存到本地相册
     *
     * @param url 将图片保存到本地相册
     */
    @JavascriptInterface
    public void saveImageToPicture(final String url) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // One loading dialog per call. It is shown when the download or decode starts and
                // dismissed on every outcome.
                final Dialog dialog = new LoadingDialog(context);
                // An empty url does nothing at all, not even a toast.
                if (!TextUtils.isEmpty(url)) {
                    // A "http" prefix, which also covers https, selects a network download. Any
                    // other value is treated as a data URL and decoded locally.
                    if (url.startsWith("http")) {
                        FinalHttp http = new FinalHttp();
                        // The folder under external storage is created first because the
                        // downloader writes straight to a file path inside it.
                        File file = new File(Environment.getExternalStorageDirectory() + "/broswer/img");
                        if (!file.exists())
                            file.mkdirs();
                        // The file name is the current time in milliseconds plus .jpg, so a call
                        // at millisecond 123 writes 123.jpg.
                        http.download(url, Environment.getExternalStorageDirectory() + "/broswer/img/"
                                + System.currentTimeMillis() + ".jpg", new AjaxCallBack<File>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                dialog.show();
                            }

                            @Override
                            public void onSuccess(File file) {
                                super.onSuccess(file);
                                dialog.dismiss();
                                if (file != null) {
                                    // The downloaded file is then handed to
                                    // Utils.saveToLocalPicture so it appears in the gallery.
                                    Utils.saveToLocalPicture(file, context);
                                    ToastUtil.showToastGREEN(context, "图片保存成功");
                                } else {
                                    ToastUtil.showToastWarn(context, "图片下载为空");
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String msg) {
                                super.onFailure(t, errorNo, msg);
                                dialog.dismiss();
                                ToastUtil.showToastRED(context, "图片下载失败" + msg);
                            }
                        });
                    } else {
                        // Decoding runs in doInBackground off the main thread. onPreExecute and
                        // onPostExecute run on the main thread, where they show and close the
                        // dialog.
                        new AsyncTask<String, Integer, TaskResult<File>>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                dialog.show();
                            }

                            @Override
                            protected TaskResult<File> doInBackground(String... strings) {
                                TaskResult<File> resultT = new TaskResult<>();
                                File file = new File(Environment.getExternalStorageDirectory() + "/broswer/img");
                                if (!file.exists())
                                    file.mkdirs();
                                if (TextUtils.isEmpty(url)) {
                                    resultT.setSuccess(false);
                                    resultT.setMsg("图片地址为空");
                                } else {
                                    // Only the text after the first comma is decoded. For
                                    // "data:image/png;base64,<payload>" only <payload> is passed
                                    // to Base64.decode, and a string without a comma fails at
                                    // index 1.
                                    byte[] decode = Base64.decode(url.split(",")[1], Base64.DEFAULT);
                                    try {
                                        String filePath = Environment.getExternalStorageDirectory() + "/broswer/img/" + System.currentTimeMillis() + ".jpg";
                                        // The bytes are written unchanged under a .jpg name,
                                        // whatever image format they actually hold.
                                        FileOutputStream fos = new FileOutputStream(filePath);
                                        fos.write(decode);
                                        fos.close();
                                        File fileTmp = new File(filePath);
                                        // The exists check turns a write that left no file into a
                                        // failure result instead of passing a missing file to the
                                        // gallery step.
                                        if (fileTmp.exists()) {
                                            resultT.setData(fileTmp);
                                            resultT.setSuccess(true);
                                        } else {
                                            resultT.setSuccess(false);
                                            resultT.setMsg("图片文件不存在");
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        resultT.setSuccess(false);
                                        resultT.setMsg(e.getMessage());
                                    }
                                }
                                return resultT;
                            }

                            @Override
                            protected void onPostExecute(TaskResult<File> fileTaskResult) {
                                super.onPostExecute(fileTaskResult);
                                // Runs on the main thread, so the gallery update and toast need no
                                // extra hop.
                                if (fileTaskResult.isSuccess()) {
                                    Utils.saveToLocalPicture(fileTaskResult.getData(), context);
                                    ToastUtil.showToastGREEN(context, "图片保存成功");
                                } else {
                                    ToastUtil.showToastRED(context, "图片保存失败" + fileTaskResult.getMsg());
                                }
                                dialog.dismiss();
                            }
                        }.execute(url);
                    }
                }
            }
        });

    }


    /**
     * 保存文件到本地
     *
     * @param fileName
     * @param url
     */
    @JavascriptInterface
    public void saveFileToLocal(final String fileName, final String url) {
        // The download callbacks show and close this dialog; nothing shows if url is empty.
        final Dialog dialog = new LoadingDialog(context);
        if (!TextUtils.isEmpty(url)) {
            // The name must resolve strictly inside the external cache directory. "report.pdf"
            // passes, and "../x" is rejected before any network call.
            if (!isInsideDir(context.getExternalCacheDir(), fileName)) {
                ToastUtil.showToastWarn(context, "文件名不合法");
                return;
            }
            FinalHttp http = new FinalHttp();
            // The target is the same cache-directory path that isInsideDir just approved, so the
            // check and the write refer to one location.
            http.download(url, context.getExternalCacheDir().getPath() + "/" + fileName, new AjaxCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                    dialog.show();
                }

                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    dialog.dismiss();
                    if (file != null) {
                        ToastUtil.showToastGREEN(context, "文件保存成功");
                    } else {
                        ToastUtil.showToastWarn(context, "文件下载为空");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String msg) {
                    super.onFailure(t, errorNo, msg);
                    dialog.dismiss();
                    ToastUtil.showToastRED(context, "图片下载失败" + msg);
                }
            });
        }
    }

    /**
     * 广播微信号后打开微信
     *
     * @param number
     */
    @JavascriptInterface
    public void chatWx(String number) {
        // The number is broadcast on action com.clouddesk.access before the chat app is opened.
        // The broadcast is sent whether or not anything receives it.
        Intent intent = new Intent();
        intent.setAction("com.clouddesk.access");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("number", number);
        context.sendBroadcast(intent);
        openWx();
    }

    /**
     * Uses the same explicit launcher target as addWeChat and starts it in a new task.
     */
    private void openWx() {
        Intent mIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setComponent(cmp);
        context.startActivity(mIntent);
    }


    /**
     * 清除缓存
     */
    @JavascriptInterface
    public void clearCache() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because WebView calls are made from the thread that owns
                // the view.
                mWebView.clearCache(true);
            }
        });
    }


    /**
     * 设置状态栏背景颜色
     * 透明色需要传#00ffffff
     *
     * @param color 状态栏颜色 传值可以仿照上面透明色
     */
    @JavascriptInterface
    public void setStatusBar(final String color) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // The window calls require API 21 or higher; on older devices only setRootView
                // runs.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    ((Activity) context).getWindow().setStatusBarColor(Color.parseColor(color));
                }
                // Passed true here and in setNoFilt, but false in setFilt, the mode whose bar is
                // fully transparent.
                Utils.setRootView((Activity) context, true);
            }
        });
    }

    /**
     * Looks up the framework dimen status_bar_height by name at runtime and returns its pixel size
     * as a string, for example "72", so the page can pad its layout.
     */
    @JavascriptInterface
    public String getStatusBarHeight() {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId) + "";
    }


    /**
     * 设置状态栏透明模式
     */
    @JavascriptInterface
    public void setFilt() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same flags as setStatusBar, but the fully transparent color is fixed in
                // code instead of coming from the page.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    ((Activity) context).getWindow().setStatusBarColor(Color.parseColor("#00ffffff"));
                }
                Utils.setRootView((Activity) context, false);
            }
        });
    }


    /**
     * 设置状态栏模式为纯色模式，状态栏颜色白色，字体为黑色
     */
    @JavascriptInterface
    public void setNoFilt() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    ((Activity) context).getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
                }
                Utils.setRootView((Activity) context, true);
            }
        });
    }


    /*********************
     * 快捷分享及微信第三方分享
     ***********************/

    /**
     * 跳转QQ聊天窗口
     *
     * @param qqNumber
     */
    @JavascriptInterface
    public void chatQq(String qqNumber) {
        // The number is concatenated into the query of an mqqwpa chat URI, which is opened with
        // ACTION_VIEW.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1")));
    }

    /**
     * 快捷分享至QQ
     *
     * @param text
     * @param imgs
     */
    @JavascriptInterface
    public void quickShareQq(String text, String imgs) {
        // The arguments are swapped because shareToQQ takes the images first and the text second.
        shareToQQ(imgs, text);
    }

    /**
     * 下载文件后分享到QQ
     *
     * @param fileName 文件名
     * @param url 文件地址
     */
    @JavascriptInterface
    public void quickShareFileQq(final String fileName, final String url) {
        // Type 3 selects the QQ branch of the private shareFile, which downloads the file and then
        // shares it.
        shareFile(3, url, fileName);
    }

    /**
     * 快捷分享至QQ空间
     *
     * @param content 分享内容
     * @param imgs    分享的图片
     */
    @JavascriptInterface
    public void quickShareToQZone(final String content, String imgs) {
        // Only the text is shared to QQ Zone; imgs is not used.
        CommonTool.shareToQQZoneForText(context, content);
    }


    /**
     * 分享内容到微信好友,分享后显示toast
     *
     * @param content 分享的文字内容
     * @param imgs    分享的图片，多个图片用分号连接
     */
    @JavascriptInterface
    public void quickShareToWxFriend(final String content, String imgs) {
        // The images go first, matching sharePaperToWxFriend's parameter order; the result is a
        // chat share with scene 0.
        sharePaperToWxFriend(imgs, content);

    }

    /**
     * 下载文件后分享到微信好友
     *
     * @param fileName 文件名
     * @param url 文件地址
     */
    @JavascriptInterface
    public void quickShareToFileWxFriend(final String fileName, final String url) {
        // Type 1 selects the WeChat branch of the private shareFile.
        shareFile(1, url, fileName);
    }


    /**
     * 分享内容到微信朋友圈
     *
     * @param content 分享的文字内容
     * @param imgs    分享的图片，多个图片用分号连接
     */
    @JavascriptInterface
    public void quickShareToWxTimeLine(final String content, String imgs) {
        // Same image handling as the friend share, but the first bitmap goes to the timeline with
        // scene 1.
        shareToWechatMoment(imgs, content);
    }

    /**
     * 快捷分享到小程序
     *
     * @param miniAppId      小程序原始id
     * @param extraData      打开小程序额外数据
     * @param miniProgramType 小程序版本类型
     * @param programPath    小程序路径
     * @param title          小程序标题
     * @param description    小程序描述
     * @param picUrl         小程序网络预览图地址
     */
    public void quickShareWxSmallProgram(final String miniAppId, final int miniProgramType, final String programPath,
                                         final String title, final String description, final String picUrl,
                                         final String extraData){

    }

    /**
     * 显示分享弹窗，分享网页链接
     *
     * @param url         分享的链接
     * @param content     分享的文字内容
     * @param title       分享页面的标题
     * @param imgUrl      分享的图片
     * @param phoneNumber 短信分享的号码，可以为空
     */
    @JavascriptInterface
    public void shareWebPage(final String url, final String content, final String title,
                             final String imgUrl, final String phoneNumber) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Share codes: 1 and 2 send a web-page card to WeChat chat (scene 0) or timeline
                // (scene 1). 3 and 4 send the content followed by the url as text, and 5 copies
                // that text. 8 and 9 first check that the app is installed, 10 goes to SMS, and
                // any other code is ignored.
                popupWindow = new SharePopupWindow(context, 100, new SharePopupWindow.ShareOnClickListener() {
                    @Override
                    public void shareClick(ShareBean shareBean) {
                        // Dismissed before dispatch, so the popup closes even when the chosen
                        // share only shows a warning.
                        popupWindow.dismiss();
                        switch (shareBean.type) {
                            case 1:
                                shareWebPageToWechat(imgUrl, content, title, url, 0);
                                break;
                            case 2:
                                shareWebPageToWechat(imgUrl, content, title, url, 1);
                                break;
                            case 3:
                                shareByType(3, content + url, "");
                                break;
                            case 4:
                                shareByType(4, content + url, "");
                                break;
                            case 5:
                                Utils.copyText(content + url, context);
                                break;
                            case 8:
                                if (!DeviceUtil.isApplicationAvilible(context, "com.tencent.wework")) {
                                    ToastUtil.showToastWarn(context, "未安装企业微信");
                                } else {
                                    shareByType(8, content + url, "");
                                }
                                break;
                            case 9:
                                if (!DeviceUtil.isApplicationAvilible(context, "com.tencent.tim")) {
                                    ToastUtil.showToastWarn(context, "未安装腾讯TIM");
                                } else {
                                    shareByType(9, content + url, "");
                                }
                                break;
                            case 10:
                                // A blank phoneNumber opens the system composer with the text. A
                                // non-blank one sends directly once permission is granted.
                                sendMsgDialog(phoneNumber, content + url);
                                break;
                            default:
                                break;
                        }
                    }
                });

                // Anchored to the WebView at its bottom edge with no offset.
                popupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
            }
        });

    }

    /**
     * 显示分享弹窗
     *
     * @param imgs 允许图片为空
     */
    @JavascriptInterface
    public void share(final String text, final String imgs, final String phone) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same code table as shareWebPage, but codes 1 to 4 pass the page's text
                // and images to shareByType. Code 1 therefore shares images to chat rather than a
                // link card.
                popupWindow = new SharePopupWindow(context, 100, new SharePopupWindow.ShareOnClickListener() {
                    @Override
                    public void shareClick(ShareBean shareBean) {
                        popupWindow.dismiss();
                        switch (shareBean.type) {
                            case 1:
                                shareByType(1, text, imgs);
                                break;
                            case 2:
                                shareByType(2, text, imgs);
                                break;
                            case 3:
                                shareByType(3, text, imgs);
                                break;
                            case 4:
                                shareByType(4, text, imgs);
                                break;
                            case 5:
                                Utils.copyText(text, context);
                                break;
                            case 8:
                                if (!DeviceUtil.isApplicationAvilible(context, "com.tencent.wework")) {
                                    ToastUtil.showToastWarn(context, "未安装企业微信");
                                } else {
                                    shareByType(8, text, imgs);
                                }
                                break;
                            case 9:
                                if (!DeviceUtil.isApplicationAvilible(context, "com.tencent.tim")) {
                                    ToastUtil.showToastWarn(context, "未安装腾讯TIM");
                                } else {
                                    shareByType(9, text, imgs);
                                }
                                break;
                            case 10:
                                sendMsgDialog(phone, text);
                                break;
                            default:
                                break;
                        }
                    }
                });
                popupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
            }
        });

    }


    /**
     * 显示分享文件的弹窗,文件下载后分享
     *
     * @param url      文件下载地址
     * @param fileName 文件名称
     */
    @JavascriptInterface
    public void shareFile(final String url, final String fileName) {
        // The popup appears only after ACCESS_NETWORK_STATE is granted; a refusal shows a warning
        // and no popup.
        RxPermissions permissions = new RxPermissions((Activity) context);
        permissions.request(Manifest.permission.ACCESS_NETWORK_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGranted) throws Exception {
                if (!isGranted) {
                    ToastUtil.showToastWarn(context, "您没有授权该权限，请在设置中打开授权");
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only codes 1, 3, 8 and 9 lead to a download, the same codes the
                            // private shareFile understands. Any other selection just closes the
                            // popup.
                            popupWindow = new SharePopupWindow(context, 200, new SharePopupWindow.ShareOnClickListener() {
                                @Override
                                public void shareClick(ShareBean shareBean) {
                                    popupWindow.dismiss();
                                    switch (shareBean.type) {
                                        case 1:
                                            shareFile(1, url, fileName);
                                            break;
                                        case 3:
                                            shareFile(3, url, fileName);
                                            break;
                                        case 8:
                                            if (!DeviceUtil.isApplicationAvilible(context, "com.tencent.wework")) {
                                                ToastUtil.showToastWarn(context, "未安装企业微信");
                                            } else {
                                                shareFile(8, url, fileName);
                                            }
                                            break;
                                        case 9:
                                            if (!DeviceUtil.isApplicationAvilible(context, "com.tencent.tim")) {
                                                ToastUtil.showToastWarn(context, "未安装腾讯TIM");
                                            } else {
                                                shareFile(9, url, fileName);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            popupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
                        }
                    });
                }
            }
        });
    }


    /**
     * 分享到微信网页
     *
     * @param img
     * @param description 分享页面的描述
     * @param title       分享页面的标题
     * @param url         分享连接
     * @param scene       分享类型0：聊天界面	1：朋友圈
     */
    private void shareWebPageToWechat(final String img, final String description, final String title, final String url, final int scene) {
        // With an image, a thumbnail is fetched or decoded in the background and the share happens
        // in onPostExecute. Without one, the app's miniweb drawable becomes the thumbnail and the
        // share happens immediately.
        if (!TextUtils.isEmpty(img)) {
            final Dialog dialog = new LoadingDialog(context);
            AsyncTask asyncTask = new AsyncTask<String, Integer, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected Bitmap doInBackground(String... strings) {
                    Bitmap bitmap = null;
                    try {
                        if (strings[0].startsWith("http")) {
                            // Remote images load through Glide at 500 by 500. get() blocks this
                            // worker thread until the bitmap is ready or fails.
                            bitmap = Glide.with(context).load(strings[0]).asBitmap().into(500, 500).get();
                        } else {
                            // Any other value is treated as a data URL, and only the part after
                            // the first comma is decoded.
                            byte[] decodedString = Base64.decode(strings[0].split(",")[1], Base64.DEFAULT);
                            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // A null bitmap, from a failed load or undecodable bytes, skips the share
                    // without a message. The dialog still closes.
                    if (bitmap != null) {
                        wxShare.shareWebPage(url, title, description, bitmap, scene);
                    }
                    dialog.dismiss();
                }
            };
            asyncTask.execute(new String[]{img});
            // Closing the dialog early cancels the load. onPostExecute's own dismiss also reaches
            // this listener, and cancelling a finished task has no effect.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    asyncTask.cancel(true);
                }
            });
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.miniweb);
            wxShare.shareWebPage(url,title,description,bitmap,scene);
        }
    }

    /**
     * 分享图片到微信，多张图片时保存到相册，相册保存后可在微信中引用相册图片
     *
     * @param imgs    图片
     * @param content 分享的文字内容
     */
    @JavascriptInterface
    public void sharePaperToWxFriend(String imgs, final String content) {

        // Turns the string into a list of sources and loads them all in the background. Several
        // images are also saved to the gallery, and only the first is shared through wxShare in
        // chat scene 0.
        if (!TextUtils.isEmpty(imgs)) {
            String tmp = "";
            // Only when the whole string begins with data is ";base64," rewritten to a comma, so
            // the semicolon inside each data URL cannot split it.
            // "data:image/png;base64,A;data:image/png;base64,B" becomes
            // "data:image/png,A;data:image/png,B", which splits into two entries.
            if (imgs.startsWith("data")) {
                tmp = imgs.replaceAll(";base64,", ",");
            } else {
                tmp = imgs;
            }
            String[] imgsUrl = tmp.split(";"); //多张图片以分号分隔
            final Dialog dialog = new LoadingDialog(context);
            AsyncTask asyncTask = new AsyncTask<String, Integer, Bitmap[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected Bitmap[] doInBackground(String... strings) {
                    Bitmap[] bitmaps = new Bitmap[strings.length];
                    for (int i = 0; i < strings.length; i++) {
                        try {
                            Log.e("browser", "正在下载图片" + strings[i]);
                            if (strings[i].startsWith("http")) {
                                // This path uses DiskCacheStrategy.ALL, so fetched images are kept
                                // in Glide's disk cache.
                                bitmaps[i] = Glide.with(context).load(strings[i]).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(500, 500).get();
                            } else {
                                byte[] decodedString = Base64.decode(strings[i].split(",")[1], Base64.DEFAULT);
                                bitmaps[i] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            }
                            // With two or more images every one, the first included, is written to
                            // the gallery. A single image is only shared, never saved.
                            if (strings.length > 1) {
                                Utils.saveImageToGallery(context, bitmaps[i]);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(Bitmap[] bitmaps) {
                    super.onPostExecute(bitmaps);
                    dialog.dismiss();

                    // Success depends on the first slot only. With three entries and the first
                    // loaded, the text is copied, the toast reports 2 pictures saved, and
                    // bitmaps[0] is shared.
                    if (bitmaps.length == 0 || bitmaps[0] == null) {
                        ToastUtil.showToastRED(context, "图片下载失败");
                        return;
                    } else {
                        if (!TextUtils.isEmpty(content)) {
                            Utils.copyTextNoTips(content, context);
                            if (bitmaps.length > 1) {
                                ToastUtil.showToastGREEN(context, "文字复制成功，可直接粘贴！" + (bitmaps.length-1) + "张图片保存到相册，可直接引用！");
                            } else {
                                ToastUtil.showToastGREEN(context, "文字复制成功，可直接粘贴！");
                            }
                        } else if (bitmaps.length > 1) {
                            ToastUtil.showToastGREEN(context, (bitmaps.length-1) + "张图片保存到相册，可直接引用！");
                        }
                        wxShare.shareImage(bitmaps[0], 0);
                    }
                }
            };
            asyncTask.execute(imgsUrl);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    asyncTask.cancel(true);
                }
            });
        } else {
            // With no images, the text goes to the clipboard and ShareTools opens the friend share
            // without bitmaps.
            if (!TextUtils.isEmpty(content)) {
                Utils.copyTextNoTips(content, context);
                ToastUtil.showToastGREEN(context, "文字复制成功，可直接粘贴！");
            }
            ShareTools shareTools = new ShareTools(context);
            shareTools.shareWeChatFriend("", content, ShareTools.DRAWABLE, null);
        }
    }


    /**
     * 分享图片到微信朋友圈，多张图片时保存到相册，相册保存后可在微信中引用相册图片
     *
     * @param imgs   图片,原图地址每张图片用分号隔开
     * @param content 分享的文字信息
     */
    private void shareToWechatMoment(String imgs, final String content) {
        // Mirrors sharePaperToWxFriend, but shares the first bitmap with scene 1 and uses Glide's
        // default cache strategy. Without images it falls back to
        // ShareTools.shareWeChatFriendCircle.
        if (!TextUtils.isEmpty(imgs)) {
            String tmp = "";
            if (imgs.startsWith("data")) {
                tmp = imgs.replaceAll(";base64,", ",");
            } else {
                tmp = imgs;
            }
            String[] imgsUrl = tmp.split(";"); //多张图片以分号分隔
            final Dialog dialog = new LoadingDialog(context);
            AsyncTask asyncTask = new AsyncTask<String, Integer, Bitmap[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected Bitmap[] doInBackground(String... strings) {
                    Bitmap[] bitmaps = new Bitmap[strings.length];
                    for (int i = 0; i < strings.length; i++) {
                        try {
                            Log.e("browser", "正在下载图片" + strings[i]);
                            if (strings[i].startsWith("http")) {
                                bitmaps[i] = Glide.with(context).load(strings[i]).asBitmap().into(500, 500).get();
                            } else {
                                byte[] decodedString = Base64.decode(strings[i].split(",")[1], Base64.DEFAULT);
                                bitmaps[i] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            }
                            // Saved to the gallery only when there are several images, as in the
                            // friend share, so the user can attach the rest by hand.
                            if (strings.length > 1) {
                                Utils.saveImageToGallery(context, bitmaps[i]);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(Bitmap[] bitmaps) {
                    super.onPostExecute(bitmaps);
                    dialog.dismiss();
                    // A failed first image stops the share with a red toast, even if later images
                    // loaded.
                    if (bitmaps.length == 0 || bitmaps[0] == null) {
                        ToastUtil.showToastRED(context, "图片下载失败");
                        return;
                    } else {
                        if (!TextUtils.isEmpty(content)) {
                            Utils.copyTextNoTips(content, context);
                            if (bitmaps.length > 1) {
                                ToastUtil.showToastGREEN(context, "文字复制成功，可直接粘贴！" + (bitmaps.length-1) + "张图片保存到相册，可直接引用！");
                            } else {
                                ToastUtil.showToastGREEN(context, "文字复制成功，可直接粘贴！");
                            }
                        } else if (bitmaps.length > 1) {
                            ToastUtil.showToastGREEN(context, (bitmaps.length-1) + "张图片保存到相册，可直接引用！");
                        }
                        wxShare.shareImage(bitmaps[0], 1);
                    }
                }
            };
            asyncTask.execute(imgsUrl);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    asyncTask.cancel(true);
                }
            });
        } else {
            if (!TextUtils.isEmpty(content)) {
                Utils.copyTextNoTips(content, context);
                ToastUtil.showToastGREEN(context, "文字复制成功，可直接粘贴！");
            }
            ShareTools shareTools = new ShareTools(context);
            shareTools.shareWeChatFriendCircle("", content, null);
        }
    }


    /**
     * 快捷分享至QQ
     *
     * @param content 分享内容
     * @param imgs    分享的图片
     */
    private void shareToQQ(String imgs, final String content) {

        // Unlike the WeChat paths, onPostExecute always shares. The text goes through CommonTool,
        // and the whole bitmap array, null slots included, goes through ShareTools.shareQQFriend.
        // Nothing is saved to the gallery.
        if (!TextUtils.isEmpty(imgs)) {
            String tmp = "";
            if (imgs.startsWith("data")) {
                tmp = imgs.replaceAll(";base64,", ",");
            } else {
                tmp = imgs;
            }
            String[] imgsUrl = tmp.split(";"); //多张图片以分号分隔
            final Dialog dialog = new LoadingDialog(context);
            AsyncTask asyncTask = new AsyncTask<String, Integer, Bitmap[]>() {


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();

                }

                @Override
                protected Bitmap[] doInBackground(String... strings) {
                    Bitmap[] bitmaps = new Bitmap[strings.length];
                    for (int i = 0; i < strings.length; i++) {
                        try {
                            if (strings[i].startsWith("http")) {
                                bitmaps[i] = Glide.with(context).load(strings[i]).asBitmap().into(500, 500).get();
                            } else {
                                byte[] decodedString = Base64.decode(strings[i].split(",")[1], Base64.DEFAULT);
                                bitmaps[i] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(Bitmap[] bitmaps) {
                    super.onPostExecute(bitmaps);
                    dialog.dismiss();
                    // Runs the text share before the image share, after the dialog has already
                    // closed.
                    CommonTool.shareToQQForText(context, content);
                    ShareTools shareTools = new ShareTools(context);
                    shareTools.shareQQFriend("", content, ShareTools.DRAWABLE,bitmaps);
                }
            };
            asyncTask.execute(imgsUrl);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    asyncTask.cancel(true);
                }
            });
        } else {
            // Without images, only the text share runs.
            CommonTool.shareToQQForText(context, content);
        }

    }

    private void shareToWechatQiye(String imgs, final String content) {
        // Same load-then-share shape as shareToQQ: CommonTool.shareWork sends the text and
        // ShareTools.shareWework the bitmaps, nulls included.
        if (!TextUtils.isEmpty(imgs)) {
            String tmp = "";
            if (imgs.startsWith("data")) {
                tmp = imgs.replaceAll(";base64,", ",");
            } else {
                tmp = imgs;
            }
            String[] imgsUrl = tmp.split(";"); //多张图片以分号分隔
            final Dialog dialog = new LoadingDialog(context);
            AsyncTask asyncTask = new AsyncTask<String, Integer, Bitmap[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected Bitmap[] doInBackground(String... strings) {
                    Bitmap[] bitmaps = new Bitmap[strings.length];
                    for (int i = 0; i < strings.length; i++) {
                        try {
                            if (strings[i].startsWith("http")) {
                                bitmaps[i] = Glide.with(context).load(strings[i]).asBitmap().into(500, 500).get();
                            } else {
                                byte[] decodedString = Base64.decode(strings[i].split(",")[1], Base64.DEFAULT);
                                bitmaps[i] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(Bitmap[] bitmaps) {
                    super.onPostExecute(bitmaps);
                    dialog.dismiss();
                    // Both calls run even when every image failed, since the bitmap array is not
                    // checked.
                    CommonTool.shareWork(context, content);
                    ShareTools shareTools = new ShareTools(context);
                    shareTools.shareWework("", content, bitmaps);
                }
            };
            asyncTask.execute(imgsUrl);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    asyncTask.cancel(true);
                }
            });
        } else {
            CommonTool.shareWork(context, content);
        }
    }

    private void shareTim(String imgs, final String content) {
        // Same shape again: text through CommonTool.shareTim, then the bitmap array through
        // ShareTools.shareTIM.
        if (!TextUtils.isEmpty(imgs)) {
            String tmp = "";
            if (imgs.startsWith("data")) {
                tmp = imgs.replaceAll(";base64,", ",");
            } else {
                tmp = imgs;
            }
            String[] imgsUrl = tmp.split(";"); //多张图片以分号分隔
            final Dialog dialog = new LoadingDialog(context);
            AsyncTask asyncTask = new AsyncTask<String, Integer, Bitmap[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected Bitmap[] doInBackground(String... strings) {
                    Bitmap[] bitmaps = new Bitmap[strings.length];
                    for (int i = 0; i < strings.length; i++) {
                        try {
                            if (strings[i].startsWith("http")) {
                                bitmaps[i] = Glide.with(context).load(strings[i]).asBitmap().into(500, 500).get();
                            } else {
                                byte[] decodedString = Base64.decode(strings[i].split(",")[1], Base64.DEFAULT);
                                bitmaps[i] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(Bitmap[] bitmaps) {
                    super.onPostExecute(bitmaps);
                    dialog.dismiss();
                    CommonTool.shareTim(context, content);
                    ShareTools shareTools = new ShareTools(context);
                    shareTools.shareTIM("", content, bitmaps);
                }
            };
            asyncTask.execute(imgsUrl);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    asyncTask.cancel(true);
                }
            });
        } else {
            CommonTool.shareTim(context, content);
        }
    }


    /**
     * 下载文件后分享到指定应用
     *
     * @param type     类型
     * @param url      文件远程地址
     * @param fileName 文件名
     */
    private void shareFile(final int type, final String url, final String fileName) {
        // The guards run in order: an empty url, a fileName outside the external cache dir, too
        // little storage, then no network. Each one stops before any dialog or request.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToastWarn(context, "文件地址不能为空");
        } else {
            if (!isInsideDir(context.getExternalCacheDir(), fileName)) {
                ToastUtil.showToastWarn(context, "文件名不合法");
                return;
            } else if (!Utils.checkUseableSize(context, "当前可用存储空间不足，建议清除存储空间再试")) {
                return;
            } else if (!NetUtils.isConnected(context)) {
                ToastUtil.showToastRED(context, "请检查网络环境");
                return;
            } else {
                final android.app.ProgressDialog dialog = new android.app.ProgressDialog(context);
                dialog.setMessage("正在下载文件...");
                // Not cancelable, so the progress dialog stays up until onError or onResponse
                // closes it.
                dialog.setCancelable(false);
                // The horizontal style shows a 0 to 100 bar that inProgress fills.
                dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
                dialog.show();
                System.out.println("download file=" + url);
                OkHttpUtils.get()
                        .url(url)
                        .build()
                        .execute(new FileCallBack(context.getExternalCacheDir().getAbsolutePath(), fileName) {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showToastRED(context, "下载文件失败");
                                e.printStackTrace();
                                dialog.dismiss();
                            }

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                // progress is a fraction, so 0.42 becomes 42 on the bar.
                                dialog.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                dialog.dismiss();
                                // The codes match the popup: 3 goes to QQ and 1 to WeChat as file
                                // paths, 8 to CommonTool.shareWorkFile, and 9 passes the File
                                // itself to CommonTool.shareFile. Any other code leaves the file
                                // downloaded with no share.
                                switch (type) {
                                    case 3:
                                        CommonTool.shareToQQForFile(context, response.getPath());
                                        break;
                                    case 1:
                                        CommonTool.shareToWechatForFile(context, response.getPath());
                                        break;
                                    case 8:
                                        CommonTool.shareWorkFile(context, response.getPath());
                                        break;
                                    case 9:
                                        CommonTool.shareFile(context, response);
                                        break;
                                }
                            }

                        });
            }
        }
    }

    /**
     * 显示分享对话框
     *
     * @param phoneNumber 电话号码可以为空
     * @param content 短信内容
     */
    private void sendMsgDialog(String phoneNumber, final String content) {
        // With a number, the message is sent directly and must have text. Without one, the content
        // goes to the default SMS app through an smsto: intent with no recipient.
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToastWarn(context, "短信内容不能为空");
                return;
            }
            sendSMS(phoneNumber, content);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", content);
            context.startActivity(intent);
        }
    }


    /**
     * Permission is requested on every call. If granted, a new loading dialog replaces _dialog and
     * SmsManager sends the text.
     */
    public void sendSMS(final String phoneNumber, final String content) {
        RxPermissions permissions = new RxPermissions((Activity) context);
        permissions.request(Manifest.permission.SEND_SMS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGranted) throws Exception {
                if (!isGranted) {
                    // A refusal only warns; no dialog is shown and nothing is sent.
                    ToastUtil.showToastWarn(context, "您没有授权该权限，请在设置中打开授权");
                } else {
                    // This dialog is not closed in this method. It stays until onSendMsgSuccess or
                    // dismissLoadingDialog dismisses it.
                    _dialog = LoadingDialog.createLoadingDialog(context);
                    _dialog.show();
                    SmsManager smsManager = SmsManager.getDefault();
                    // Over 70 characters, divideMessage splits the text and it is sent as a
                    // multipart message. 150 characters take this branch, and 70 or fewer go out
                    // in one sendTextMessage.
                    if (content.length() > 70) {
                        ArrayList<String> messages = smsManager.divideMessage(content);
                        Intent sentIntent = new Intent("SENT_SMS_ACTION");
                        ArrayList<PendingIntent> mSendPI = new ArrayList<PendingIntent>();
                        for (int i = 0; i < messages.size(); i++) {
                            // The same action, request code 0 and FLAG_UPDATE_CURRENT on each pass
                            // give every part an equivalent PendingIntent. The list length
                            // therefore matches the number of parts.
                            PendingIntent pi = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            mSendPI.add(pi);
                        }
                        smsManager.sendMultipartTextMessage(phoneNumber, null, messages, mSendPI, null);
                    } else {
                        Intent sentIntent = new Intent("SENT_SMS_ACTION");
                        // The sent status comes back as a broadcast with action SENT_SMS_ACTION.
                        // The null last argument means no delivery reports are requested.
                        PendingIntent mSendPI = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        smsManager.sendTextMessage(phoneNumber, null, content, mSendPI, null);
                    }
                }
            }
        });
    }

    /**
     * Closes whatever _dialog holds, including one shown by showLoadingDialog. It does nothing
     * when that dialog is hidden or was never created.
     */
    public void onSendMsgSuccess() {
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
    }

    /**
     * 按分享类型分发分享
     *
     * @param type  分享类型
     * @param imgs  图片
     * @param content 内容
     */
    private void shareByType(int type, String content, String imgs) {
        // Callers pass the content before the images. Codes: 1 chat, 2 timeline, 3 QQ, 4 QZone
        // text only, 5 clipboard, 8 and 9 through shareToWechatQiye and shareTim. Any other code,
        // 10 included, does nothing.
        switch (type) {
            case 1:
                shareToWechat(imgs, content);
                break;
            case 2:
                shareToWechatMoment(imgs, content);
                break;
            case 3:
                shareToQQ(imgs, content);
                break;
            case 4:
                CommonTool.shareToQQZoneForText(context, content);
                break;
            case 5:
                Utils.copyText(content, context);
                break;
            case 8:
                shareToWechatQiye(imgs, content);
                break;
            case 9:
                shareTim(imgs, content);
                break;
        }
    }


    /**
     * 快捷分享至微信
     *
     * @param content 分享内容
     * @param imgs    分享的图片
     */
    private void shareToWechat(final String imgs, final String content) {
        // Same load pattern as shareToQQ, but with DiskCacheStrategy.NONE, so each remote image is
        // downloaded again instead of read from Glide's disk cache.
        if (!TextUtils.isEmpty(imgs)) {
            String tmp = "";
            if (imgs.startsWith("data")) {
                tmp = imgs.replaceAll(";base64,", ",");
            } else {
                tmp = imgs;
            }
            String[] imgsUrl = tmp.split(";"); //多张图片以分号分隔
            final Dialog dialog = new LoadingDialog(context);
            AsyncTask asyncTask = new AsyncTask<String, Integer, Bitmap[]>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();

                }

                @Override
                protected Bitmap[] doInBackground(String... strings) {
                    Bitmap[] bitmaps = new Bitmap[strings.length];
                    for (int i = 0; i < strings.length; i++) {
                        try {
                            if (strings[i].startsWith("http")) {
                                bitmaps[i] = Glide.with(context).load(strings[i]).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(500, 500).get();
                            } else {
                                byte[] decodedString = Base64.decode(strings[i].split(",")[1], Base64.DEFAULT);
                                bitmaps[i] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(Bitmap[] bitmaps) {
                    super.onPostExecute(bitmaps);
                    // The text share via CommonTool runs before ShareTools receives the bitmaps,
                    // and the dialog closes only after both calls return.
                    CommonTool.shareToWechatForText(context, content);
                    ShareTools shareTools = new ShareTools(context);
                    shareTools.shareWeChatFriend("answer", content, ShareTools.DRAWABLE, bitmaps);
                    dialog.dismiss();
                }
            };
            asyncTask.execute(imgsUrl);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    asyncTask.cancel(true);
                }
            });
        } else {
            // Without images, only the text goes to WeChat, with no loading dialog or background
            // task.
            CommonTool.shareToWechatForText(context, content);
        }
    }

}
