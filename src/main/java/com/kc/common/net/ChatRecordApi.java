package com.kc.common.net;

/**
 * Paths of the visit recorder (面访) interfaces.
 */
public class ChatRecordApi {
    private static ChatRecordApi instance;

    public String talk_api = "/api/talk";
    public String talk_api_get_menu = "/api/talk/menu";
    public String talk_api_search_clue = "/api/talk/search_clue";

    public static ChatRecordApi get() {
        if (instance == null) {
            instance = new ChatRecordApi();
        }
        return instance;
    }
}
