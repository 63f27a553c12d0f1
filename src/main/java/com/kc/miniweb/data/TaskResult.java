/*
 * Generic mutable result that pairs a success flag and a message with a payload of type T.
 * Everything stays false or null until the setters fill it.
 */
package com.kc.miniweb.data;

/**
 * 后台任务的结果
 */
public class TaskResult<T> {
    private boolean success;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
