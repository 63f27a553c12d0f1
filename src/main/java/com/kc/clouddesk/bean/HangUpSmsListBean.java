/*
 * data is one template object, not a list, and is null when the answer has no "data".
 */
package com.kc.clouddesk.bean;

/**
 * 挂机短信接口的返回：{"success":..,"msg":..,"data":{模板}}
 */
public class HangUpSmsListBean {
    private boolean success;
    private String msg;
    private HangUpSmsBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public HangUpSmsBean getData() {
        return data;
    }
}
