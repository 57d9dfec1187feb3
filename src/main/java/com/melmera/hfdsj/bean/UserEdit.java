package com.melmera.hfdsj.bean;

/**
 * A status reply with its message (exchange, tourist, edit, logout).
 */
public class UserEdit {
    public int status;
    /**
     * result holds the message that goes with status.
     */
    public String result;

    public int getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }
}
