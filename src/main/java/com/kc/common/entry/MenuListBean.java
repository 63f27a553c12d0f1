package com.kc.common.entry;

import java.util.List;

/**
 * Reply of the menu request: {"data":[MenuBean…]}.
 */
public class MenuListBean {
    private List<MenuBean> data;

    public List<MenuBean> getData() {
        return data;
    }
}
