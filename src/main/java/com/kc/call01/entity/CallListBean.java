/*
 * Serializable holder for a list of CallBean entries, so the whole list can travel as one object.
 */
package com.kc.call01.entity;

import com.kc.contact.enity.CallBean;

import java.io.Serializable;
import java.util.List;

public class CallListBean implements Serializable {
    private List<CallBean> data;

    public List<CallBean> getData() {
        return data;
    }

    public void setData(List<CallBean> data) {
        this.data = data;
    }
}
