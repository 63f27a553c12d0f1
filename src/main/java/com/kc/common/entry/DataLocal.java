package com.kc.common.entry;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * greenDAO entity; its DAO is com.greendaodemo.gen.DataLocalDao.
 * Offline copy of the caller-info JSON per phone number, cached by the call screen-pop (database "xdtx").
 */
@Entity
public class DataLocal {
    @Id(autoincrement = true)
    private Long id;
    private String phoneNumber;
    private String jsonStr;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getJsonStr() {
        return this.jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
