/*
 * Holds a list of filter groups read into plain Serializable objects. Each group has a key, a
 * display text and an ordered LinkedList of values. Each value has a value string, a display text
 * and an integer default field.
 */
package com.kc.chatrecord.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class FilterListBean implements Serializable {
    private List<FilterBean> data;

    public List<FilterBean> getData() {
        return data;
    }

    public void setData(List<FilterBean> data) {
        this.data = data;
    }

   /**
    * groupvalue keeps the options in the order they were set.
    */
   public static class FilterBean implements Serializable {
        public String getGroupkey() {
            return groupkey;
        }

        public void setGroupkey(String groupkey) {
            this.groupkey = groupkey;
        }

        public String getGrouptext() {
            return grouptext;
        }

        public void setGrouptext(String grouptext) {
            this.grouptext = grouptext;
        }

        public LinkedList<GroupValue> getGroupvalue() {
            return groupvalue;
        }

        public void setGroupvalue(LinkedList<GroupValue> groupvalue) {
            this.groupvalue = groupvalue;
        }

        private String groupkey;
        private String grouptext;
        private LinkedList<GroupValue> groupvalue;

    }

    public static class GroupValue implements Serializable {
        private String tagvalue;

        public String getTagvalue() {
            return tagvalue;
        }

        public void setTagvalue(String tagvalue) {
            this.tagvalue = tagvalue;
        }

        public int getTagdefault() {
            return tagdefault;
        }

        public void setTagdefault(int tagdefault) {
            this.tagdefault = tagdefault;
        }

        public String getTagtext() {
            return tagtext;
        }

        public void setTagtext(String tagtext) {
            this.tagtext = tagtext;
        }

        /**
         * A second accessor pair for the same tagvalue field, so getTagvaule and getTagvalue
         * always return the same string.
         */
        public String getTagvaule() {
            return tagvalue;
        }

        public void setTagvaule(String tagvaule) {
            this.tagvalue = tagvaule;
        }

        /**
         * Stored as an int; zero when it is never set.
         */
        private int tagdefault;
        private String tagtext;

    }
}
