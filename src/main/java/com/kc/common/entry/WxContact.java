package com.kc.common.entry;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * greenDAO entity; its DAO is com.greendaodemo.gen.WxContactDao.
 * Friend flag per phone number, kept by {@link com.kc.common.util.WxContactHelper} (database "xdtx").
 */
@Entity
public class WxContact {
    @Id(autoincrement = true)
    private Long id;
    private String number;
    private int isFriend;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getIsFriend() {
        return this.isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }
}
