/*
 * If filled by field-name JSON parsing, the snake_case field names are the JSON keys themselves,
 * so renaming a field breaks parsing; out_connect_sec is 0 when absent.
 */
package com.kc.clouddesk.bean;

/**
 * 挂机短信模板：来电接通/未接，去电接通/未接；通话超过 out_connect_sec 秒才发接通短信。空模板不发。
 */
public class HangUpSmsBean {
    private String in_connect;
    private String in_notconnect;
    private String out_connect;
    private String out_notconnect;
    private int out_connect_sec;

    public String getIn_connect() {
        return in_connect;
    }

    public String getIn_notconnect() {
        return in_notconnect;
    }

    public String getOut_connect() {
        return out_connect;
    }

    public String getOut_notconnect() {
        return out_notconnect;
    }

    public int getOut_connect_sec() {
        return out_connect_sec;
    }
}
