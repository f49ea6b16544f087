package com.zallelin.nologin.javabeans;

/**
 * Reply of the feedback server: msgCode 1 = saved.
 */
public class OtaHttpReturn {
    private int msgCode;

    public int getMsgCode() { return msgCode; }
}
