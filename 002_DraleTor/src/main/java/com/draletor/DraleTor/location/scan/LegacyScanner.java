package com.draletor.DraleTor.location.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draletor.DraleTor.location.listener.BeaconListener;

/**
 * 处理版本小于21的兼容性问题.
 */
@SuppressLint("NewApi")
public class LegacyScanner implements Scanner {
  /** The instance. */
  private static LegacyScanner instance;
  /** The context. */
  private Context context;
  /** The adapter. */
  private BluetoothAdapter adapter;
  /** The listener. */
  private BeaconListener listener;
  /**
   * Not read or written anywhere in this class.
   */
  public String address = "";

  /**
   * 获取实例.
   */
  public static LegacyScanner getInstance(Context context, BeaconListener listener) {
    if (instance == null) {
      synchronized (LegacyScanner.class) {
        if (instance == null) {
          instance = new LegacyScanner(context, listener);
        }
      }
    }
    return instance;
  }

  /**
   * Instantiates a new legacy scanner.
   *
   * @param context
   *          the context
   * @param listener
   *          the listener
   */
  private LegacyScanner(Context context, BeaconListener listener) {
    // Unlike LollipopScanner, the adapter is fetched here in the constructor, so a later init()
    // call only fetches it again.
    this.context = context;
    this.listener = listener;
    init();
  }

  /**
   * Init.
   */
  @Override
  public final void init() {
    // The adapter is null without Bluetooth hardware; scans then silently do nothing.
    adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
  }

  /**
   * Start scan.
   */
  @Override
  public final boolean startScan() {
    try {
      if (adapter != null) {
        // An exception from starting is reported as a scan not started.
        return adapter.startLeScan(leCallback);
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
      if (adapter != null) {
        adapter.stopLeScan(leCallback);
      }
    } catch (Exception e) {
    }
  }

  /**
   * 扫描回调函数.
   */
  private BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
          // 解析扫描结果
          new BeaconParseTask(listener).execute(
                  new BeaconScanData(device/* 获取到设备 */, rssi,
                        scanRecord/* 获取到该设备广播的信息包 */));
    }
  };
}
