/*
 * Plain mutable holder for one SMS recipient's name, phone and title. DataBean carries a list of
 * these between screens.
 */
package com.kc.contact.enity;

/**
 * One SMS recipient: {"name":..,"phone":..,"title":..}.
 */
public class ContactBean {
    private String name;
    private String phone;
    private String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
