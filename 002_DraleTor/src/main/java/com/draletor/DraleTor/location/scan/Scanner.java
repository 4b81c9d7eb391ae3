package com.draletor.DraleTor.location.scan;

/**
 * 扫描接口类,提供开始扫描，结束扫描，初始化.
 */
public interface Scanner {
  /**
   * Inits the scan.
   */
  void init();

  /**
   * Start scan.
   *
   * @return whether the scan was started
   */
  boolean startScan();

  /**
   * Stop scan.
   */
  void stopScan();
}
