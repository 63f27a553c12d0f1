/*
 * Holds a response made of a message, a success flag, a total and a list of CustomType entries.
 * Each CustomType has a type name, a memo and an integer purpose, plus a selected flag that
 * callers can toggle to mark which entries are chosen.
 */
package com.kc.call01.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CustomTypeBean {

    private String msg;
    private boolean success;
    private int total;
    private List<CustomType> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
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

    public List<CustomType> getData() {
        return data;
    }

    public void setData(List<CustomType> data) {
        this.data = data;
    }

    public static class CustomType{
        private String typename;
        private String typememo;
        private int typepurpose;
        @Expose
        private boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getTypememo() {
            return typememo;
        }

        public void setTypememo(String typememo) {
            this.typememo = typememo;
        }

        public int getTypepurpose() {
            return typepurpose;
        }

        public void setTypepurpose(int typepurpose) {
            this.typepurpose = typepurpose;
        }
    }
}
