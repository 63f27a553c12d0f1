package com.kc.common.net;

/**
 * Paths of the common server interfaces. Callers put WebConfig.getWebHost in front of them.
 */
public class CommonApi {
    private static CommonApi instance;

    public String common_search = "/api/common/search";
    public String common_filter = "/api/common/filter";
    // The id to delete is appended to the end; add and list send it empty.
    public String common_bespeak = "/api/common/bespeak?rvid=";
    public String common_blacklist = "/api/common/blacklist";
    public String common_api_get_userinfo = "/api/common/userinfo";

    public static CommonApi get() {
        if (instance == null) {
            instance = new CommonApi();
        }
        return instance;
    }
}
