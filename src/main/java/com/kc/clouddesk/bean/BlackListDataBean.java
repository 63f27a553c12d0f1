/*
 * Getter-only holder filled by JSON parsing; total is kept as sent and is not checked against the
 * size of data, which is null when the answer omits it.
 */
package com.kc.clouddesk.bean;

import com.kc.common.entry.BlackListBean;

import java.util.List;

/**
 * 黑名单接口的返回：{"success":..,"msg":..,"total":..,"data":[{blackListId, phonenumber}]}
 */
public class BlackListDataBean {
    private boolean success;
    private String msg;
    private int total;
    private List<BlackListBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }

    public List<BlackListBean> getData() {
        return data;
    }
}
