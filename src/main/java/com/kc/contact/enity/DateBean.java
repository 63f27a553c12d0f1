/*
 * Immutable holder of one time difference expressed four ways, each a full signed total rather
 * than a remainder. For example, AppDateMgr.timeDifference on a 90 second gap gives day 0, hour 0,
 * min 1 and second 90.
 */
package com.kc.contact.enity;

/**
 * A signed time difference, each unit as a total (days, hours, minutes, seconds).
 */
public class DateBean {
    private long day;
    private long hour;
    private long min;
    private long second;

    public DateBean(long day, long hour, long min, long second) {
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.second = second;
    }

    public long getDay() {
        return day;
    }

    public long getHour() {
        return hour;
    }

    public long getMin() {
        return min;
    }

    public long getSecond() {
        return second;
    }
}
