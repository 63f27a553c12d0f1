/*
 * Public-field record of one share target: its type code, its label and the drawable resource id
 * of its icon.
 */
package com.kc.miniweb.data;

/**
 * 分享面板的一个目标：type 1 微信好友，2 朋友圈，3 QQ，4 QQ空间，5 复制，8 企业微信，9 TIM，10 短信
 */
public class ShareBean {
    public int type;
    public String name;
    public int icon;

    public ShareBean(int type, String name, int icon) {
        this.type = type;
        this.name = name;
        this.icon = icon;
    }
}
