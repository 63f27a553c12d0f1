/*
 * Holds one customer record read from JSON by Gson, with the annotated fields mapped from their
 * JSON keys. Two fields are not annotated: sortKey controls grouping and ordering in the list, and
 * selected holds the multi-select state that the adapter toggles. Beans sort by the first
 * character of the sort key, then by last-contact time, newest first. Sort keys must be non-empty
 * before beans are compared or grouped.
 */
package com.kc.chatrecord.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.kc.chatrecord.util.DateUtils;

import java.io.Serializable;
import java.util.Comparator;

public class CustomerBean implements Serializable, Comparable, Comparator {

    @SerializedName("cus_id")
    private String id;
    @SerializedName("cus_name")
    private String name;
    @SerializedName("cus_organization")
    private String company_name;
    @SerializedName("cus_tags") // 标签
    private String tags;
    @SerializedName("cus_last_contact_time")
    private String last_contact_time;
    /**
     * Appended after the formatted last-contact time in the list row.
     */
    @SerializedName("cus_last_contact_type")
    private String last_contact_type_name; // 最后联系方式

    @SerializedName("cus_next_contact_time")
    private String next_contact_time;

    @SerializedName("cus_face_url") // 头像URL
    private String faceurl;

    @SerializedName("cus_sex") // 性别
    private String sex;
    /**
     * May hold several comma-separated entries, each possibly "label:number"; the adapter uses the
     * part after the colon of the first entry.
     */
    @SerializedName("cus_phonenumber") // 手机号
    private String phone_meta_value;

    @SerializedName("cus_next_contact_type")
    private String next_contact_type;

    @SerializedName("cus_title") // 职位
    private String title;
    /**
     * Fields without SerializedName are read from JSON keys matching the field names.
     */
    private String create_user_id;
    private String allot_user_id;
    private String cid;
    private String create_user_name;
    private String allot_user_name;

    private String post;

    /**
     * Its first character is the group header id and the primary sort key; an empty value throws
     * in compareTo and getHeaderId.
     */
    private String sortKey;// 排序键
    /**
     * Not part of the JSON mapping in practice; set by the adapter's checkbox handler and its
     * select-all methods.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getNext_contact_time() {
        return next_contact_time;
    }

    public void setNext_contact_time(String next_contact_time) {
        this.next_contact_time = next_contact_time;
    }

    public String getFaceurl() {
        return faceurl;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getLast_contact_time() {
        return last_contact_time;
    }

    public void setLast_contact_time(String last_contact_time) {
        this.last_contact_time = last_contact_time;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCreate_user_id() {
        return create_user_id;
    }

    public void setCreate_user_id(String create_user_id) {
        this.create_user_id = create_user_id;
    }

    public String getAllot_user_id() {
        return allot_user_id;
    }

    public void setAllot_user_id(String allot_user_id) {
        this.allot_user_id = allot_user_id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCreate_user_name() {
        return create_user_name;
    }

    public void setCreate_user_name(String create_user_name) {
        this.create_user_name = create_user_name;
    }

    public String getAllot_user_name() {
        return allot_user_name;
    }

    public void setAllot_user_name(String allot_user_name) {
        this.allot_user_name = allot_user_name;
    }

    public String getPhone_meta_value() {
        return phone_meta_value;
    }

    public void setPhone_meta_value(String phone_meta_value) {
        this.phone_meta_value = phone_meta_value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLast_contact_type_name() {
        return last_contact_type_name;
    }

    public void setLast_contact_type_name(String last_contact_type_name) {
        this.last_contact_type_name = last_contact_type_name;
    }

    public String getNext_contact_type() {
        return next_contact_type;
    }

    public void setNext_contact_type(String next_contact_type) {
        this.next_contact_type = next_contact_type;
    }

    @Override
    public String toString() {
        return "CustomerBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", company_name='" + company_name + '\'' +
                ", tags='" + tags + '\'' +
                ", last_contact_time='" + last_contact_time + '\'' +
                ", last_contact_type_name='" + last_contact_type_name + '\'' +
                ", next_contact_time='" + next_contact_time + '\'' +
                ", faceurl='" + faceurl + '\'' +
                ", sex='" + sex + '\'' +
                ", phone_meta_value='" + phone_meta_value + '\'' +
                ", next_contact_type='" + next_contact_type + '\'' +
                ", title='" + title + '\'' +
                ", create_user_id='" + create_user_id + '\'' +
                ", allot_user_id='" + allot_user_id + '\'' +
                ", cid='" + cid + '\'' +
                ", create_user_name='" + create_user_name + '\'' +
                ", allot_user_name='" + allot_user_name + '\'' +
                ", post='" + post + '\'' +
                ", sortKey='" + sortKey + '\'' +
                ", selected=" + selected +
                '}';
    }

    /**
     * A bean equals itself. Two other beans are equal only when their sort keys match and both
     * last-contact times are non-empty and parse to the same value, so a bean without a
     * last-contact time equals no other. The argument is cast without a type check. This sort key
     * must not be null.
     */
    @Override
    public boolean equals(Object object) {
        // After the identity check the argument is cast directly, so a non-CustomerBean argument
        // throws ClassCastException.
        if (this == object) return true;
        CustomerBean customerBean = (CustomerBean) object;
        String sortKey = this.getSortKey();
        if (sortKey.equals(customerBean.getSortKey())) {
            if (TextUtils.isEmpty(this.getLast_contact_time())) {
                return false;
            }
            if (TextUtils.isEmpty(customerBean.getLast_contact_time())) {
                return false;
            }
            // Both times are reduced to numbers by DateUtils.stringToDate, and only exactly equal
            // values give true.
            long time = DateUtils.stringToDate(this.getLast_contact_time());
            long otherTime = DateUtils.stringToDate(customerBean.getLast_contact_time());
            if (time > otherTime) {
                return false;
            }
            if (time < otherTime) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a negative number when this bean sorts first: lower first character first, then
     * beans with a last-contact time before those without, then newer times first.
     */
    @Override
    public int compareTo(Object object) {
        CustomerBean customerBean = (CustomerBean) object;
        String sortKey = this.getSortKey();
        // Only the first character is compared; "Ab" and "Az" tie here and fall through to the
        // time comparison.
        char[] keyChars = sortKey.toCharArray();
        char key = keyChars[0];
        String otherSortKey = customerBean.getSortKey();
        char[] otherKeyChars = otherSortKey.toCharArray();
        char otherKey = otherKeyChars[0];
        if (key > otherKey) {
            return 1;
        } else if (key < otherKey) {
            return -1;
        } else {
            // A bean without a last-contact time goes after one that has it; two beans without one
            // compare as equal.
            if (TextUtils.isEmpty(this.getLast_contact_time()) && !TextUtils.isEmpty(customerBean.getLast_contact_time())) {
                return 1;
            } else if (TextUtils.isEmpty(customerBean.getLast_contact_time()) && !TextUtils.isEmpty(this.getLast_contact_time())) {
                return -1;
            } else if (TextUtils.isEmpty(this.getLast_contact_time()) && TextUtils.isEmpty(customerBean.getLast_contact_time())) {
                return 0;
            } else {
                long time = DateUtils.stringToDate(this.getLast_contact_time());
                long otherTime = DateUtils.stringToDate(customerBean.getLast_contact_time());
                // A larger parsed time means a more recent contact, so -1 puts this bean ahead;
                // times 200 and 100 give -1 for the 200 bean.
                if (time > otherTime) {
                    return -1;
                } else if (otherTime > time) {
                    return 1;
                } else {
                    if (time == otherTime) return 0;
                }
                return 0;
            }
        }
    }


    @Override
    public int compare(Object o1, Object o2) {
        return 0;
    }
}
