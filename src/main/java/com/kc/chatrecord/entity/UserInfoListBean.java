/*
 * Unlike the call agent's bean of the same name, this one has setters, so it can be built or
 * changed in code as well as filled by JSON parsing. Passing it as a serialized Intent extra also
 * requires its UserInfo entries to be serializable.
 */
package com.kc.chatrecord.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of common_api_get_userinfo: {"success":..,"msg":..,"total":..,"data":[UserInfo...]}.
 */
public class UserInfoListBean implements Serializable {
    private boolean success;
    private String msg;
    private int total;
    private List<UserInfo> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<UserInfo> getData() {
        return data;
    }

    public void setData(List<UserInfo> data) {
        this.data = data;
    }
}
