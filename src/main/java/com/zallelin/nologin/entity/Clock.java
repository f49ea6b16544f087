package com.zallelin.nologin.entity;

import java.io.Serializable;

/**
 * One alarm/reminder slot (a row of SqlUtils.tableClock). id is 1-based, time "HH:mm",
 * day holds the weekday digits, flag 0 = off, type the reminder kind.
 */
public class Clock implements Serializable {
    private int id;
    private String time;
    private String day;
    private int flag;
    private int type;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
