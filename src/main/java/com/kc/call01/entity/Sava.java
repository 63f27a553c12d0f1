/*
 * Getter-only holder, so its values come solely from the parsed answer.
 */
package com.kc.call01.entity;

/**
 * The server's answer to saving an appointment (common_bespeak k=add): {"success":..,"msg":..}.
 */
public class Sava {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
