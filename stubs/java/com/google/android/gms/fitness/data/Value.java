// Stand-in for Google Fit (Value): one field value of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private int intValue;
    private float floatValue;
    private String activity;

    public void setInt(int value) {
        intValue = value;
    }

    public void setFloat(float value) {
        floatValue = value;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public int asInt() {
        return intValue;
    }

    public float asFloat() {
        return floatValue;
    }

    public String asActivity() {
        return activity;
    }
}
