/*
 * Holds one customer record that Gson fills from JSON keys prefixed cus_, plus the client-side
 * sortKey and selected fields. Equality and ordering both rest on sortKey and the last contact
 * time. equals treats two records as the same item when their sort keys match and their non-empty
 * last contact times parse to the same value, and hashCode hashes the sort key alone. compareTo
 * orders records by the first sort-key character, then puts records with a contact time first,
 * newest first. sortKey must be set before any of these methods run.
 */
package com.kc.contact.enity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.kc.common.util.DateUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparable and Comparator are used raw, so compareTo and compare take Object and cast it;
 * passing any other type throws ClassCastException.
 */
public class CustomerBean implements Serializable, Comparable, Comparator {
    //id
    @SerializedName("cus_id")
    private String id;
    //姓名
    @SerializedName("cus_name")
    private String name;
    //公司
    @SerializedName("cus_organization")
    private String company_name;
    //标签
    @SerializedName("cus_tags")
    private String tags;
    //上次联系时间
    @SerializedName("cus_last_contact_time")
    private String last_contact_time;

    //上次联系方式
    @SerializedName("cus_last_contact_type")
    private String last_contact_type_name;

    //下次联系时间
    @SerializedName("cus_next_contact_time")
    private String next_contact_time;
    //头像url
    @SerializedName("cus_face_url")
    private String faceurl;
    //性别
    @SerializedName("cus_sex")
    private String sex;

    //电话
    @SerializedName("cus_phonenumber")
    private String phone_meta_value;

    //下次联系方式
    @SerializedName("cus_next_contact_type")
    private String next_contact_type;
    //职位
    @SerializedName("cus_title")
    private String title;
    //创建人
    private String create_user_id;
    //归属人
    private String allot_user_id;
    //客户id
    private String cid;
    //创建人名字
    private String create_user_name;
    //归属人名字
    private String allot_user_name;

    /**
     * Like the creator and owner fields above, this has no SerializedName, so Gson matches it by
     * its own field name.
     */
    private String post;

    /**
     * Grouping key read by equals, hashCode and compareTo; compareTo reads only its first
     * character, so it must be non-null and non-empty before sorting.
     */
    private String sortKey;
    /**
     * Selection state that is not mapped from a cus_ key; it appears in toString but takes no part
     * in equals or ordering.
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

    //去重 sortkey相同且上次联系时间相同则为同一个item
    @Override
    public boolean equals(Object object) {
        // Identity is the only way a record with an empty last contact time can equal anything,
        // even a copy of itself.
        if (this == object) {
            return true;
        }
        // The argument must be a CustomerBean, and this object's sort key must be non-null for the
        // next comparison.
        CustomerBean customer = (CustomerBean) object;
        if (!getSortKey().equals(customer.getSortKey())) {
            return false;
        }
        // TextUtils.isEmpty covers both null and "", so a missing time on either side makes the
        // records distinct.
        if (TextUtils.isEmpty(this.getLast_contact_time())) {
            return false;
        }
        if (TextUtils.isEmpty(customer.getLast_contact_time())) {
            return false;
        }

        // Together with the final return, this reduces to equal parsed times: if this time parses
        // later it returns false here, if earlier the final comparison is false, and only equal
        // values give true.
        if (DateUtils.stringToDate(this.getLast_contact_time()) > DateUtils.stringToDate(customer.getLast_contact_time())) {
            return false;
        }


        return DateUtils.stringToDate(this.getLast_contact_time()) >= DateUtils.stringToDate(customer.getLast_contact_time());
    }

    // Equal customers share their sort key.
    @Override
    public int hashCode() {
        // A null sort key hashes to 0.
        return getSortKey() == null ? 0 : getSortKey().hashCode();
    }


    @Override
    public int compareTo(Object o) {
        // Both sort keys must be non-empty, because element 0 of each is read.
        CustomerBean object = (CustomerBean) o;
        char key1 = this.getSortKey().toCharArray()[0];
        char key2 = object.getSortKey().toCharArray()[0];
        // Primary order is ascending by the first character's char value, e.g. 'B' (66) against
        // 'A' (65) returns 1; later characters are ignored.
        if (key1 > key2) {
            return 1;
        } else if (key1 < key2) {
            return -1;
        } else {
            // With the same first character, a record that has a last contact time sorts before
            // one without, and two without compare equal.
            if (TextUtils.isEmpty(this.getLast_contact_time()) && !TextUtils.isEmpty(object.getLast_contact_time())) {
                return 1;
            } else if (TextUtils.isEmpty(object.getLast_contact_time()) && !TextUtils.isEmpty(this.getLast_contact_time())) {
                return -1;
            } else if (TextUtils.isEmpty(this.getLast_contact_time()) && TextUtils.isEmpty(object.getLast_contact_time())) {
                return 0;
            } else {
                // Both times are present, so the parsed long values are compared in descending
                // order; e.g. 2000 against 1000 returns -1 for the 2000 record, putting the most
                // recent contact first.
                long time1 = DateUtils.stringToDate(this.getLast_contact_time());
                long time2 = DateUtils.stringToDate(object.getLast_contact_time());
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                } else if (time1 == time2) {
                    return 0;
                }
            }
        }
        // Needed because the if-else chain has no final else; for two long values one of the three
        // branches above always returns first.
        return 0;
    }


    @Override
    public int compare(Object o, Object t1) {

        return 0;
    }


}
