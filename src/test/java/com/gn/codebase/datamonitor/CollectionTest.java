/*
 * Checks background collection end to end. Fake counter files are written under FAKE_NET,
 * DataMonitorService is started with an action, and results are read back from the provider's
 * app_base_usage and app_data_usage tables through SQL expressions. A first read stores a base per
 * package; later reads record the growth since the base, merged per package within a minute, and
 * move the base forward. Further tests cover the hourly timer, shutdown, reboot, the screen-on
 * loop, network changes, hotspot traffic, package removal and the receivers that forward to the
 * service. setUp installs one app and runs AsyncTasks inline so each start completes before the
 * asserts.
 */
package com.gn.codebase.datamonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gn.codebase.TestSupport;
import com.gn.codebase.datamonitor.activity.AppDataUsageActivity;
import com.gn.codebase.datamonitor.receiver.DataMonitorReceiver;
import com.gn.codebase.datamonitor.receiver.PackageChangeReceiver;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.datamonitor.usage.DateUtils;
import com.gn.codebase.storage.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private static final Uri DATA = Uri.parse("content://com.gn.codebase.datamonitor.provider/app_data_usage");
    private static final Uri BASE = Uri.parse("content://com.gn.codebase.datamonitor.provider/app_base_usage");
    /**
     * A is the one installed app; COLLECT and TIMER are the service actions used throughout.
     */
    private static final String A = "com.example.a", COLLECT = "com.gn.datamonitor.collect", TIMER = "com.gn.datamonitor.timer";
    // idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets; cnt_set 0 = background
    private static final String V1 = "2 wlan0 0x0 0 0 100 1 10 1\n3 rmnet0 0x0 1000 1 50 1 5 1\n4 rmnet0 0x0 1013 0 300 1 30 1\n"
            + "5 rmnet0 0x0 10001 1 1000 1 100 1\n6 rmnet0 0x0 10001 0 500 1 50 1\n7 wlan0 0x0 10001 1 2000 1 200 1\n8 wlan0 0x0 10001 0 400 1 40 1\n";
    // Growth: uid 0 wifi +50, uid 1000 mobile +30, media +100, app mobile fg +600/+60, bg +200, wifi fg +500, bg tx +50;
    // a tagged line and a loopback line that must not count.
    private static final String V2 = V1.replace("0 100 1", "0 150 1").replace("50 1 5", "80 1 5").replace("300 1 30", "400 1 30")
            .replace("1000 1 100", "1600 1 160").replace("500 1 50", "700 1 50").replace("2000", "2500").replace("40 1\n", "90 1\n")
            + "9 wlan0 0x2a 10001 1 9999 1 9999 1\n10 lo 0x0 10001 0 9999 1 9999 1\n";
    /**
     * Builds one SQL expression joining name, uid and the sums of the ten counter columns with
     * spaces, as name||' '||uid||' '||sum(mobile_rx_fg)||' '||sum(mobile_tx_fg) and so on. One
     * string then compares a package's whole totals.
     */
    private static final String SUMS = "name||' '||uid||' '||sum(" + String.join(")||' '||sum(", ("mobile_rx_fg mobile_tx_fg "
            + "mobile_rx_bg mobile_tx_bg wifi_rx_fg wifi_tx_fg wifi_rx_bg wifi_tx_bg total_mobile total_wifi").split(" ")) + ")";

    /**
     * Directory of the fake counter files. tearDown removes both files and the directory, so a
     * test that writes none sees none.
     */
    private final File dir = new File(System.getenv("FAKE_NET"), "xt_qtaguid");
    private Application app;
    /**
     * Built on the first start of a test and reused, so every later start reaches the same service
     * instance.
     */
    private ServiceController<DataMonitorService> service;
    /**
     * AP state the proxied Wi-Fi service returns in the hotspot test.
     */
    private int apState;

    @Before
    public void setUp() throws Exception {
        // Keeps each test inside one minute (and hour), so the stamps and same-minute merging are exact.
        while (System.currentTimeMillis() % 60000 > 50000) Thread.sleep(200);
        TestSupport.resetUsageManager();
        // AsyncTasks run their background work inline on the caller, so only posted results remain
        // for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = A;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = A;
        info.applicationInfo.uid = 10001;
        info.applicationInfo.nonLocalizedLabel = "App A";
        // Uid 10001 maps to com.example.a, labelled App A, so that uid's counter lines are
        // attributed to this package.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(10001, A);
    }

    @After
    public void tearDown() {
        new File(dir, "stats").delete();
        new File(dir, "iface_stat_all").delete();
        dir.delete();
    }

    private void counters(String lines) throws Exception {
        dir.mkdirs();
        // Each write replaces the whole file with the header plus the given lines, so a read sees
        // only the latest counters.
        Files.writeString(new File(dir, "stats").toPath(), "idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n" + lines);
    }

    /** Starts (creating it the first time) the service with the intent, finishes its task and delivers the results. */
    private void start(Intent intent) {
        if (service == null) service = Robolectric.buildService(DataMonitorService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(String action) {
        start(new Intent(app, DataMonitorService.class).setAction(action));
    }

    private String q(Uri uri, String expr, String pkg) {
        // expr goes into the projection, so the provider evaluates it as SQL. A null pkg queries
        // the whole table.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{expr}, pkg == null ? null : "package_name=?",
                pkg == null ? null : new String[]{pkg}, null)) {
            // Aggregate queries return exactly one row, so the first row holds the answer.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private String count(Uri uri) {
        return q(uri, "count(*)", null);
    }

    @Test
    public void firstRunStoresBasesThenCollectRecordsDifferences() throws Exception {
        counters(V1);
        // Taken before collecting. setUp keeps the test inside this minute, so every row's stamp
        // should equal it.
        long minute = DateUtils.currentMinuteMillis();
        start(COLLECT);
        // Bases are per package: uids 0 and 1000 go to android, 1013 to media_server and 10001 to
        // app A, so four uids give three bases. A first read records no data.
        assertEquals("3", count(BASE));
        assertEquals("0", count(DATA));

        counters(V2);
        start(COLLECT);
        // Column order is mobile rx/tx fg, rx/tx bg, the same for Wi-Fi, then the totals:
        // 600+60+200 = 860 mobile and 500+50 = 550 Wi-Fi. The 9999 lines add nothing.
        assertEquals("App A 10001 600 60 200 0 500 0 0 50 860 550", q(DATA, SUMS, A));
        // Uid 1000's mobile foreground +30 and uid 0's Wi-Fi background +50 both land in android's
        // row, reported under uid 1000.
        assertEquals("Android OS 1000 30 0 0 0 0 0 50 0 30 50", q(DATA, SUMS, "android"));
        assertEquals("Media server 1013 0 0 100 0 0 0 0 0 100 0", q(DATA, SUMS, "media_server"));
        assertEquals("3", count(DATA));
        // Every row carries the minute read before the collect.
        assertEquals(minute + " " + minute, q(DATA, "min(timestamp)||' '||max(timestamp)", null));

        // A new process (empty counter cache) reads a mobile counter below its base and Wi-Fi growth.
        TestSupport.resetUsageManager();
        counters(V2.replace("1600 1 160", "10 1 1").replace("2500", "2600"));
        start(COLLECT);
        // The mobile counter below its base adds nothing. Wi-Fi's 2600 over the base of 2500 left
        // by the previous collect adds 100 to the same minute's row, giving 600 and a Wi-Fi total
        // of 650.
        assertEquals("App A 10001 600 60 200 0 600 0 0 50 860 650", q(DATA, SUMS, A));
    }

    @Test
    public void rowsOfOneUidOnTwoInterfacesAddUp() throws Exception {
        // A second mobile interface line for the same uid and counter set.
        String second = "11 rmnet1 0x0 10001 1 7000 1 700 1\n";
        counters(V1 + second);
        start(COLLECT);
        counters(V2 + second.replace("7000 1 700", "7100 1 710"));
        start(COLLECT);
        // Its +100/+10 joins rmnet0's +600/+60 in mobile foreground, giving 700, 70 and a mobile
        // total of 970.
        assertEquals("App A 10001 700 70 200 0 500 0 0 50 970 550", q(DATA, SUMS, A));
    }

    @Test
    public void timerRecordsPreviousHourAndShutdownEndsCollection() throws Exception {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        counters(V1);
        start(COLLECT);
        // A collect schedules an alarm for the next full hour.
        assertEquals(DateUtils.nextHourMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        counters(V2);
        start(TIMER);
        // Timer rows are stamped with the start of the hour that just ended, one hour before
        // roundedHourMillis.
        long hour = DateUtils.roundedHourMillis() - 3600000L;
        assertEquals("3", count(DATA));
        assertEquals(hour + " " + hour, q(DATA, "min(timestamp)||' '||max(timestamp)", null));
        ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(DateUtils.nextHourMillis(), next.triggerAtTime);
        // The alarm is re-armed for the next hour with a TIMER intent, so the timer keeps itself
        // going.
        assertEquals(TIMER, shadowOf(next.operation).getSavedIntent().getAction());

        counters(V2.replace("2500", "2600"));
        // Shutdown records the last growth, Wi-Fi +100, and then deletes every base.
        start(Intent.ACTION_SHUTDOWN);
        assertEquals("600", q(DATA, "sum(wifi_rx_fg)", A));
        assertEquals("0", count(BASE));

        counters(V2.replace("2500", "2700"));
        start(COLLECT);
        // After shutdown, a collect leaves no base behind, unlike the collect at the test's start.
        // The data table holds one row more than the three timer rows.
        assertEquals("4", count(DATA));
        assertEquals("0", count(BASE));
    }

    @Test
    public void receiversForwardToServiceAndUninstallDropsOnlyTheBase() throws Exception {
        counters(V1);
        start(COLLECT);
        // A data row for A stamped at 0, which must survive A's removal.
        TestSupport.insertUsage(app, A, "App A", 0, new long[]{1, 0, 0, 0}, new long[4]);

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + A));
        // A removal flagged as replacing, as during an update, starts nothing.
        new PackageChangeReceiver().onReceive(app, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        assertNull(shadowOf(app).getNextStartedService());
        new PackageChangeReceiver().onReceive(app, removed);
        start(shadowOf(app).getNextStartedService());
        // The base delete can finish after start returns, so this polls up to five seconds for A's
        // base to go.
        for (int i = 0; i < 100 && !"0".equals(q(BASE, "count(*)", A)); i++) Thread.sleep(50);
        assertEquals("0", q(BASE, "count(*)", A));
        // Android and media_server keep their bases, and A's data row stays.
        assertEquals("2", count(BASE));
        assertEquals("1", count(DATA));

        new DataMonitorReceiver().onReceive(app, new Intent(TIMER));
        Intent forwarded = shadowOf(app).getNextStartedService();
        // The receiver forwards the alarm's action unchanged to DataMonitorService.
        assertEquals(DataMonitorService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(TIMER, forwarded.getAction());
        // With monitoring turned off in the default preferences, the receiver starts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_data_monitor_enabled", false).commit();
        new DataMonitorReceiver().onReceive(app, new Intent(TIMER));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void openUsageScreenShowsNewRowsAfterCollection() throws Exception {
        counters(V1);
        // Opening the screen itself asks the service to collect.
        AppDataUsageActivity activity = Robolectric.buildActivity(AppDataUsageActivity.class).setup().get();
        Intent ask = shadowOf(app).getNextStartedService();
        assertEquals(COLLECT, ask.getAction());
        start(ask);
        RecyclerView list = activity.findViewById(android.R.id.list);
        // That first collect only stores bases, so the list stays empty.
        assertEquals(0, list.getChildCount());

        counters(V2);
        // Running the same intent again records the growth, and the open list is expected to pick
        // it up.
        start(ask);
        // The list's filter runs on a worker thread and posts its results to the main looper.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getChildCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.list_item_primary_app_name)).getText()).append(';');
        }
        // Rows are ordered by total: App A 1410, media server 100 and Android 80 bytes.
        assertEquals("App A;Media server;Android OS;", shown.toString());
        // 1410 B is 1.38 KB, and 1410 of 1590 B is 88.7%, truncated to 88%.
        assertEquals("1.38 KB - 88%", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_secondary_data)).getText().toString());
    }

    @Test
    public void withoutCounterFilesCollectionRecordsNothing() {
        // Without counter files, neither the first nor a later collect writes anything.
        start(COLLECT);
        start(COLLECT);
        assertEquals("0", count(BASE));
        assertEquals("0", count(DATA));
    }

    @Test
    public void screenLoopRebootAndNetworkChangesCollect() throws Exception {
        counters(V1);
        start(COLLECT);
        // The screen is on: the 8-second loop collects.
        counters(V2);
        // Advancing the main looper 8 seconds runs the loop's next collect with no start call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("500", q(DATA, "sum(wifi_rx_fg)", A));
        // Screen off ends the loop.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        counters(V2.replace("2500", "2600"));
        // Two loop periods pass after screen off without any new growth being recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("500", q(DATA, "sum(wifi_rx_fg)", A));
        // Still on mobile: nothing is flushed; mobile to Wi-Fi flushes the traffic so far.
        start(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("500", q(DATA, "sum(wifi_rx_fg)", A));
        // Making Wi-Fi the active network turns the next connectivity change into a flush of the
        // pending +100.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("600", q(DATA, "sum(wifi_rx_fg)", A));

        // Uptime below the stored one is a reboot: the bases go first, so android's whole counters
        // (80/5 mobile, 150/10 Wi-Fi) are added again to this minute's row (30 and 50 so far).
        ServiceLocator.instance.getPreferences().putLong("KEY_PHONE_ELAPSE_TIME", Long.MAX_VALUE);
        start(COLLECT);
        assertEquals("1", count(BASE));
        assertEquals("Android OS 1000 110 5 0 0 0 0 200 10 115 210", q(DATA, SUMS, "android"));
    }

    @Test
    public void hotspotOnTakesTheTetheringBaseAndOffRecordsItsTraffic() throws Exception {
        // The first start creates the service while no counter files exist, so there is no base
        // yet.
        start(COLLECT);
        // The hidden isWifiApEnabled asks the Wi-Fi service for its AP state: 13 enabled, 11 disabled.
        ReflectionHelpers.setField(service.get().getSystemService(WifiManager.class), "mService", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Class.forName("android.net.wifi.IWifiManager")}, (p, m, a) -> apState));
        File ifaces = new File(dir, "iface_stat_all");
        dir.mkdirs();
        // At hotspot-on, the swlan0 line gives a received base of 2000+400 = 2400 and a sent base
        // of 1000+300 = 1300.
        Files.writeString(ifaces.toPath(), "wlan0 1 5 1 5 1 5 1 5 1\nswlan0 1 1000 10 2000 20 300 3 400 4\n");
        apState = 13;
        start("android.net.conn.TETHER_STATE_CHANGED");
        // Turning the hotspot on stores one base and records no data.
        assertEquals("1 0", count(BASE) + " " + count(DATA));
        // The hotspot's traffic since then, on mobile: received [4]+[8], sent [2]+[6].
        Files.writeString(ifaces.toPath(), "swlan0 1 1500 10 2600 20 300 3 400 4\n");
        apState = 11;
        start("android.net.conn.TETHER_STATE_CHANGED");
        // Received grows from 2400 to 3000 and sent from 1300 to 1800. The 600 and 500 land in
        // mobile rx/tx background, for 1100 mobile.
        assertEquals("Wi-Fi tethering 825453 0 0 600 500 0 0 0 0 1100 0", q(DATA, SUMS, "tethering"));
    }
}
