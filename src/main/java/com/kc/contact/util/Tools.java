/*
 * FLAG is the SPUtils key under which the appointment list JSON is saved and read.
 */
package com.kc.contact.util;

public class Tools {
    public final static String FLAG = "myFlag";   //预约表

}
