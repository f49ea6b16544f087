package com.zallelin.nologin.ppg.utils;

/**
 * Fixed-size ring of samples for the scrolling charts. It starts full of zeros, so size() is
 * always the capacity; add() drops the oldest sample. Index 0 is the oldest.
 */
public class CycleList {
    private final short[] data;
    private int head;

    public CycleList(int capacity) {
        data = new short[capacity];
    }

    public synchronized void add(short value) {
        data[head] = value;
        head = (head + 1) % data.length;
    }

    /** The sample at index i as a Short. */
    public synchronized Object get(int i) {
        return data[(head + i) % data.length];
    }

    public int size() {
        return data.length;
    }

    /** Copy of the samples, oldest first. */
    public synchronized short[] getArray() {
        short[] out = new short[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[(head + i) % data.length];
        }
        return out;
    }
}
