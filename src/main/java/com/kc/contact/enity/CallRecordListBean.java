/*
 * One page of call records: total is the count the server reports, read separately from the size
 * of data.
 */
package com.kc.contact.enity;

import com.kc.common.entry.CallRecordBean;

import java.util.List;

/**
 * One page of the server's call log (common_search k=call): {"total":N,"data":[...]}.
 */
public class CallRecordListBean {
    private int total;
    private List<CallRecordBean> data;

    public int getTotal() {
        return total;
    }

    public List<CallRecordBean> getData() {
        return data;
    }
}
