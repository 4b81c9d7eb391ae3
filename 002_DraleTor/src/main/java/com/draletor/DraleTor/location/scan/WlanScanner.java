package com.draletor.DraleTor.location.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.draletor.DraleTor.location.bean.WlanData;
import com.draletor.DraleTor.location.listener.WlanListener;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi scanner.
 */
public class WlanScanner {
    /** The instance. */
    private static WlanScanner instance;
    /** The context. */
    private Context context;
    /** The wifi manager. */
    private WifiManager wifiManager;
    /** The results. */
    private List<WlanData> results = new ArrayList<WlanData>();
    /** The scanning. */
    private volatile boolean scanning;
    /** The receiver. */
    private ScanReceiver receiver;
    /** The listener. */
    private WlanListener listener;
    /**
     * Gets the single instance of WlanScanner.
     *
     * @param context
     *          the context
     * @return single instance of WlanScanner
     */
    public static WlanScanner getInstance(Context context) {
        // The first context passed is kept for the lifetime of the singleton.
        if (instance == null) {
            synchronized (WlanScanner.class) {
                if (instance == null) {
                    instance = new WlanScanner(context);
                }
            }
        }
        return instance;
    }
    /**
     * Instantiates a new wlan scanner.
     *
     * @param context
     *          the context
     */
    private WlanScanner(Context context) {
        this.context = context;
    }
    /**
     * Inits the scanner.
     */
    public final void init() {
        // init() must run before startScan(), or registerReceiver gets a null receiver and the
        // loop calls a null wifiManager.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        receiver = new ScanReceiver();
    }
    /**
     * 开始扫描.
     */
    public final void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Calls startScan every 300 ms until scanning becomes false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (scanning) {
                    try {
                        wifiManager.startScan();
                        // An exception inside the loop is printed and the loop goes on.
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * 停止扫描.
     */
    public final void stopScan() {
        try {
            if (!scanning) {
                return;
            }
            scanning = false;
            // The polling thread ends only on its next loop check, after this receiver is already
            // removed.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }
    /**
     * 清空扫描的结果列表.
     */
    public final void clearResults() {
        results.clear();
    }
    /**
     * Sets the listener.
     *
     * @param listener
     *          the new listener
     */
    public final void setListener(WlanListener listener) {
        this.listener = listener;
    }
    /**
     * Receives wifi scan results and passes them to the listener.
     */
    final class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same results list is cleared and reused for every broadcast, so listeners that
            // keep the list see it change later.
            clearResults();
            // getScanResults may return an empty list; the listener is then called with an empty
            // list.
            List<ScanResult> list = wifiManager.getScanResults();
            for (ScanResult result : list) {
                WlanData wlanData = new WlanData();
                wlanData.mac = result.BSSID;
                wlanData.rssi = result.level;
                results.add(wlanData);
            }
            // A missing listener just drops the results, unlike ScannerManager, which would throw.
            if (listener != null) {
                listener.onWlanData(results);
            }
        }
    }
}
