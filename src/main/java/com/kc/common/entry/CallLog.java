package com.kc.common.entry;

/**
 * One system call-log row: type as in android.provider.CallLog.Calls (1 in, 2 out, 3 missed) and
 * duration in seconds.
 */
public class CallLog {
    private int type;
    private long duration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
