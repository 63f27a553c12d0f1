/*
 * Holds a mutable base URL plus the names of two request headers and a value for the first.
 */
package com.kc.chatrecord.util;

public class Tools {
    public static String BASEURL = "";

    public final static String key1 = "registration_ticket";//请求头
    public final static String key2 = "auth_ticket";//请求头
    public final static String value1 = "YOUR_REGISTRATION_TICKET";//请求头


}
