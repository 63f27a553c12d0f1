package com.kc.common.entry;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * greenDAO entity; its DAO is com.greendaodemo.gen.BlackListBeanDao.
 * One blacklisted number (database "xdtx"). Also read by Gson from the server's blacklist rows
 * ({@code blackListId}, {@code phonenumber}); the largest blackListId is sent back as {@code maxid}.
 */
@Entity
public class BlackListBean {
    @Id(autoincrement = true)
    private Long id;
    private long blackListId;
    private String phonenumber;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getBlackListId() {
        return this.blackListId;
    }

    public void setBlackListId(long blackListId) {
        this.blackListId = blackListId;
    }

    public String getPhonenumber() {
        return this.phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    @Override
    public String toString() {
        return "BlackListBean{id=" + id + ", blackListId=" + blackListId + ", phonenumber=" + phonenumber + "}";
    }
}
