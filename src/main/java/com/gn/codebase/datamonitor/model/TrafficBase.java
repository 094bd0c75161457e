package com.gn.codebase.datamonitor.model;

/**
 * One usage bucket: when it was taken, the time zone offset at that time, its mobile and Wi-Fi
 * byte totals and the uid it belongs to.
 */
public class TrafficBase {
    public long timestamp;
    public long timezoneOffset;
    /**
     * Stored rows set each total to the sum of that network's four counters.
     */
    public long totalMobile;
    public long totalWifi;
    public int uid;
}
