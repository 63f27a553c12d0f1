/*
 * Plain data holder for a response carrying a success flag, a message, an integer code, a total
 * and a list of DataBean records. Each DataBean holds an id, a name, a credit, a description and
 * an sms text, all as strings. Every getter and setter reads or writes its own field with no
 * checks, and the two toString methods build readable dumps of the fields.
 */
package com.kc.call01.entity;

import java.util.List;

public class CallRemarkBean {

    private boolean success;
    private String msg;
    private int rcode;
    private int total;
    private List<DataBean> data;

    @Override
    public String toString() {
        // The data part prints each DataBean through its own toString, and prints null when no
        // list was set.
        return "CallRemarkBean{" +
                "success=" + success +
                ", msg='" + msg + '\'' +
                ", rcode=" + rcode +
                ", total=" + total +
                ", data=" + data +
                '}';
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRcode() {
        return rcode;
    }

    public void setRcode(int rcode) {
        this.rcode = rcode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so instances are created without any enclosing CallRemarkBean; its accessors
     * follow the field names with their underscores kept.
     */
    public static class DataBean {

        private String id;
        private String rt_name;
        private String rt_credit;
        private String rt_desc;

        public String getRt_sms() {
            return rt_sms;
        }

        public void setRt_sms(String rt_sms) {
            this.rt_sms = rt_sms;
        }

        private String rt_sms;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRt_name() {
            return rt_name;
        }

        public void setRt_name(String rt_name) {
            this.rt_name = rt_name;
        }

        public String getRt_credit() {
            return rt_credit;
        }

        /**
         * Lists id, rt_name, rt_credit and rt_desc only, so rt_sms does not appear in this string
         * even when it is set.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", rt_name='" + rt_name + '\'' +
                    ", rt_credit='" + rt_credit + '\'' +
                    ", rt_desc='" + rt_desc + '\'' +
                    '}';
        }

        public void setRt_credit(String rt_credit) {
            this.rt_credit = rt_credit;
        }

        public String getRt_desc() {
            return rt_desc;
        }

        public void setRt_desc(String rt_desc) {
            this.rt_desc = rt_desc;
        }
    }
}
