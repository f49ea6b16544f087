/*
 * Holds three user settings (device type, debug mode and a log-collection flag) and copies them to
 * and from one private SharedPreferences file through the nested PreferencesUtils helpers.
 * getUserInfoFromSharedPreferences builds a fresh instance from the stored values, and syncToLocal
 * writes the current fields back with one synchronous commit per key. Keys that were never written
 * come back as an empty string, 0 or false.
 */
package com.zallelin.nologin.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {
	

	/**
	 * The reader and the writer must use the same keys, so renaming a constant orphans any values
	 * already stored under the old name.
	 */
	public final static String PREF_DEVICETYPE = "DeviceType";
	public final static String PREF_DEBUGMODE = "DebugMode";
	public final static String PREF_COLLECT_LOG = "_COLLECT_LOG";

	private String deviceType=null;
	private int debugMode;
	private boolean collectLog;

    public boolean getCollectLog() {
		return collectLog;
	}
	public void setCollectLog(boolean collectLog) {
		this.collectLog = collectLog;
	}
    public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	


	
	
	public int getDebugMode() {
		return debugMode;
	}
	public void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}
	
	/**
	 * Each field falls back to the helper's default when its key is missing, so a first run yields
	 * deviceType "", debugMode 0 and collectLog false.
	 */
	public static UserInfo getUserInfoFromSharedPreferences(Context context)
	{
		UserInfo userInfo = new UserInfo();
		userInfo.deviceType=PreferencesUtils.ReadFromPreferencesString(context, PREF_DEVICETYPE);
		userInfo.debugMode=PreferencesUtils.ReadFromPreferencesInt(context, PREF_DEBUGMODE);
		userInfo.collectLog = PreferencesUtils.ReadFromPreferencesBoolean(context, PREF_COLLECT_LOG);
		return userInfo;
	}
	
	/**
	 * Each field is written with its own commit, so three disk writes happen in turn on the
	 * calling thread.
	 */
	public void syncToLocal(Context ctx)
	{
		PreferencesUtils.WriteToPreferencesString(ctx, PREF_DEVICETYPE, deviceType);
		PreferencesUtils.WriteToPreferencesInt(ctx, PREF_DEBUGMODE, debugMode);
		PreferencesUtils.WriteToPreferencesBoolean(ctx, PREF_COLLECT_LOG, collectLog);
	}
	public static class PreferencesUtils{
	    private static final String FILENAME = "Lemoo";
	    /**
	     * Cached from the first context passed to any helper and reused by every later call,
	     * whatever context that call passes. Because the field is static, the cache is shared
	     * process-wide.
	     */
	    private static SharedPreferences pre;
	    /**
	     * Opens the file in MODE_PRIVATE, so only this app can see it. Unlike the read and write
	     * helpers, this method leaves the cache untouched.
	     */
	    public static SharedPreferences getPreferences(Context context){
	        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    }

	    /**
	     * 从SharedPreferences中读取int值
	     *
	     * @param name
	     * 属性名称
	     */
	    public static int ReadFromPreferencesInt(Context context, String name) {
	        // The same lazy null check appears in every helper, so whichever helper runs first
	        // fills the cache.
	        if (pre == null) {
                pre = getPreferences(context);
            }
	        return pre.getInt(name, 0);
	    }

	    /**
	     * 从Preferences中读取String值
	     *
	     * @param name
	     * 属性名称
	     */
	    public static String ReadFromPreferencesString(Context context, String name) {
	        if (pre == null) {
                pre = getPreferences(context);
            }
	        return pre.getString(name, "");
	    }


	    /**
	     * 从SharedPreferences中读取boolean值
	     *
	     * @param name
	     * 属性名称
	     */
	    public static boolean ReadFromPreferencesBoolean(Context context, String name) {
	        if (pre == null) {
                pre = getPreferences(context);
            }
	        return pre.getBoolean(name, false);
	    }

	    /**
	     * 存储参数到SharedPreferences中
	     *
	     * @param name
	     * 属性名称
	     * @param value
	     * 属性值
	     */
	    public static void WriteToPreferencesInt(Context context, String name, int value) {
	        if (pre == null) {
                pre = getPreferences(context);
            }
	        SharedPreferences.Editor editor = pre.edit();
	        editor.putInt(name, value);
	        // commit writes synchronously and returns a success flag, which is ignored here.
	        editor.commit();
	    }

	    /**
	     * 存储参数到SharedPreferences中
	     *
	     * @param name
	     * 属性名称
	     * @param value
	     * 属性值
	     */
	    public static void WriteToPreferencesString(Context context, String name, String value) {
	        if (pre == null) {
                pre = getPreferences(context);
            }
	        SharedPreferences.Editor editor = pre.edit();
	        editor.putString(name, value);
	        editor.commit();
	    }
	    
	    
	    /**
	     * 从SharedPreferences中读取long值
	     *
	     * @param name
	     * 属性名称
	     */
	    public static long ReadFromPreferencesLong(Context context, String name) {
	        if (pre == null) {
                pre = getPreferences(context);
            }
	        return pre.getLong(name, 0);
	    }

	    /**
	     * 存储参数到SharedPreferences中
	     *
	     * @param name
	     * 属性名称
	     * @param value
	     * 属性值
	     */
	    public static void WriteToPreferencesLong(Context context, String name, long value) {
	        if (pre == null) {
                pre = getPreferences(context);
            }
	        SharedPreferences.Editor editor = pre.edit();
	        editor.putLong(name, value);
	        editor.commit();
	    }
	    

	    /**
	     * 存储参数到SharedPreferences中
	     */
	    public static void WriteToPreferencesBoolean(Context context, String name, boolean value) {
	        if (pre == null) {
                pre = getPreferences(context);
            }
	        SharedPreferences.Editor editor = pre.edit();
	        editor.putBoolean(name, value);
	        editor.commit();
	    }
	    
	}


}
