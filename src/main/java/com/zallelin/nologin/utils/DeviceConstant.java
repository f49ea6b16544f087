package com.zallelin.nologin.utils;

/**
 * Shared constants.
 */
public class DeviceConstant {
    /** Shown when no user name is stored. */
    public static final String DEFUALT_USER_NAME = "User";
}
