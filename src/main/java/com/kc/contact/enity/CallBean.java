/*
 * Mutable name and phone number pair, serializable, describing one person handed to the call
 * agent.
 */
package com.kc.contact.enity;

import java.io.Serializable;

/**
 * One person for the call agent: {"name":..,"phoneNumber":..}.
 */
public class CallBean implements Serializable {
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
