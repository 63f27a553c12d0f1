/*
 * Serializable record of one contact: face, name, sex, title, organization, phone number and area,
 * wechat number, link count and last link time and type, plus integer customer and data-type
 * markers and an upload flag. Gson's SerializedName maps most fields to differently named JSON
 * keys, such as name to contact_name. Fields without it, like link_user, wechat_number,
 * iscustomer, data_type and isUpload, use their own Java names as keys. Every getter and setter
 * reads or writes its field with no checks.
 */
package com.kc.call01.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Maps to the data_id key; held as a long, so getId returns 0 until a value is set or parsed.
     */
    @SerializedName("data_id")
    private long id;

    @SerializedName("contact_face")
    private String cusface;


    /**
     * No SerializedName here, so the JSON key is link_user itself.
     */
    private String link_user;
    @SerializedName("contact_name")
    private String name;
    @SerializedName("contact_sex")
    private String sex;
    @SerializedName("contact_title")
    private String type;
    @SerializedName("contact_organization")
    private String organization;
    @SerializedName("phone_number")
    private String phonenumber;
    @SerializedName("phone_area")
    private String mobilearea;
    private String wechat_number;
    /**
     * Both link_times and link_lasttime are kept as strings, not numbers or dates; this class does
     * no parsing of them.
     */
    @SerializedName("link_times")
    private String times;
    @SerializedName("link_lasttime")
    private String lasttime;
    private int iscustomer;

    /**
     * Starts as the empty string rather than null when built through the implicit no-arg
     * constructor, and keeps that value until setContactType or a parsed link_lasttype value
     * replaces it.
     */
    @SerializedName("link_lasttype")
    private String contactType = "";

    private int data_type;

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    /**
     * Declared below its accessors but an ordinary field; it defaults to false, and Gson would use
     * the key isUpload for it.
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


    public void setId(long id) {
        this.id = id;
    }

    public int getIscustomer() {
        return iscustomer;
    }

    public void setIscustomer(int iscustomer) {
        this.iscustomer = iscustomer;
    }


    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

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

    public String getCusface() {
        return cusface;
    }

    public void setCusface(String cusface) {
        this.cusface = cusface;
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
