/*
 * Read-only parsed page of customers with a success flag, message, total, page size and this
 * page's CustomerBean entries. All fields come from deserialization, since there are no setters.
 */
package com.kc.contact.enity;

import java.util.List;

/**
 * One page of customers (common_search k=customer): {"success","msg","total","pageSize","data":[...]}.
 */
public class CustomerListBean {
    private boolean success;
    private String msg;
    private int total;
    private int pageSize;
    private List<CustomerBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<CustomerBean> getData() {
        return data;
    }
}
