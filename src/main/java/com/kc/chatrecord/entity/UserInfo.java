/*
 * Holds one contact record mapped from JSON by Gson, including the last contact time and type,
 * phone number and area, name, company, avatar, sex and contact count. Annotated fields take their
 * JSON key names; the others (iscustomer, wechat_number, data_type, isUpload, link_user) are read
 * from keys that match the field names. The class is Serializable and has only getters and
 * setters, with no logic.
 */
package com.kc.chatrecord.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * A long, so the JSON value must be a whole number within long range for Gson to parse it.
     */
    @SerializedName("data_id")
    private long id;
    private int iscustomer;
    @SerializedName("contact_title")
    private String type;// contact_title
    private String wechat_number;
    private int data_type;

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    /**
     * Gson would look for a JSON key spelled isUpload, while the accessors are named isUpload and
     * setUpload.
     */
    private boolean isUpload;



    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public long getId() {
        return id;
    }

    public String getLink_user() {
        return link_user;
    }

    public void setLink_user(String link_user) {
        this.link_user = link_user;
    }

    private String link_user;

    public void setId(long id) {
        this.id = id;
    }

    public int getIscustomer() {
        return iscustomer;
    }

    public void setIscustomer(int iscustomer) {
        this.iscustomer = iscustomer;
    }

    @SerializedName("link_lasttype")
    private String contactType = "";

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }


    @SerializedName("link_lasttime")
    private String lasttime;//最后联系时间
    @SerializedName("phone_area")
    private String mobilearea;//手机归属地
    @SerializedName("contact_name")
    private String name;//客户名称
    @SerializedName("contact_organization")
    private String organization;//公司名称
    @SerializedName("phone_number")
    private String phonenumber;//手机号码
    @SerializedName("contact_face")//头像存储地址
    private String cusface;

    public String getCusface() {
        return cusface;
    }

    public void setCusface(String cusface) {
        this.cusface = cusface;
    }
    @SerializedName("contact_sex")
    private String sex;//性别
    @SerializedName("link_times")
    private String times;// 联系次数

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getMobilearea() {
        return mobilearea;
    }

    public void setMobilearea(String mobilearea) {
        this.mobilearea = mobilearea;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWechat_number() {
        return wechat_number;
    }

    public void setWechat_number(String wechat_number) {
        this.wechat_number = wechat_number;
    }
}
