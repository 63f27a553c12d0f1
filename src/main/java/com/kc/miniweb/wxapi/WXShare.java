/*
 * Builds a webpage or image message, sends it through the WeChat SDK's IWXAPI, and waits for the
 * reply that WXEntryActivity rebroadcasts locally under ACTION_RESP. The receiver is registered
 * only after sendReq succeeds, and it removes itself on the first reply. It maps ERR_OK to
 * onSuccess, ERR_USER_CANCEL to onCancel and every other code to onFail. Set the listener before
 * sharing, otherwise failures and replies are dropped.
 */
package com.kc.miniweb.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.kc.miniweb.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 通过微信开放平台 SDK 分享网页和图片。AppID 取自字符串资源 mw_wechat_app_id；
 * 微信的回复经 WXEntryActivity 以本地广播 ACTION_RESP 送回；请求未能发出时报告失败。
 */
public class WXShare {
    public static final String ACTION_RESP = "com.kc.miniweb.wxapi.RESP";
    private static final int THUMB_SIZE = 150;

    private final Context context;
    private final IWXAPI api;
    private OnResponseListener listener;
    private BroadcastReceiver receiver;

    public WXShare(Context context) {
        this.context = context;
        String appId = context.getString(R.string.mw_wechat_app_id);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        // The app is registered with the AppID once per instance, before any sendReq.
        api.registerApp(appId);
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    /**
     * @param scene 0 聊天界面，1 朋友圈
     */
    public void shareWebPage(String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The thumbnail is optional here. shareImage always makes one from the bitmap it
            // shares.
            msg.thumbData = thumbData(thumb);
        }
        send("webpage", msg, scene);
    }

    /**
     * @param scene 0 聊天界面，1 朋友圈
     */
    public void shareImage(Bitmap bitmap, int scene) {
        if (bitmap == null) {
            if (listener != null) {
                // A null bitmap is reported as a failure without contacting the SDK.
                listener.onFail("图片为空");
            }
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.thumbData = thumbData(bitmap);
        send("img", msg, scene);
    }

    private void send(String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is the type plus the current millis, such as webpage<millis>, so each request is
        // told apart.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 1 goes to a chat; for example, 0 and 2 both send to WXSceneSession.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // When sendReq returns false, no receiver is registered, so no reply is awaited.
        if (api.sendReq(req)) {
            waitForResponse();
        } else if (listener != null) {
            listener.onFail("请求未发出");
        }
    }

    private void waitForResponse() {
        if (receiver != null) {
            // Only one receiver exists at a time. A share sent while one is waiting adds no second
            // receiver.
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Unregistering first makes the receiver one-shot. Clearing the field lets the
                // next send register again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                receiver = null;
                if (listener == null) {
                    return;
                }
                // A missing errCode is read as ERR_COMM, so it ends in onFail.
                int errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    listener.onSuccess();
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    listener.onCancel();
                } else {
                    listener.onFail(intent.getStringExtra("errStr"));
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_RESP));
    }

    private static byte[] thumbData(Bitmap bitmap) {
        // The thumbnail is scaled to 150 by 150 pixels whatever the source aspect ratio, then
        // encoded as JPEG at quality 80.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
