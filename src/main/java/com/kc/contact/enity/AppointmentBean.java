/*
 * Holds the server's appointment list as parsed from JSON: a success flag, a message and a list of
 * entries. Each entry is a serializable record of one appointment's id, phone number, memo,
 * creation and expiry times, plan id and name. Only the entry list has a setter, so it is the one
 * part that can be swapped after parsing.
 */
package com.kc.contact.enity;

import java.io.Serializable;
import java.util.List;

/**
 * The server's appointment list (common_bespeak k=list), also kept in SP "myFlag".
 */
public class AppointmentBean {
    private boolean success;
    private String msg;
    private List<DataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Stores the given list reference as it is; later changes to that list show through getData.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Implements Serializable so one entry can travel as a single object, for example in a Bundle.
     */
    public static class DataBean implements Serializable {
        private String rv_id;
        private String rv_phonenumber;
        private String rv_memo;
        private String rv_createtime;
        private String rv_expirytime;
        private String plan_id;
        private String name;

        public String getRv_id() {
            return rv_id;
        }

        public String getRv_phonenumber() {
            return rv_phonenumber;
        }

        public String getRv_memo() {
            return rv_memo;
        }

        public String getRv_createtime() {
            return rv_createtime;
        }

        public String getRv_expirytime() {
            return rv_expirytime;
        }

        public String getPlan_id() {
            return plan_id;
        }

        public String getName() {
            return name;
        }
    }
}
