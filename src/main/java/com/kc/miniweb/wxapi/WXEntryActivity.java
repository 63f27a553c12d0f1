/*
 * Receives the result intent from WeChat and lets the SDK route it to onResp. It then rebroadcasts
 * the error code and text locally under WXShare.ACTION_RESP and finishes at once.
 */
package com.kc.miniweb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.kc.miniweb.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调的入口（清单里以 &lt;applicationId&gt;.wxapi.WXEntryActivity 的别名指到这里），
 * 把分享结果以本地广播交给 WXShare 后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.mw_wechat_app_id), false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the activity is reused for a new result.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(WXShare.ACTION_RESP);
        // The keys errCode and errStr must match those read by the receiver in WXShare.
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("errStr", resp.errStr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
