package com.kc.common.net;

/**
 * Paths of the desk interfaces.
 */
public class DeskApi {
    public static final String APP_OFFEN_SET = "/api/desk/app_offen_set";
    public static final String SYS_HANGUP_SMS = "/api/desk/hangup_sms";
    public static final String SYS_CALL_RECORD = "/api/desk/call_record";
    public static final String SYS_CALL_FILE = "/api/desk/call_file";
    public static final String CALL_INFO_DETAIL = "/api/desk/call_info_detail";
    public static final String APP_LIST = "/api/desk/app_list";
    public static final String SMS_NET_SEND = "/api/desk/sms_send";
    public static final String SMS_TEMPLATE_SAVE = "/api/desk/sms_template";
}
