/*
 * Callback for the outcome of a WeChat share: success, cancel by the user, or failure with the
 * error text.
 */
package com.kc.miniweb.wxapi;

/**
 * 微信分享结果
 */
public interface OnResponseListener {
    void onSuccess();

    void onCancel();

    void onFail(String errStr);
}
