package com.zallelin.nologin.ppg.databeans;

/**
 * Reply of the heartbeatcollect server; data tells whether the raw file of record id is wanted
 * (upload "on").
 */
public class HttpDataReturn {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private int id;
        private String upload;

        public int getId() { return id; }
        public String getUpload() { return upload; }
    }
}
