package com.zallelin.nologin.javabeans;

import java.io.Serializable;

/**
 * Reply of the intlsso account server: msgCode (1 = success) and data (the user id on login).
 */
public class HttpReturn implements Serializable {
    private int msgCode;
    private String data;

    public int getMsgCode() { return msgCode; }
    public String getData() { return data; }
}
