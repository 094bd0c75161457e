/*
 * Samples per-app network byte counters from kernel proc files, turns them into per-interval
 * growth and stores it through two content providers, then answers range queries over the stored
 * rows. recordUsage drives each pass: it refreshes the active network type, then collectUsage
 * reads either the qtaguid stats table or the per-uid files, maps each changed uid to a package
 * and hands it to a writer, and updateTetheringUsage does the same for hotspot interface counters.
 * Each writer keeps a base row per package holding the last cumulative counters, and adds the
 * growth since that base to the data row at the pass's timestamp. The uid caches, the network
 * types and the tethering state live in one lazily built instance and carry over from pass to
 * pass.
 */
package com.gn.codebase.datamonitor.usage;

import android.app.usage.NetworkStats;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.gn.codebase.storage.ServiceLocator;
import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.model.SnapshotPool;
import com.gn.codebase.datamonitor.model.TrafficBase;
import com.gn.codebase.datamonitor.model.TrafficSnapshot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DataUsageManager {

    /**
     * Projection for the data-usage provider, used by the latest-row lookups in the writers and by
     * getFirstRecordTime. Values are read through getColumnIndex, which returns -1 for a name
     * absent from the projection, so a column read by a writer must stay listed here.
     */
    private static final String[] appDataColumns = {
            "_id",
            "mobile_tx_fg",
            "mobile_rx_fg",
            "mobile_tx_bg",
            "mobile_rx_bg",

            "wifi_tx_fg",
            "wifi_rx_fg",
            "wifi_tx_bg",
            "wifi_rx_bg",

            "timestamp",
            "timezone_offset"
    };

    /**
     * Projection for the base provider. A base row holds, per package_name, the cumulative
     * counters seen at the last recorded change plus the uid, and the writers subtract these from
     * fresh counters to get the growth. The column names are used exactly as spelled here in every
     * put and getColumnIndex call, so they have to match the provider's columns letter for letter.
     */
    private static final String[] baseColumns  = {
            "_id",
            "base_moblie_rx_fg",
            "base_mobile_tx_fg",
            "base_moblie_rx_bg",
            "base_mobile_tx_bg",

            "base_wifi_rx_fg",
            "base_wifi_tx_fg",
            "base_wifi_rx_bg",
            "base_wifi_tx_bg",

            "package_name",
            "uid"
    };

    /**
     * Resolved once, when the class is initialised, so the key-value store behind ServiceLocator
     * must be set up and hold these keys before DataUsageManager is first touched. queryUsageList,
     * queryUsageByTimestamp and removePackageUsage look the same keys up again on each call
     * instead of using these fields.
     */
    static final String appDataUri = ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP_DATA_USAGE");
    static final String appBaseUri = ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP_BASE_USAGE");

    private Context context;
    private ConnectivityManager connectivityManager;
    /**
     * uidStats keeps the last counters read per uid across passes and is emptied once it grows
     * past 50 entries. changedUidStats is cleared and refilled by each read and returned to
     * collectUsage; its values are the same objects as in uidStats, so the package names
     * collectUsage writes into them are what removePackageUsage later matches.
     */
    private HashMap<Integer, TrafficSnapshot> uidStats, changedUidStats;

    /**
     * Hold the android.net ConnectivityManager type constants, or -1 when no network is active.
     * updateNetworkType copies current into previous at the start of every pass, so
     * previousNetType is the network seen on the pass before.
     */
    private int currentNetType = -1;
    private int previousNetType = -1;

    /**
     * 0 means the next hotspot signal takes a base reading of the interface counters; 1 means a
     * base has been taken and the next call reads the counters again and records them.
     */
    private int tetheringState = 0;
    /**
     * Pseudo-package snapshots whose packageName values ("android", "media_server", "tethering")
     * are the keys of their base and data rows, in place of a real package.
     */
    private TrafficSnapshot androidOsUsage, mediaServerUsage, tetheringUsage;

    private ArrayList<NetworkStats.Bucket> buckets = new ArrayList<NetworkStats.Bucket>();
    private boolean qtaguidEnabled;

    private static DataUsageManager instance;

    /**
     * Kept private so that getInstance is the only way to build the manager. Whether qtaguid stats
     * are used is decided here once and stays fixed for the life of the instance.
     */
    private DataUsageManager(final Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        uidStats = new HashMap<Integer, TrafficSnapshot>();
        changedUidStats = new HashMap<Integer, TrafficSnapshot>();

        androidOsUsage = new TrafficSnapshot();
        androidOsUsage.packageName = "android";
        androidOsUsage.appName = context.getString(R.string.android_os);

        mediaServerUsage = new TrafficSnapshot();
        mediaServerUsage.packageName = "media_server";
        mediaServerUsage.appName = context.getString(R.string.media_server);

        tetheringUsage = new TrafficSnapshot();
        tetheringUsage.packageName = "tethering";
        tetheringUsage.appName = context.getString(R.string.wifi_tethering);

        qtaguidEnabled = hasQtaguidStats();
    }

    /**
     * Reads one decimal counter from the per-uid tcp_rcv or tcp_snd file. Any failure gives 0: a
     * missing file, an empty file (readLine returns null and parseLong then throws) or non-numeric
     * text. The inner finally closes the file even when parsing throws.
     */
    private long readUidTcpBytes(final int uid, boolean isReceived) {
        try {
            String path = "/proc/uid_stat/" + uid;
            if (isReceived) {
                path = path + "/tcp_rcv";
            } else {
                path = path + "/tcp_snd";
            }
            RandomAccessFile raFile = new RandomAccessFile(path, "r");
            try {
                return Long.parseLong(raFile.readLine());
            } finally {
                raFile.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    // Reads the interface counters of the hotspot (swlan) or wlan interface as background usage
    private TrafficSnapshot readIfaceStats(final int netType) {
        File file = new File("/proc/net/xt_qtaguid/iface_stat_all");
        if (file.exists()) {
            try {
                TrafficSnapshot ifaceStat;
                FileReader fReader = new FileReader(file);
                BufferedReader buffReader = new BufferedReader(fReader);

                ifaceStat = new TrafficSnapshot();
                String line, swlanLine = null, wlanLine = null;

                // Every line is scanned, so the last swlan line and the last wlan line in the file
                // are the ones kept; a wlan name never matches the swlan test because startsWith
                // checks from the first character.
                while ((line = buffReader.readLine()) != null) {
                    String[] fields = line.split("\\s+");
                    String iface = fields[0];

                    if (iface.startsWith("swlan")) {
                        swlanLine = line;
                    } else if (iface.startsWith("wlan")) {
                        wlanLine = line;
                    }
                }

                // A swlan line wins over a wlan line. Its tx is fields 2 plus 6 and its rx fields
                // 4 plus 8, written into the background fields of the network type passed in; any
                // other type leaves the snapshot as it was created.
                if (swlanLine != null) {
                    String[] stats = swlanLine.split("\\s+");
                    long tx = Long.parseLong(stats[2]) + Long.parseLong(stats[6]);
                    long rx = Long.parseLong(stats[4]) + Long.parseLong(stats[8]);
                    if (netType == ConnectivityManager.TYPE_WIFI) {
                        if (tx > ifaceStat.wifiRxBg || rx > ifaceStat.wifiTxBg) {
                            ifaceStat.wifiRxBg = rx;
                            ifaceStat.wifiTxBg = tx;
                        }
                    } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                        if (tx > ifaceStat.mobileRxBg || rx > ifaceStat.mobileTxBg) {
                            ifaceStat.mobileRxBg = rx;
                            ifaceStat.mobileTxBg = tx;
                        }
                    }
                } else if (wlanLine != null) {
                    String[] stats = wlanLine.split("\\s+");
                    long tx = Long.parseLong(stats[6]);
                    long rx = Long.parseLong(stats[8]);
                    if (netType == ConnectivityManager.TYPE_MOBILE) {
                        if (tx > ifaceStat.mobileRxBg || rx > ifaceStat.mobileTxBg) {
                            ifaceStat.mobileRxBg = rx;
                            ifaceStat.mobileTxBg = tx;
                        }
                    }
                }
                fReader.close();
                buffReader.close();
                return ifaceStat;
            } catch(IOException e) {
                // A read error gives null just like a missing file, and updateTetheringUsage
                // passes whichever result it gets straight to copyFrom.
                return null;
            }

        }
        return null;
    }

    /**
     * Synchronized lazy singleton: the context of the first caller is the one kept, and contexts
     * passed on later calls are ignored.
     */
    public synchronized static DataUsageManager getInstance(final Context c) {
        if (instance == null) {
            instance = new DataUsageManager(c);
        }
        return instance;
    }

    /**
     * Records foreground and background growth on both networks for one package from qtaguid
     * counters. It first syncs the base row, then writes the growth into the data row for
     * currentTimestamp. alarmType 0 means a package seen for the first time only gets a base row;
     * other values also record its whole counters as usage. diff must already carry packageName
     * and appName, which collectUsage sets before calling.
     */
    private void updateFgUsage(final int uid, final TrafficSnapshot diff,final long currentTimestamp, final int alarmType) {
        Cursor baseCursor = null;
        long baseMobileTx = 0, baseMobileRx = 0;
        long baseWifiTx = 0, baseWifiRx = 0;
        long baseMobileTxBg = 0, baseMobileRxBg = 0;
        long baseWifiTxBg = 0, baseWifiRxBg = 0;
        boolean hasBaseChanged = false;

        baseCursor = context.getContentResolver().query(Uri.parse(appBaseUri), baseColumns, "package_name=?", new String[]{diff.packageName}, null);

        // No base row yet: the current counters become the base. With alarmType 0 nothing more is
        // done, so usage from before monitoring began is never counted. Otherwise the bases stay 0
        // locally, and the full counters are recorded below as this interval's usage.
        if (baseCursor == null || baseCursor.getCount() == 0) {

            ContentValues baseValues = new ContentValues();
            baseValues.put("package_name", diff.packageName);
            baseValues.put("base_moblie_rx_fg", diff.mobileRxFg);
            baseValues.put("base_mobile_tx_fg", diff.mobileTxFg);
            baseValues.put("base_moblie_rx_bg", diff.mobileRxBg);
            baseValues.put("base_mobile_tx_bg", diff.mobileTxBg);

            baseValues.put("base_wifi_rx_fg", diff.wifiRxFg);
            baseValues.put("base_wifi_tx_fg", diff.wifiTxFg);
            baseValues.put("base_wifi_rx_bg", diff.wifiRxBg);
            baseValues.put("base_wifi_tx_bg", diff.wifiTxBg);

            baseValues.put("uid", uid);

            context.getContentResolver().insert(Uri.parse(appBaseUri), baseValues);
            if (alarmType == 0) {
                if (baseCursor != null) {
                    baseCursor.close();
                }
                return;
            }
            hasBaseChanged = true;
        } else {
            baseCursor.moveToFirst();

            baseMobileRx = baseCursor.getLong(baseCursor.getColumnIndex("base_moblie_rx_fg"));
            baseMobileTx = baseCursor.getLong(baseCursor.getColumnIndex("base_mobile_tx_fg"));
            baseMobileRxBg = baseCursor.getLong(baseCursor.getColumnIndex("base_moblie_rx_bg"));
            baseMobileTxBg = baseCursor.getLong(baseCursor.getColumnIndex("base_mobile_tx_bg"));

            baseWifiRx = baseCursor.getLong(baseCursor.getColumnIndex("base_wifi_rx_fg"));
            baseWifiTx = baseCursor.getLong(baseCursor.getColumnIndex("base_wifi_tx_fg"));
            baseWifiRxBg = baseCursor.getLong(baseCursor.getColumnIndex("base_wifi_rx_bg"));
            baseWifiTxBg = baseCursor.getLong(baseCursor.getColumnIndex("base_wifi_tx_bg"));

            // A change is any single counter that grew past its base. If the counters restart
            // lower, for example base 5000 and new reading 300, that counter alone does not mark a
            // change; but if another counter grows, the base is rewritten to the lower values and
            // that counter's growth is clamped to 0 below.
            if (baseMobileRx < diff.mobileRxFg || baseMobileTx < diff.mobileTxFg ||
                baseMobileRxBg < diff.mobileRxBg || baseMobileTxBg < diff.mobileTxBg ||
                baseWifiRx < diff.wifiRxFg || baseWifiTx < diff.wifiTxFg ||
                baseWifiRxBg < diff.wifiRxBg || baseWifiTxBg < diff.wifiTxBg
            ) {
                hasBaseChanged = true;
            }

            // The base is also rewritten when the package now shows a different uid, so the stored
            // uid follows the package. In that case hasBaseChanged may still be false, and no data
            // row is written for this pass.
            if (hasBaseChanged || baseCursor.getInt(baseCursor.getColumnIndex("uid")) != uid) {
                ContentValues baseValues = new ContentValues();
                baseValues.put("base_moblie_rx_fg", diff.mobileRxFg);
                baseValues.put("base_mobile_tx_fg", diff.mobileTxFg);
                baseValues.put("base_moblie_rx_bg", diff.mobileRxBg);
                baseValues.put("base_mobile_tx_bg", diff.mobileTxBg);

                baseValues.put("base_wifi_rx_fg", diff.wifiRxFg);
                baseValues.put("base_wifi_tx_fg", diff.wifiTxFg);
                baseValues.put("base_wifi_rx_bg", diff.wifiRxBg);
                baseValues.put("base_wifi_tx_bg", diff.wifiTxBg);

                baseValues.put("uid", uid);

                context.getContentResolver().update(
                        Uri.parse(appBaseUri +
                                "/" +
                                baseCursor.getInt(baseCursor.getColumnIndex("_id"))),
                        baseValues,
                        null,
                        null
                );
            }
        }

        if (baseCursor != null) {
            baseCursor.close();
        }


        // Latest data row for this package at or before the pass timestamp; the sort string
        // carries the LIMIT so that only one row comes back. Because of the <= filter, a row newer
        // than currentTimestamp is never picked up.
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(appDataUri),
                appDataColumns,
                "timestamp<=? AND package_name=?",
                new String[]{
                        "" + currentTimestamp,
                        diff.packageName
                },
                "timestamp DESC LIMIT 1"
        );

        ContentValues values = new ContentValues();

        // With no earlier row, the change is written as a new row. If nothing changed there is
        // nothing to record, so the method returns after closing the cursor.
        if (cursor == null || cursor.getCount() == 0) {
            if (!hasBaseChanged) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            values.put("package_name", diff.packageName);
            values.put("name", diff.appName);
            values.put("timestamp", currentTimestamp);
            values.put("uid", uid);
            values.put("timezone_offset", TimeZone.getDefault().getRawOffset());

            // Growth is the reading minus the base, clamped at 0. For example, reading 1500
            // against base 1000 gives 500, and reading 800 against base 1000 gives 0. The totals
            // are the sums of the four clamped directions per network.
            long inserted_mobile_rx = diff.mobileRxFg - baseMobileRx,
                 inserted_mobile_tx = diff.mobileTxFg - baseMobileTx,
                 inserted_mobile_rx_bg = diff.mobileRxBg - baseMobileRxBg,
                 inserted_mobile_tx_bg = diff.mobileTxBg - baseMobileTxBg,

                 inserted_wifi_rx = diff.wifiRxFg - baseWifiRx,
                 inserted_wifi_tx = diff.wifiTxFg - baseWifiTx,
                 inserted_wifi_rx_bg = diff.wifiRxBg - baseWifiRxBg,
                 inserted_wifi_tx_bg = diff.wifiTxBg - baseWifiTxBg;

            if (inserted_mobile_rx < 0) {
                inserted_mobile_rx = 0;
            }

            if (inserted_mobile_tx < 0) {
                inserted_mobile_tx = 0;
            }

            if (inserted_mobile_rx_bg < 0) {
                inserted_mobile_rx_bg = 0;
            }

            if (inserted_mobile_tx_bg < 0) {
                inserted_mobile_tx_bg = 0;
            }

            if (inserted_wifi_rx < 0) {
                inserted_wifi_rx = 0;
            }

            if (inserted_wifi_tx < 0) {
                inserted_wifi_tx = 0;
            }

            if (inserted_wifi_rx_bg < 0) {
                inserted_wifi_rx_bg = 0;
            }

            if (inserted_wifi_tx_bg < 0) {
                inserted_wifi_tx_bg = 0;
            }

            values.put("mobile_rx_fg", inserted_mobile_rx);
            values.put("mobile_tx_fg", inserted_mobile_tx);
            values.put("mobile_rx_bg", inserted_mobile_rx_bg);
            values.put("mobile_tx_bg", inserted_mobile_tx_bg);
            values.put("total_mobile", inserted_mobile_rx + inserted_mobile_tx + inserted_mobile_rx_bg + inserted_mobile_tx_bg);

            values.put("wifi_rx_fg", inserted_wifi_rx);
            values.put("wifi_tx_fg", inserted_wifi_tx);
            values.put("wifi_rx_bg", inserted_wifi_rx_bg);
            values.put("wifi_tx_bg", inserted_wifi_tx_bg);
            values.put("total_wifi", inserted_wifi_rx + inserted_wifi_tx + inserted_wifi_rx_bg + inserted_wifi_tx_bg);

            context.getContentResolver().insert(Uri.parse(appDataUri), values);
        } else if (hasBaseChanged) {
            cursor.moveToFirst();

            long oldTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            // A row already exists for this exact timestamp, for instance a second pass in the
            // same minute, so the growth is added to it. Example: a stored mobile_rx_fg of 200
            // plus reading 1500 minus base 1000 gives 700.
            if (oldTimestamp == currentTimestamp) {
                long mobileRxFg = cursor.getLong(cursor.getColumnIndex("mobile_rx_fg")) +
                        dif(diff.mobileRxFg - baseMobileRx),
                     mobileTxFg = cursor.getLong(cursor.getColumnIndex("mobile_tx_fg")) +
                        dif(diff.mobileTxFg - baseMobileTx),
                     mobileRxBg = cursor.getLong(cursor.getColumnIndex("mobile_rx_bg")) +
                        dif(diff.mobileRxBg - baseMobileRxBg),
                     mobileTxBg = cursor.getLong(cursor.getColumnIndex("mobile_tx_bg")) +
                        dif(diff.mobileTxBg - baseMobileTxBg),

                     wifiRxFg = cursor.getLong(cursor.getColumnIndex("wifi_rx_fg")) +
                        dif(diff.wifiRxFg - baseWifiRx),
                     wifiTxFg = cursor.getLong(cursor.getColumnIndex("wifi_tx_fg")) +
                        dif(diff.wifiTxFg - baseWifiTx),
                     wifiRxBg = cursor.getLong(cursor.getColumnIndex("wifi_rx_bg")) +
                        dif(diff.wifiRxBg - baseWifiRxBg),
                     wifiTxBg = cursor.getLong(cursor.getColumnIndex("wifi_tx_bg")) +
                        dif(diff.wifiTxBg - baseWifiTxBg);

                if (mobileRxFg < 0) {
                    mobileRxFg = 0;
                }
                if (mobileTxFg < 0) {
                    mobileTxFg = 0;
                }
                if (mobileRxBg < 0) {
                    mobileRxBg = 0;
                }
                if (mobileTxBg < 0) {
                    mobileTxBg = 0;
                }
                if (wifiRxFg < 0) {
                    wifiRxFg = 0;
                }
                if (wifiTxFg < 0) {
                    wifiTxFg = 0;
                }
                if (wifiRxBg < 0) {
                    wifiRxBg = 0;
                }
                if (wifiTxBg < 0) {
                    wifiTxBg = 0;
                }
                putAllTotals(values, mobileRxFg, mobileTxFg, mobileRxBg, mobileTxBg, wifiRxFg, wifiTxFg, wifiRxBg, wifiTxBg);

                context.getContentResolver().update(
                        Uri.parse(appDataUri +
                                "/" +
                                cursor.getInt(cursor.getColumnIndex("_id"))),
                        values,
                        null,
                        null
                );
            } else if (oldTimestamp < currentTimestamp) {
                // The latest row is older, so this pass's growth starts a new row at
                // currentTimestamp with full identity columns. The existing rows are left as they
                // are.
                long mobileRxFg = dif(diff.mobileRxFg - baseMobileRx),
                     mobileTxFg = dif(diff.mobileTxFg - baseMobileTx),
                     mobileRxBg = dif(diff.mobileRxBg - baseMobileRxBg),
                     mobileTxBg = dif(diff.mobileTxBg - baseMobileTxBg),

                     wifiRxFg = dif(diff.wifiRxFg - baseWifiRx),
                     wifiTxFg = dif(diff.wifiTxFg - baseWifiTx),
                     wifiRxBg = dif(diff.wifiRxBg - baseWifiRxBg),
                     wifiTxBg = dif(diff.wifiTxBg - baseWifiTxBg);

                putAllTotals(values, mobileRxFg, mobileTxFg, mobileRxBg, mobileTxBg, wifiRxFg, wifiTxFg, wifiRxBg, wifiTxBg);
                values.put("package_name", diff.packageName);
                values.put("name", diff.appName);
                values.put("uid", uid);
                values.put("timestamp", currentTimestamp);
                values.put("timezone_offset", TimeZone.getDefault().getRawOffset());

                context.getContentResolver().insert(Uri.parse(appDataUri), values);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    // Clamps negative differences to zero
    private long dif(long value) {
        return value > 0 ? value : 0;
    }

    /**
     * Puts one rx/tx pair into the foreground columns of the network that was active on the
     * previous pass, mobile when previousNetType is TYPE_MOBILE and wifi in every other case
     * including -1, and sets that network's total to rx + tx. The other network's columns are not
     * put at all.
     */
    private void putCurrentNetValues(ContentValues values, long rx, long tx) {
        String columnTotal;
        if (previousNetType == ConnectivityManager.TYPE_MOBILE) {
            values.put("mobile_rx_fg", rx);
            values.put("mobile_tx_fg", tx);
            columnTotal = "total_mobile";
        } else {
            values.put("wifi_rx_fg", rx);
            values.put("wifi_tx_fg", tx);
            columnTotal = "total_wifi";
        }
        values.put(columnTotal, rx + tx);
    }

    /**
     * Puts all eight direction columns together with both totals, each total being the sum of its
     * four inputs. For example, mobile values 10, 20, 30 and 40 give total_mobile 100.
     */
    private void putAllTotals(ContentValues values,
                              long mobileRxFg,
                              long mobileTxFg,
                              long mobileRxBg,
                              long mobileTxBg,
                              long wifiRxFg,
                              long wifiTxFg,
                              long wifiRxBg,
                              long wifiTxBg
    ) {
        values.put("mobile_rx_fg", mobileRxFg);
        values.put("mobile_tx_fg", mobileTxFg);
        values.put("mobile_rx_bg", mobileRxBg);
        values.put("mobile_tx_bg", mobileTxBg);
        values.put("total_mobile", mobileRxFg + mobileTxFg + mobileRxBg + mobileTxBg);

        values.put("wifi_rx_fg", wifiRxFg);
        values.put("wifi_tx_fg", wifiTxFg);
        values.put("wifi_rx_bg", wifiRxBg);
        values.put("wifi_tx_bg", wifiTxBg);
        values.put("total_wifi", wifiRxFg + wifiTxFg + wifiRxBg + wifiTxBg);
    }

    // Records background usage under the fixed uid 825453
    private void updateBgUsage(Context context, final TrafficSnapshot diff,final  long currentTimestamp, int prevNetType, int currentNetType, int alarmType) {
        // Same base-then-data flow as updateFgUsage, but only for background counters, and only
        // the network named by prevNetType receives growth. A first sighting always stops after
        // the base insert, whatever alarmType is; alarmType 2 also stops right after the base has
        // been updated.
        Cursor baseCursor = null;
        long baseMobileTx = 0, baseMobileRx = 0;
        long baseWifiTx = 0, baseWifiRx = 0;
        long id;
        boolean hasBaseChanged = false;

        baseCursor = context.getContentResolver().query(Uri.parse(appBaseUri), baseColumns, "package_name=?", new String[]{diff.packageName}, null);
        if (baseCursor == null || baseCursor.getCount() == 0) {
            ContentValues baseValues = new ContentValues();
            baseValues.put("package_name", diff.packageName);
            baseValues.put("base_moblie_rx_fg", 0);
            baseValues.put("base_mobile_tx_fg", 0);
            if (prevNetType == ConnectivityManager.TYPE_MOBILE) {
                baseValues.put("base_moblie_rx_bg", diff.mobileRxBg);
                baseValues.put("base_mobile_tx_bg", diff.mobileTxBg);
            }
            baseValues.put("base_wifi_rx_fg", 0);
            baseValues.put("base_wifi_tx_fg", 0);
            if (prevNetType == ConnectivityManager.TYPE_WIFI) {
                baseValues.put("base_wifi_rx_bg", diff.wifiRxBg);
                baseValues.put("base_wifi_tx_bg", diff.wifiTxBg);
            }
            baseValues.put("uid", 825453);
            context.getContentResolver().insert(Uri.parse(appBaseUri), baseValues);
            if (baseCursor != null) {
                baseCursor.close();
            }
            return;
        } else {
            baseCursor.moveToFirst();

            id = baseCursor.getInt(baseCursor.getColumnIndex("_id"));
            baseMobileRx = baseCursor.getLong(baseCursor.getColumnIndex("base_moblie_rx_bg"));
            baseMobileTx = baseCursor.getLong(baseCursor.getColumnIndex("base_mobile_tx_bg"));
            baseWifiRx = baseCursor.getLong(baseCursor.getColumnIndex("base_wifi_rx_bg"));
            baseWifiTx = baseCursor.getLong(baseCursor.getColumnIndex("base_wifi_tx_bg"));

            // A change is any background counter that grew past its base. The new base is written
            // for the previous network only.
            if (baseMobileRx < diff.mobileRxBg || baseMobileTx < diff.mobileTxBg ||
                baseWifiRx < diff.wifiRxBg || baseWifiTx < diff.wifiTxBg
            ) {
                hasBaseChanged = true;

                ContentValues baseValues = new ContentValues();
                if(prevNetType == ConnectivityManager.TYPE_MOBILE){
                    baseValues.put("base_moblie_rx_bg", diff.mobileRxBg);
                    baseValues.put("base_mobile_tx_bg", diff.mobileTxBg);
                    // On a switch between networks, the same readings are also copied into the
                    // other network's base. For example, going from mobile to wifi with mobileRxBg
                    // 8000 sets both base_moblie_rx_bg and base_wifi_rx_bg to 8000, so the next
                    // wifi reading is measured from that value.
                    if(currentNetType == ConnectivityManager.TYPE_WIFI){
                        baseValues.put("base_wifi_rx_bg", diff.mobileRxBg);
                        baseValues.put("base_wifi_tx_bg", diff.mobileTxBg);
                    }
                }
                if(prevNetType == ConnectivityManager.TYPE_WIFI){
                    baseValues.put("base_wifi_rx_bg", diff.wifiRxBg);
                    baseValues.put("base_wifi_tx_bg", diff.wifiTxBg);
                    if(currentNetType == ConnectivityManager.TYPE_MOBILE){
                        baseValues.put("base_moblie_rx_bg", diff.wifiRxBg);
                        baseValues.put("base_mobile_tx_bg", diff.wifiTxBg);
                    }
                }
                context.getContentResolver().update(Uri.parse(appBaseUri + "/" + id), baseValues, null, null);
            }
        }
        if (baseCursor != null) {
            baseCursor.close();
        }

        // alarmType 2 only moves the base forward; updateTetheringUsage passes it when it takes
        // the first reading of a hotspot session.
        if (alarmType == 2) {
            return;
        }

        Cursor cursor = context.getContentResolver().query(
                Uri.parse(appDataUri),
                appDataColumns,
                "timestamp<=? AND package_name=?",
                new String[]{
                        "" + currentTimestamp,
                        diff.packageName
                },
                "timestamp DESC LIMIT 1"
        );

        ContentValues values = new ContentValues();
        if (cursor == null || cursor.getCount() == 0) {
            if (!hasBaseChanged) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            values.put("package_name", diff.packageName);
            values.put("name", diff.appName);
            values.put("timestamp", currentTimestamp);
            values.put("timezone_offset", TimeZone.getDefault().getRawOffset());
            values.put("uid", 825453);

            long mobileRx = 0, mobileTx = 0;
            long wifiRx = 0, wifiTx = 0;
            // Only the previous network's growth is filled in; foreground columns and the other
            // network stay 0. For example, prevNetType wifi with reading 1200 and base 1000 gives
            // wifi_rx_bg 200 and total_wifi 200 plus any tx growth. No row is written if nothing
            // changed.
            if (prevNetType == ConnectivityManager.TYPE_MOBILE) {
                mobileRx = diff.mobileRxBg - baseMobileRx;
                mobileTx = diff.mobileTxBg - baseMobileTx;
            } else if (prevNetType == ConnectivityManager.TYPE_WIFI) {
                wifiRx = diff.wifiRxBg - baseWifiRx;
                wifiTx = diff.wifiTxBg - baseWifiTx;
            }

            putAllTotals(values, 0, 0, mobileRx, mobileTx, 0, 0, wifiRx, wifiTx);
            context.getContentResolver().insert(Uri.parse(appDataUri), values);

        } else {
            cursor.moveToFirst();
            long oldTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

            if (hasBaseChanged) {
                // A row at the same timestamp gets the growth added to its stored background
                // values. An older row is followed by a new row holding only this pass's growth.
                if (oldTimestamp == currentTimestamp) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));

                    long mobile_rx_bg = 0,
                            mobile_tx_bg = 0,
                            wifi_rx_bg = 0,
                            wifi_tx_bg = 0;


                    mobile_rx_bg = cursor.getLong(cursor.getColumnIndex("mobile_rx_bg"));
                    mobile_tx_bg = cursor.getLong(cursor.getColumnIndex("mobile_tx_bg"));
                    wifi_rx_bg = cursor.getLong(cursor.getColumnIndex("wifi_rx_bg"));
                    wifi_tx_bg = cursor.getLong(cursor.getColumnIndex("wifi_tx_bg"));

                    if (prevNetType == ConnectivityManager.TYPE_MOBILE) {
                        mobile_rx_bg = mobile_rx_bg + (diff.mobileRxBg - baseMobileRx);
                        mobile_tx_bg = mobile_tx_bg + (diff.mobileTxBg - baseMobileTx);
                    } else if (prevNetType == ConnectivityManager.TYPE_WIFI) {
                        wifi_rx_bg = wifi_rx_bg + (diff.wifiRxBg - baseWifiRx);
                        wifi_tx_bg = wifi_tx_bg + (diff.wifiTxBg - baseWifiTx);
                    }
                    putAllTotals(values, 0, 0, mobile_rx_bg, mobile_tx_bg, 0, 0, wifi_rx_bg, wifi_tx_bg);

                    context.getContentResolver().update(Uri.parse(appDataUri + "/" + id), values, null, null);

                } else if (oldTimestamp < currentTimestamp) {
                    long mobile_rx_bg = 0,
                            mobile_tx_bg = 0,
                            wifi_rx_bg = 0,
                            wifi_tx_bg = 0;


                    if (prevNetType == ConnectivityManager.TYPE_MOBILE) {
                        mobile_rx_bg = diff.mobileRxBg - baseMobileRx;
                        mobile_tx_bg = diff.mobileTxBg - baseMobileTx;
                    } else if (prevNetType == ConnectivityManager.TYPE_WIFI) {
                        wifi_rx_bg = diff.wifiRxBg - baseWifiRx;
                        wifi_tx_bg = diff.wifiTxBg - baseWifiTx;
                    }

                    putAllTotals(values, 0, 0, mobile_rx_bg, mobile_tx_bg, 0, 0, wifi_rx_bg, wifi_tx_bg);
                    values.put("package_name", diff.packageName);
                    values.put("name", diff.appName);
                    values.put("uid", 825453);
                    values.put("timestamp", currentTimestamp);
                    values.put("timezone_offset", TimeZone.getDefault().getRawOffset());
                    context.getContentResolver().insert(Uri.parse(appDataUri), values);
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Variant of updateFgUsage for the per-uid file source, where a snapshot's wifi foreground
     * pair carries the uid's total TCP bytes. putCurrentNetValues then files that growth under
     * mobile or wifi according to the network active on the previous pass. The handling of
     * alarmType 0, the uid check and the timestamp logic are the same as in updateFgUsage.
     */
    private void updateWifiFgUsage(final int uid, final TrafficSnapshot diff, final long currentTimestamp, int alarmType) {
        Cursor baseCursor = null;
        long baseWifiTx = 0, baseWifiRx = 0;
        boolean hasBaseChanged = false;

        baseCursor = context.getContentResolver().query(Uri.parse(appBaseUri), baseColumns, "package_name=?", new String[]{diff.packageName}, null);
        if (baseCursor == null || baseCursor.getCount() == 0) {
            ContentValues baseValues = new ContentValues();
            baseValues.put("package_name", diff.packageName);
            baseValues.put("base_wifi_rx_fg", diff.wifiRxFg);
            baseValues.put("base_wifi_tx_fg", diff.wifiTxFg);
            baseValues.put("uid", uid);
            context.getContentResolver().insert(Uri.parse(appBaseUri), baseValues);
            if (alarmType == 0) {
                if (baseCursor != null) {
                    baseCursor.close();
                }
                return;
            }
            hasBaseChanged = true;
        } else {
            baseCursor.moveToFirst();

            baseWifiRx = baseCursor.getLong(baseCursor.getColumnIndex("base_wifi_rx_fg"));
            baseWifiTx = baseCursor.getLong(baseCursor.getColumnIndex("base_wifi_tx_fg"));

            if (baseWifiRx < diff.wifiRxFg || baseWifiTx < diff.wifiTxFg) {
                hasBaseChanged = true;
            }

            // Only the wifi foreground base pair and the uid are rewritten; the other base columns
            // keep whatever was stored before.
            if (hasBaseChanged || baseCursor.getInt(baseCursor.getColumnIndex("uid")) != uid) {
                ContentValues baseValues = new ContentValues();
                baseValues.put("base_wifi_rx_fg", diff.wifiRxFg);
                baseValues.put("base_wifi_tx_fg", diff.wifiTxFg);
                baseValues.put("uid", uid);
                context.getContentResolver().update(
                        Uri.parse(appBaseUri +
                                "/" +
                                baseCursor.getInt(baseCursor.getColumnIndex("_id"))),
                        baseValues,
                        null,
                        null
                );
            }
        }
        if (baseCursor != null) {
            baseCursor.close();
        }

        Cursor cursor = context.getContentResolver().query(
                Uri.parse(appDataUri),
                appDataColumns,
                "timestamp<=? AND package_name=?",
                new String[]{
                        "" + currentTimestamp,
                        diff.packageName
                },
                "timestamp DESC LIMIT 1"
        );

        ContentValues values = new ContentValues();

        if (cursor == null || cursor.getCount() == 0) {

            if (!hasBaseChanged) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            values.put("package_name", diff.packageName);
            values.put("name", diff.appName);
            values.put("timestamp", currentTimestamp);
            values.put("uid", uid);
            values.put("timezone_offset", TimeZone.getDefault().getRawOffset());

            long inserted_wifi_rx = diff.wifiRxFg - baseWifiRx,
                 inserted_wifi_tx = diff.wifiTxFg - baseWifiTx;

            // Growth from a first sighting or from an empty table is written as computed. A first
            // sighting with alarmType other than 0 has bases of 0, so the full counters go in.
            putCurrentNetValues(values, inserted_wifi_rx, inserted_wifi_tx);

            context.getContentResolver().insert(Uri.parse(appDataUri), values);
        } else if (hasBaseChanged) {
            cursor.moveToFirst();

            long oldTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            // The stored value is read back from the same columns that putCurrentNetValues will
            // write, chosen by previousNetType, so that the growth is added to the right network.
            // The sum is clamped at 0.
            if (oldTimestamp == currentTimestamp) {
                String columnRx, columnTx;
                long oldRx, oldTx;
                if (previousNetType == ConnectivityManager.TYPE_MOBILE) {
                    columnRx = "mobile_rx_fg";
                    columnTx = "mobile_tx_fg";
                } else {
                    columnRx = "wifi_rx_fg";
                    columnTx = "wifi_tx_fg";
                }
                oldRx = cursor.getLong(cursor.getColumnIndex(columnRx));
                oldTx = cursor.getLong(cursor.getColumnIndex(columnTx));

                long wifiRx = oldRx + (diff.wifiRxFg - baseWifiRx),
                     wifiTx = oldTx + (diff.wifiTxFg - baseWifiTx);

                if(wifiRx < 0){
                    wifiRx = 0;
                }
                if(wifiTx < 0){
                    wifiTx = 0;
                }

                putCurrentNetValues(values, wifiRx, wifiTx);

                context.getContentResolver().update(
                        Uri.parse(appDataUri +
                                "/" +
                                cursor.getInt(cursor.getColumnIndex("_id"))),
                        values,
                        null,
                        null
                );
            } else if (oldTimestamp < currentTimestamp) {

                // New row for this timestamp holding only this pass's growth, clamped at 0 and
                // filed under the previous network.
                long wifi_rx_fg = diff.wifiRxFg - baseWifiRx,
                     wifi_tx_fg = diff.wifiTxFg - baseWifiTx;

                if (wifi_rx_fg < 0) {
                    wifi_rx_fg = 0;
                }

                if (wifi_tx_fg < 0) {
                    wifi_tx_fg = 0;
                }
                putCurrentNetValues(values, wifi_rx_fg, wifi_tx_fg);

                values.put("package_name", diff.packageName);
                values.put("name", diff.appName);
                values.put("uid", uid);
                values.put("timestamp", currentTimestamp);
                values.put("timezone_offset", TimeZone.getDefault().getRawOffset());

                context.getContentResolver().insert(Uri.parse(appDataUri), values);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Shifts the current type into previousNetType, then reads the active network. An active
     * network that is neither wifi nor mobile, or one not connected or connecting, leaves
     * currentNetType unchanged from the last pass, so previous and current are then equal. Only
     * when there is no active network at all does it become -1.
     */
    private void updateNetworkType() {
        previousNetType = currentNetType;
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                if (ni.isConnectedOrConnecting()) {
                    currentNetType = ConnectivityManager.TYPE_WIFI;
                }
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (ni.isConnectedOrConnecting()) {
                    currentNetType = ConnectivityManager.TYPE_MOBILE;
                }
            }
            return;
        }
        currentNetType = -1;
    }

    /**
     * Decides at construction whether the qtaguid table is usable. It skips the header line and
     * accepts the file only if the first data row splits into more than 7 fields and field 3, the
     * uid column as readQtaguidStats reads it, is exactly "0".
     */
    private boolean hasQtaguidStats() {
        File file = new File("/proc/net/xt_qtaguid/stats");
        if (!file.exists()) {
            return false;
        }
        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            // ignore the first line
            String line1 = br.readLine();
            String line2 = br.readLine();

            fr.close();
            br.close();

            if (line1 != null && line2 != null) {
                String[] fields = line2.split("\\s+");
                if (fields != null && fields.length > 7 && fields[3].equals("0")) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fallback source for when qtaguid is not used. It returns null when the directory is missing
     * or empty; otherwise it returns the reused changedUidStats map, holding each kept uid whose
     * TCP counters passed the check below.
     */
    private HashMap<Integer, TrafficSnapshot> readUidStatsFiles() {
        File dir = new File("/proc/uid_stat/");
        if (!dir.exists()) {
            return null;
        }
        String[] uids = dir.list();
        if (uids == null || uids.length <= 0) {
            return null;
        }

        // The cache is simply dropped once it holds more than 50 uids. A uid read again afterwards
        // starts from a fresh snapshot, and the base rows in the provider still decide how much
        // growth is recorded.
        if (uidStats.size() > 50) {
            uidStats.clear();
        }
        changedUidStats.clear();

        for (String uid : uids) {
            int u = Integer.parseInt(uid);
            if (u < 10000 && u != 0 && u != 1000 && u != 1013) {
                continue;
            }

            long rx = readUidTcpBytes(u, true);
            long tx = readUidTcpBytes(u, false);

            TrafficSnapshot stats = uidStats.get(u);
            if (stats == null) {
                stats = new TrafficSnapshot();
                uidStats.put(u, stats);
            }
            // The test reads the background fields, which this method sets to -1 once a change is
            // recorded. A uid seen before therefore passes again whenever both counters read zero
            // or more, so the writers' base comparison is what finally decides whether anything is
            // written. Mobile and background fields are set to -1 because this source gives only a
            // single TCP total per direction.
            if (rx > stats.wifiRxBg || tx > stats.wifiTxBg) {
                stats.wifiRxFg = rx;
                stats.wifiTxFg = tx;
                stats.wifiRxBg = -1;
                stats.wifiTxBg = -1;
                stats.mobileRxFg = -1;
                stats.mobileTxFg = -1;
                stats.mobileRxBg = -1;
                stats.mobileTxBg = -1;

                changedUidStats.put(u, stats);
            }
        }
        return changedUidStats;
    }

    /**
     * Parses the qtaguid stats table into cumulative counters per uid, split by wifi or mobile and
     * by counter set. It returns the reused changedUidStats map of uids whose sums grew, or null
     * when the file is empty or cannot be read.
     */
    private HashMap<Integer, TrafficSnapshot> readQtaguidStats() {
        File file = new File("/proc/net/xt_qtaguid/stats");

        try {
            FileReader fReader = new FileReader(file);
            BufferedReader buffReader = new BufferedReader(fReader);
            // The first line is the header and is skipped. A null here means an empty file, and
            // the method returns null without touching the caches.
            String line = buffReader.readLine();
            if (line == null) {
                return null;
            }

            if (uidStats.size() > 50) {
                uidStats.clear();
            }
            changedUidStats.clear();
            // This pass's sums per uid: a uid has a row per interface, and its rows of one kind
            // (wifi or mobile, background or foreground) add up before they are compared.
            HashMap<Integer, TrafficSnapshot> passSums = new HashMap<Integer, TrafficSnapshot>();

            while ((line = buffReader.readLine()) != null) {
                String[] fields = line.split("\\s+");

                // A row with fewer than 8 fields ends the whole scan rather than just being
                // skipped, so any rows after it are ignored.
                if (fields.length < 8) {
                    break;
                }

                // Only rows whose tag field is 0x0 are kept, which gives one untagged row per uid,
                // interface and counter set; other tag values are skipped.
                if (!fields[2].equals("0x0")) {
                    continue;
                }

                // Keep application uids and the system uids 0, 1000 and 1013
                int uid = Integer.parseInt(fields[3]);
                if (uid < 10000 && uid != 0 && uid != 1000 && uid != 1013)
                    continue;

                // Only wifi and mobile interfaces are counted
                String iface = fields[1];
                if (!(iface.startsWith("wlan") || iface.startsWith("rmnet") || iface.startsWith("eth"))) {
                    continue;
                }
                TrafficSnapshot stats = uidStats.get(uid);

                if (stats == null) {
                    stats = new TrafficSnapshot();
                    uidStats.put(uid, stats);
                }
                TrafficSnapshot sum = passSums.get(uid);
                if (sum == null) {
                    sum = new TrafficSnapshot();
                    passSums.put(uid, sum);
                }

                long rx = Long.parseLong(fields[5]);
                long tx = Long.parseLong(fields[7]);
                // counter set 0 holds background traffic, 1 foreground traffic
                String fgbg = fields[4];

                // wlan and eth1 count as wifi. Every other kept interface, rmnet and any eth name
                // except eth1, falls through to the mobile branch.
                if (iface.startsWith("wlan") || iface.startsWith("eth1")) {
                    if (fgbg.equals("0")) {
                        rx = (sum.wifiRxBg += rx);
                        tx = (sum.wifiTxBg += tx);
                        // The per-pass sum is compared with the stored total. Example: uid 10050
                        // has wifi background rows of 300 on one interface and 200 on another,
                        // with 500 stored from the last pass. The first row's sum is 300 and the
                        // second's is 500, and both are skipped unless tx grew as well. Uids 0 and
                        // 1000 skip this test, so they are reported on every pass.
                        if (!(uid == 0 || uid == 1000) && rx <= stats.wifiRxBg && tx <= stats.wifiTxBg) {
                            continue;
                        }
                        stats.wifiRxBg = rx;
                        stats.wifiTxBg = tx;
                        this.changedUidStats.put(uid, stats);

                    } else if (fgbg.equals("1")) {
                        rx = (sum.wifiRxFg += rx);
                        tx = (sum.wifiTxFg += tx);
                        if (!(uid == 0 || uid == 1000) && rx <= stats.wifiRxFg && tx <= stats.wifiTxFg) {
                            continue;
                        }
                        stats.wifiRxFg = rx;
                        stats.wifiTxFg = tx;
                        this.changedUidStats.put(uid, stats);
                    }
                } else {
                    if (fgbg.equals("0")) {
                        rx = (sum.mobileRxBg += rx);
                        tx = (sum.mobileTxBg += tx);
                        if (!(uid == 0 || uid == 1000) && rx <= stats.mobileRxBg && tx <= stats.mobileTxBg) {
                            continue;
                        }
                        stats.mobileRxBg = rx;
                        stats.mobileTxBg = tx;
                        this.changedUidStats.put(uid, stats);
                    } else if (fgbg.equals("1")) {
                        rx = (sum.mobileRxFg += rx);
                        tx = (sum.mobileTxFg += tx);
                        if (!(uid == 0 || uid == 1000) && rx <= stats.mobileRxFg && tx <= stats.mobileTxFg) {
                            continue;
                        }
                        stats.mobileRxFg = rx;
                        stats.mobileTxFg = tx;
                        this.changedUidStats.put(uid, stats);
                    }
                }
            }
            fReader.close();
            buffReader.close();
            return changedUidStats;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Entry point for a timed pass. The network type is refreshed first so that previousNetType
     * and currentNetType are current before the writers and the tethering state machine read them.
     */
    public void recordUsage(int alarmType, int hotspotStatus) {
        long currentTimestamp;
        // alarmType 1 files the pass under the hour before the rounded current hour, 3600000 ms
        // being one hour; every other type uses the current minute.
        if (alarmType == 1) {
            currentTimestamp = DateUtils.roundedHourMillis() - 3600000L;
        } else {
            currentTimestamp = DateUtils.currentMinuteMillis();
        }

        updateNetworkType();
        // The writers compare the alarm type with 0 to decide
        // whether a first sighting is recorded.
        collectUsage(currentTimestamp, alarmType);
        // hotspotStatus is passed to updateTetheringUsage as its alarmType.
        updateTetheringUsage(currentTimestamp, hotspotStatus);
    }

    /**
     * Reads the changed counters from the active source and hands each uid that resolves to a
     * package to the writer matching that source. Uids 0 and 1000 are merged into one "android"
     * entry and uid 1013 is also kept as "media_server"; these are written after the loop under
     * uids 1000 and 1013.
     */
    public void collectUsage(final long timestamp, int alarmType) {
        HashMap<Integer, TrafficSnapshot> dataSnapshots;

        if (qtaguidEnabled) {
            dataSnapshots = readQtaguidStats();
        } else {
            dataSnapshots = readUidStatsFiles();
        }

        // Nothing changed or nothing could be read, so this pass writes nothing and the two
        // aggregate snapshots keep their values from the last pass.
        if (dataSnapshots == null || dataSnapshots.size() == 0) {
            return;
        }

        // The aggregates are rebuilt on every pass from this pass's snapshots.
        androidOsUsage.reset();
        mediaServerUsage.reset();

        for (Map.Entry<Integer, TrafficSnapshot> entry : dataSnapshots.entrySet()) {
            int uid = entry.getKey();
            TrafficSnapshot diff = entry.getValue();

            // merging all android-os uids under it
            if (uid == 0 || uid == 1000) {
                androidOsUsage.add(diff);
                continue;
            } else if (uid == 1013) {
                // There is no continue after this copy, so uid 1013 also goes through the package
                // lookup below and can be recorded under its own package as well.
                mediaServerUsage.copyFrom(diff);
            }
            String[] packages = context.getPackageManager().getPackagesForUid(uid);

            String packageName = null;
            if (packages != null) {
                List<String> packageList = Arrays.asList(packages);
                // When several packages share a uid, the two listed package names are preferred in
                // that order, and otherwise the first one the package manager returns is used. The
                // chosen name is written into the snapshot, which is also the object cached in
                // uidStats.
                if (packageList.size() > 1) {
                    if (packageList.contains("com.android.providers.media")) {
                        packageName = "com.android.providers.media";
                    } else if (packageList.contains("com.google.android.gms")) {
                        packageName = "com.google.android.gms";
                    } else {
                        packageName = packageList.get(0);
                    }
                } else {
                    packageName = packageList.get(0);
                }

                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
                    diff.packageName = ai.packageName;

                    diff.appName = ai.loadLabel(context.getPackageManager()).toString();
                    if (qtaguidEnabled) {
                        updateFgUsage(uid, diff, timestamp, alarmType);
                    } else {
                        updateWifiFgUsage(uid, diff, timestamp, alarmType);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        // hasTraffic gates the aggregate writes, so an empty aggregate creates no base or data
        // row.
        if (androidOsUsage.hasTraffic()) {
            if (qtaguidEnabled) {
                updateFgUsage(1000, androidOsUsage, timestamp, alarmType);
            } else {
                updateWifiFgUsage(1000, androidOsUsage, timestamp, alarmType);
            }
        }

        if (mediaServerUsage.hasTraffic()) {
            if (qtaguidEnabled) {
                updateFgUsage(1013, mediaServerUsage, timestamp, alarmType);
            } else {
                updateWifiFgUsage(1013, mediaServerUsage, timestamp, alarmType);
            }
        }
    }

    /**
     * Deletes the package's base row and forgets its cached uid snapshot, so a reinstalled package
     * starts from a new base. Data rows stay as they are.
     */
    public void removePackageUsage(final String packageName) {
        context.getContentResolver().delete(Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP_BASE_USAGE")), "package_name=?", new String[]{packageName});
        for (Map.Entry<Integer, TrafficSnapshot> entry : uidStats.entrySet()) {
            TrafficSnapshot snapshot = entry.getValue();
            if (snapshot.packageName != null && snapshot.packageName.equals(packageName)) {
                // The loop stops right after the removal, so the entry-set iterator is never
                // advanced over the changed map. Only the first snapshot with this package name is
                // removed.
                uidStats.remove(entry.getKey());
                break;
            }
        }
    }

    public boolean isQtaguidEnabled() {
        return qtaguidEnabled;
    }

    /**
     * The earliest data timestamp is stored in preferences on the first call, with -1 meaning not
     * yet stored. An empty table stores the current minute instead. The result is never earlier
     * than the start of the createRange(-6, 3) window, the same window deleteOldUsage keeps.
     */
    public long getFirstRecordTime() {
        long startTime = ServiceLocator.instance.getPreferences().getLong("KEY_FIRST_RECORD_TIME", -1L);
        if (startTime == -1) {
            Cursor cursor = context.getContentResolver().query(Uri.parse(appDataUri), appDataColumns, null, null, "timestamp ASC LIMIT 1");
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    startTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    startTime = DateUtils.currentMinuteMillis();
                }
                if (cursor != null) {
                    cursor.close();
                }
            ServiceLocator.instance.getPreferences().putLong("KEY_FIRST_RECORD_TIME", startTime);
        }

        DateUtils.DateRange dateRange = DateUtils.createRange(-6, 3);
        if (startTime > dateRange.startMillis) {
            return startTime;
        }
        return dateRange.startMillis;
    }

    /**
     * Sums the rows in the chosen date range per package into pooled snapshots, and returns null
     * when there are none. The list keeps the order in which each package first appears. With
     * periodChoice 0 that order is by each row's total_mobile, not by the package's summed total.
     */
    public ArrayList<TrafficSnapshot> queryUsageList(final int dayChoice, final int periodChoice) {

        DateUtils.DateRange dateRange = DateUtils.createRange(dayChoice, periodChoice);

        String[] columns = {
                "_id",
                "package_name",
                "name",
                "uid",

                "mobile_tx_fg",
                "mobile_rx_fg",
                "mobile_tx_bg",
                "mobile_rx_bg",
                "total_mobile",

                "wifi_tx_fg",
                "wifi_rx_fg",
                "wifi_tx_bg",
                "wifi_rx_bg",
                "total_wifi",

                "timestamp",
                "timezone_offset"
        };

        Cursor cursor = null;

        String orderBy = null;
        if (periodChoice == 0) {
            orderBy = "total_mobile DESC";
        }

        cursor = context.getContentResolver().query(
                Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP_DATA_USAGE")),
                columns,
                "timestamp>=? AND timestamp<?",
                new String[]{
                        "" + dateRange.startMillis,
                        "" + dateRange.endMillis
                },
                orderBy
        );

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        ArrayList<TrafficSnapshot> list = new ArrayList<TrafficSnapshot>();
        HashMap<String, TrafficSnapshot> map = new HashMap<String, TrafficSnapshot>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String packageName = cursor.getString(cursor.getColumnIndex("package_name"));

            // The identity, timestamp and timezone offset come from the first row of each package;
            // the counters of every row, including that first one, are added onto the snapshot.
            TrafficSnapshot snapshot = map.get(packageName);
            if (snapshot == null) {
                snapshot = SnapshotPool.obtain();
                snapshot.appName = cursor.getString(cursor.getColumnIndex("name"));
                snapshot.packageName = packageName;
                snapshot.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                snapshot.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                snapshot.timezoneOffset = cursor.getLong(cursor.getColumnIndex("timezone_offset"));
                list.add(snapshot);
                map.put(packageName, snapshot);
            }

            snapshot.mobileRxFg += cursor.getLong(cursor.getColumnIndex("mobile_rx_fg"));
            snapshot.mobileTxFg += cursor.getLong(cursor.getColumnIndex("mobile_tx_fg"));
            snapshot.mobileRxBg += cursor.getLong(cursor.getColumnIndex("mobile_rx_bg"));
            snapshot.mobileTxBg += cursor.getLong(cursor.getColumnIndex("mobile_tx_bg"));

            snapshot.wifiRxFg += cursor.getLong(cursor.getColumnIndex("wifi_rx_fg"));
            snapshot.wifiTxFg += cursor.getLong(cursor.getColumnIndex("wifi_tx_fg"));
            snapshot.wifiRxBg += cursor.getLong(cursor.getColumnIndex("wifi_rx_bg"));
            snapshot.wifiTxBg += cursor.getLong(cursor.getColumnIndex("wifi_tx_bg"));

            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    /**
     * A two-state cycle driven by the hotspot status passed as alarmType. From state 0, status 1
     * or 2 takes a base reading for the current network and moves to state 1. In state 1, status 1
     * records growth and stays in state 1. Any other status records and returns to state 0, except
     * status 2, which only updates the base. So repeated status 2 calls alternate between state 0
     * and 1 without writing data rows. The second reading uses previousNetType, because the pass
     * has already shifted the types.
     */
    public void updateTetheringUsage(long timestamp, int alarmType) {
        tetheringUsage.reset();
        if (tetheringState == 0) {
            if (alarmType == 2 || alarmType == 1) {
                tetheringUsage.copyFrom(readIfaceStats(currentNetType));
                if (tetheringUsage.hasTraffic()) {
                    updateBgUsage(context, tetheringUsage, timestamp, currentNetType, currentNetType, 2);
                }
                tetheringState = 1;
            }
        } else if (tetheringState == 1) {
            tetheringUsage.copyFrom(readIfaceStats(previousNetType));

            if (alarmType != 1) {
                tetheringState = 0;
            }
            if (tetheringUsage.hasTraffic()) {
                updateBgUsage(context, tetheringUsage, timestamp, previousNetType, currentNetType, alarmType);
            }
        }
    }

    /**
     * Sums the totals of all packages per stored timestamp in the date range, giving one pooled
     * entry per time point. Returns null when no rows fall in the range; the map has no defined
     * order.
     */
    public HashMap<Long,TrafficBase> queryUsageByTimestamp(final int dayChoice, final int periodChoice) {
        DateUtils.DateRange dateRange = DateUtils.createRange(dayChoice, periodChoice);

        String[] columns = {
                "_id",
                "total_mobile",
                "total_wifi",

                "timestamp",
                "timezone_offset"
        };

        Cursor cursor = context.getContentResolver().query(
                Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP_DATA_USAGE")),
                columns,
                "timestamp>=? AND timestamp<?",
                new String[]{
                        "" + dateRange.startMillis,
                        "" + dateRange.endMillis
                },
                null
        );

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        HashMap<Long, TrafficBase> map = new HashMap<Long, TrafficBase>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            TrafficBase trafficBase = map.get(timestamp);
            if (trafficBase == null) {
                trafficBase = SnapshotPool.obtain();
                trafficBase.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                trafficBase.timezoneOffset = cursor.getLong(cursor.getColumnIndex("timezone_offset"));
                map.put(timestamp, trafficBase);
            }

            trafficBase.totalMobile += cursor.getLong(cursor.getColumnIndex("total_mobile"));
            trafficBase.totalWifi += cursor.getLong(cursor.getColumnIndex("total_wifi"));

            cursor.moveToNext();
        }

        cursor.close();

        return map;
    }

    /**
     * Removes data rows older than the start of the createRange(-6, 3) window, the same start
     * getFirstRecordTime clamps to. Base rows are not touched.
     */
    public void deleteOldUsage() {
        DateUtils.DateRange dateRange = DateUtils.createRange(-6, 3);

        context.getContentResolver().delete(Uri.parse(appDataUri), "timestamp<?", new String[]{"" + dateRange.startMillis});
    }
}
