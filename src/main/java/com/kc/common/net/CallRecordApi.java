package com.kc.common.net;

/**
 * Paths of the call record interfaces and web pages.
 */
public class CallRecordApi {
    private static CallRecordApi instance;

    // The two pages already carry a query, callers append "&id=" / "&number=".
    public String customer_show = "/web/customer_show?from=app";
    public String call_record_detail = "/web/call_record_detail?from=app";
    public String customer_add = "/web/customer_add";
    public String customer_filter_total = "/api/callrecord/customer_filter_total";

    public static CallRecordApi get() {
        if (instance == null) {
            instance = new CallRecordApi();
        }
        return instance;
    }
}
