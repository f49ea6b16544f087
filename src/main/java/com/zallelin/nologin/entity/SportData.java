package com.zallelin.nologin.entity;

/**
 * A quarter-hour record of youhoung_shouhuan (steps, sleep, calories per time bucket) or a day
 * total of youhoung_shouhuan_detail (time = sport minutes).
 */
public class SportData {
    private String address;
    private String date;
    private String time_bucket;
    private int type;
    private int steps;
    private int run_steps;
    private int deepSleep;
    private int lightSleep;
    private int sleepQuilty;
    private float calorie;
    private float distance;
    private int time;
    private int bpm;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime_bucket() { return time_bucket; }
    public void setTime_bucket(String time_bucket) { this.time_bucket = time_bucket; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getSteps() { return steps; }
    public void setSteps(int steps) { this.steps = steps; }
    public int getRun_steps() { return run_steps; }
    public void setRun_steps(int run_steps) { this.run_steps = run_steps; }
    public int getDeepSleep() { return deepSleep; }
    public void setDeepSleep(int deepSleep) { this.deepSleep = deepSleep; }
    public int getLightSleep() { return lightSleep; }
    public void setLightSleep(int lightSleep) { this.lightSleep = lightSleep; }
    public int getSleepQuilty() { return sleepQuilty; }
    public void setSleepQuilty(int sleepQuilty) { this.sleepQuilty = sleepQuilty; }
    public float getCalorie() { return calorie; }
    public void setCalorie(float calorie) { this.calorie = calorie; }
    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = distance; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getBPM() { return bpm; }
}
