package com.kc.common.entry;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * greenDAO entity; its DAO is com.greendaodemo.gen.ChatRecordBeanDao.
 * One recorded segment of a visit, looked up by its file name (database "xdtx"). duration counts
 * seconds; help and important are 0/1 marks.
 */
@Entity
public class ChatRecordBean {
    @Id(autoincrement = true)
    private Long id;
    private String fileName;
    private String serialNumber;
    private String time;
    private long duration;
    private int help;
    private int important;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getHelp() {
        return this.help;
    }

    public void setHelp(int help) {
        this.help = help;
    }

    public int getImportant() {
        return this.important;
    }

    public void setImportant(int important) {
        this.important = important;
    }
}
