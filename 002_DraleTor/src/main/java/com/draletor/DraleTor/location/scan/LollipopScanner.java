package com.draletor.DraleTor.location.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.draletor.DraleTor.location.listener.BeaconListener;

/** 处理版本大于API21兼容性问题. */
@SuppressLint("NewApi")
public class LollipopScanner implements Scanner {
  /** The instance. */
  private static LollipopScanner instance;
  /** The context. */
  private Context context;
  /** The adapter. */
  private BluetoothAdapter adapter;
  /** The scanner. */
  private BluetoothLeScanner leScanner;
  /** The settings. */
  private android.bluetooth.le.ScanSettings settings;
  /** The Settings builder. */
  private android.bluetooth.le.ScanSettings.Builder settingsBuilder;
  /** The listener. */
  private BeaconListener listener;

  /**
   * Gets the single instance of LollipopScanner.
   *
   * @param context
   *          the context
   * @param listener
   *          the listener
   * @return single instance of LollipopScanner
   */
  public static LollipopScanner getInstance(Context context, BeaconListener listener) {
    // The listener passed on the first call is kept; later listeners are ignored.
    if (instance == null) {
      synchronized (LollipopScanner.class) {
        if (instance == null) {
          instance = new LollipopScanner(context, listener);
        }
      }
    }
    return instance;
  }

  /**
   * Instantiates a new lollipop scanner.
   *
   * @param context
   *          the context
   * @param listener
   *          the listener
   */
  private LollipopScanner(Context context, BeaconListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Inits the scanner.
   */
  @Override
  public final void init() {
    // getAdapter can be null on devices without Bluetooth, which would make the next
    // getBluetoothLeScanner call throw.
    adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    settingsBuilder = new ScanSettings.Builder();
    // Low-latency mode returns results as fast as possible at higher power use.
    settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
    // The LE scanner is null when Bluetooth is off; startScan and stopScan then do nothing.
    leScanner = adapter.getBluetoothLeScanner();
    settings = settingsBuilder.build();
  }

  /**
   * Start scan.
   */
  @Override
  public final boolean startScan() {
    try {
      if (leScanner != null) {
        // A null filter list means every advertising device is reported.
        leScanner.startScan(null, settings, scanCallback);
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Stop scan.
   */
  @Override
  public final void stopScan() {
    try {
      if (leScanner != null) {
        // Must pass the same callback instance used in startScan to stop it.
        leScanner.stopScan(scanCallback);
      }
    } catch (Exception e) {
    }
  }

  /** The scan callback. */
  private ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, final ScanResult result) {
      // Each result starts a separate AsyncTask, so results are parsed off the callback thread and
      // may reach the listener out of order.
      super.onScanResult(callbackType, result);
      if (result.getScanRecord() == null) {
        return;
      }
      // 解析扫描结果
      new BeaconParseTask(listener).execute(
              new BeaconScanData(result.getDevice()/* 获取到设备 */,
              result.getRssi()/* 获取到信号强度 */, result.getScanRecord().getBytes()/* 获取到该设备广播的信息包 */));
    }
  };
}
