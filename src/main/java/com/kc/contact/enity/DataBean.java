/*
 * Wraps a list of ContactBean recipients under one list key, so the whole set can be passed around
 * as a single object.
 */
package com.kc.contact.enity;

import java.util.List;

/**
 * SMS recipients as handed between screens: {"list":[ContactBean...]}.
 */
public class DataBean {
    private List<ContactBean> list;

    public List<ContactBean> getList() {
        return list;
    }

    public void setList(List<ContactBean> list) {
        this.list = list;
    }
}
