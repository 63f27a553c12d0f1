/*
 * Parsed page of colleagues with a success flag, a message, the page size and the WorkMateBean
 * entries.
 */
package com.kc.contact.enity;

import com.google.gson.annotations.SerializedName;
import com.kc.common.entry.WorkMateBean;

import java.util.List;

/**
 * One page of colleagues (common_search k=colleague). The page size is the same "pageSize" key the
 * customer pages carry.
 */
public class WorkMateListBean {
    private boolean success;
    private String msg;
    /**
     * Gson maps the JSON key pageSize onto the lower-case field; without the annotation the names
     * would not match and the field would stay 0.
     */
    @SerializedName("pageSize")
    private int pagesize;
    private List<WorkMateBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public int getPagesize() {
        return pagesize;
    }

    public List<WorkMateBean> getData() {
        return data;
    }
}
