package com.gn.codebase.datamonitor.model;

public class SnapshotPool {
    /**
     * A snapshot with every counter and total at zero.
     */
    public static TrafficSnapshot obtain() {
        // Every call makes a new snapshot, so callers never share one.
        return new TrafficSnapshot();
    }
}
