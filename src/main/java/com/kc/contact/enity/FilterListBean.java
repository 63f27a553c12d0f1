/*
 * Models a list of filter groups as Serializable beans. Each FilterBean has a key, a display text
 * and an ordered LinkedList of GroupValue options, and each option carries a value, a display text
 * and an int default marker.
 */
package com.kc.contact.enity;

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


    public static class FilterBean implements Serializable{

        private String groupkey;
        private String grouptext;
        /**
         * Declared as LinkedList rather than List, so any list assigned or deserialized here must
         * be a LinkedList.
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

    /**
     * Both nested classes are static, so they can be built without an enclosing FilterListBean.
     */
    public static class GroupValue implements Serializable{

        private String tagvalue;
        private int tagdefault;
        private String tagtext;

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
         * A second accessor pair for the same tagvalue field under a different spelling; both
         * getters read, and both setters overwrite, one value.
         */
        public String getTagvaule() {
            return tagvalue;
        }

        public void setTagvaule(String tagvalue) {
            this.tagvalue = tagvalue;
        }
    }

}
