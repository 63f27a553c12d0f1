/*
 * Getter-only holder filled by JSON parsing; getData is null when the answer has no "data".
 * Serializable, so it can travel as an Intent extra.
 */
package com.kc.chatrecord.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of talk_api_search_clue: {"success":..,"msg":..,"data":[CustomerBean...]}.
 */
public class CustomerListBean implements Serializable {
    private boolean success;
    private String msg;
    private List<CustomerBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<CustomerBean> getData() {
        return data;
    }
}
