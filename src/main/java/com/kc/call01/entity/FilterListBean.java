/*
 * Serializable holder for filter groups. Each FilterBean has a group key, display text and a
 * LinkedList of GroupValue options, and each GroupValue has a tag text, a tag value and an integer
 * default marker. Every class here implements Serializable and holds only strings, ints and lists
 * of these beans, so the tree can be serialized as one object when the list set on data is itself
 * serializable.
 */
package com.kc.call01.entity;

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

    public static class FilterBean implements Serializable {

        private String groupkey;
        private String grouptext;
        /**
         * Typed as LinkedList rather than List, so setGroupvalue only accepts that concrete class.
         */
        private LinkedList<GroupValue> groupvalue;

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


    }

    public static class GroupValue implements Serializable {
        public String getTagvalue() {
            return tagvalue;
        }

        public void setTagvalue(String tagvalue) {
            this.tagvalue = tagvalue;
        }

        private String tagtext;
        private String tagvalue;

        public int getTagdefault() {
            return tagdefault;
        }

        public void setTagdefault(int tagdefault) {
            this.tagdefault = tagdefault;
        }

        private int tagdefault;

        public String getTagtext() {
            return tagtext;
        }

        public void setTagtext(String tagtext) {
            this.tagtext = tagtext;
        }

        /**
         * getTagvaule and setTagvaule read and write the same tagvalue field as getTagvalue and
         * setTagvalue, so either pair sees the other's changes.
         */
        public String getTagvaule() {
            return tagvalue;
        }

        public void setTagvaule(String tagvalue) {
            this.tagvalue = tagvalue;
        }


    }


}
