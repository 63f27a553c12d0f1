/*
 * Holds the route path string that addresses the chat-record main activity.
 */
package com.kc.chatrecord.util;

/**
 * 路由地址
 */

public class RouteUtils  {



    public static final String UI_MAIN = "/chatrecord/activity/main";
}
