package com.kc.common.entry;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * greenDAO entity; its DAO is com.greendaodemo.gen.CallRecordBeanDao.
 * One call record (database "callrecord"). Also read by Gson from the server's call list; calltime is
 * "yyyy-MM-dd HH:mm:ss", calltype "1" in, "2" out, "3" missed in, "4" missed out, call_secs the talk time.
 */
@Entity
public class CallRecordBean {
    @Id(autoincrement = true)
    private Long id;
    private String phonenumber;
    private String name;
    private String organization;
    private String calltime;
    private String calltype;
    private String mobilearea;
    private String call_secs;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhonenumber() {
        return this.phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganization() {
        return this.organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getCalltime() {
        return this.calltime;
    }

    public void setCalltime(String calltime) {
        this.calltime = calltime;
    }

    public String getCalltype() {
        return this.calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    public String getMobilearea() {
        return this.mobilearea;
    }

    public void setMobilearea(String mobilearea) {
        this.mobilearea = mobilearea;
    }

    public String getCall_secs() {
        return this.call_secs;
    }

    public void setCall_secs(String call_secs) {
        this.call_secs = call_secs;
    }
}
