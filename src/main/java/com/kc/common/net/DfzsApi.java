package com.kc.common.net;

/**
 * Paths of the 电访助手 (call agent) interfaces.
 */
public class DfzsApi {
    private static DfzsApi instance;

    public String filter_clue = "/api/dfzs/filter_clue";
    public String filter_newclue = "/api/dfzs/filter_newclue";
    public String search_clue = "/api/dfzs/search_clue";
    public String search_newclue = "/api/dfzs/search_newclue";

    public static DfzsApi get() {
        if (instance == null) {
            instance = new DfzsApi();
        }
        return instance;
    }
}
