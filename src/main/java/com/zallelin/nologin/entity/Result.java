package com.zallelin.nologin.entity;

/**
 * Reply of the intlsso server as Gson reads it: msgCode (1 = success) and data.
 */
public class Result<T> {
    public int msgCode;
    public T data;
}
