package com.gn.codebase.datamonitor.model;

/**
 * Cumulative or per-bucket traffic of one package: received and sent bytes, foreground and
 * background, on mobile and on Wi-Fi.
 */
public class TrafficSnapshot extends TrafficBase {
    public String packageName;
    public String appName;

    public long mobileRxFg;
    public long mobileTxFg;
    public long mobileRxBg;
    public long mobileTxBg;

    public long wifiRxFg;
    public long wifiTxFg;
    public long wifiRxBg;
    public long wifiTxBg;

    /**
     * Zeroes the eight counters; the package and app names are kept.
     */
    public void reset() {
        mobileRxFg = mobileTxFg = mobileRxBg = mobileTxBg = 0;
        wifiRxFg = wifiTxFg = wifiRxBg = wifiTxBg = 0;
    }

    /**
     * Adds counter by counter. The totals, names, uid and timestamp are left as they are.
     */
    public void add(TrafficSnapshot other) {
        mobileRxFg += other.mobileRxFg;
        mobileTxFg += other.mobileTxFg;
        mobileRxBg += other.mobileRxBg;
        mobileTxBg += other.mobileTxBg;
        wifiRxFg += other.wifiRxFg;
        wifiTxFg += other.wifiTxFg;
        wifiRxBg += other.wifiRxBg;
        wifiTxBg += other.wifiTxBg;
    }

    /**
     * Takes the other snapshot's counters, or zeroes them when there is none; the package and app
     * names are kept.
     */
    public void copyFrom(TrafficSnapshot other) {
        reset();
        if (other != null) {
            // Adding onto counters that were just zeroed amounts to a plain copy.
            add(other);
        }
    }

    /**
     * Only a positive counter counts, so counters that are all zero or negative mean no traffic.
     */
    public boolean hasTraffic() {
        return mobileRxFg > 0 || mobileTxFg > 0 || mobileRxBg > 0 || mobileTxBg > 0
                || wifiRxFg > 0 || wifiTxFg > 0 || wifiRxBg > 0 || wifiTxBg > 0;
    }
}
