package com.draletor.DraleTor.location.scan;

import android.content.Context;
import android.os.Build;

import com.draletor.DraleTor.location.bean.IBeaconData;
import com.draletor.DraleTor.location.listener.BeaconListener;

/** The scanner manager. */
public class ScannerManager implements BeaconListener {
  /** The instance. */
  private static ScannerManager instance;
  /** The context. */
  private Context context;
  /** The scanning. */
  private boolean scanning;
  /** The scanner. */
  private Scanner scanner;
  /** The listener. */
  private BeaconListener listener;

  /**
   * Instantiates a new scanner manager.
   *
   * @param context
   *          the context
   */
  private ScannerManager(Context context) {
    this.context = context;
  }

  /**
   * Sets the listener.
   *
   * @param listener
   *          the new listener
   */
  public final void setListener(BeaconListener listener) {
    this.listener = listener;
  }

  /**
   * Gets the single instance of ScannerManager.
   *
   * @param context
   *          the context
   * @return single instance of ScannerManager
   */
  public static ScannerManager getInstance(Context context) {
    // Double-checked creation without volatile; later calls ignore their context argument and
    // return the first instance.
    if (instance == null) {
      synchronized (ScannerManager.class) {
        if (instance == null) {
          instance = new ScannerManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * Start.
   */
  public final void start() {
    //处理API21兼容性的问题
    boolean lollipopSupported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    // API 21 and later use BluetoothLeScanner; older versions fall back to BluetoothAdapter LE
    // scanning.
    if (lollipopSupported) {
      scanner = LollipopScanner.getInstance(context, this);
      // start() must run before startScan(), otherwise scanner is null and startScan throws.
      scanner.init();
    } else {
      scanner = LegacyScanner.getInstance(context, this);
      scanner.init();
    }

  }

  /**
   * 开始扫描.
   */
  public final void startScan() {
    // The scanning flag makes repeated start or stop calls no-ops, so the platform scanner is
    // started or stopped at most once per change; a scan that failed to start can be started again.
    if (!scanning) {
      scanning = scanner.startScan();
    }
  }

  /**
   * 停止扫描.
   */
  public final void stopScan() {
    if (scanning) {
      scanning = false;
      scanner.stopScan();
    }
  }

  @Override
  public final void onBeaconData(IBeaconData iBeaconData) {
    // Throws if no listener was set before the first beacon arrives.
    listener.onBeaconData(iBeaconData);
  }
}
