/*
 * Read-only holder with no setters, filled only by JSON parsing. NewMainActivity.onActivityResult
 * reads just getData, skipping a null list, and turns each entry's numbers into call rows.
 */
package com.kc.call01.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the clue search (search_clue / search_newclue): {"success":..,"msg":..,"total":..,"data":[UserInfo...]}.
 * Serializable, as FilterActivity hands it back in its result Intent.
 */
public class UserInfoListBean implements Serializable {
    private boolean success;
    private String msg;
    private int total;
    private List<UserInfo> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }

    public List<UserInfo> getData() {
        return data;
    }
}
