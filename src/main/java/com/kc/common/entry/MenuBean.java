package com.kc.common.entry;

/**
 * One server-defined menu entry ({"menu_text","menu_cmdtype","menu_value"}); menu_value is a URL,
 * possibly with {{…}} placeholders, or empty.
 */
public class MenuBean {
    private String menu_text;
    private String menu_cmdtype;
    private String menu_value;

    public String getMenu_text() {
        return menu_text;
    }

    public void setMenu_text(String menu_text) {
        this.menu_text = menu_text;
    }

    public void setMenu_cmdtype(String menu_cmdtype) {
        this.menu_cmdtype = menu_cmdtype;
    }

    public String getMenu_value() {
        return menu_value;
    }

    public void setMenu_value(String menu_value) {
        this.menu_value = menu_value;
    }
}
