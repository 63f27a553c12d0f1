/*
 * Serializable wrapper that holds a list of CallBean records in its data field.
 */
package com.kc.contact.enity;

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
