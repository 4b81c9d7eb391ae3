/*
 * Parses one BLE advertisement on an AsyncTask worker thread and reports an IBeaconData to the
 * listener. It searches offsets 2 to 5 for the iBeacon type/length pair 0x02 0x15 and, if enough
 * bytes follow, decodes UUID, major, minor and tx power from that offset. Two other fixed byte
 * patterns yield a placeholder record instead. Nothing is reported when no pattern matches or the
 * record is too short.
 */
package com.draletor.DraleTor.location.scan;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;

import com.draletor.DraleTor.location.bean.IBeaconData;
import com.draletor.DraleTor.location.listener.BeaconListener;

/** 解析蓝牙数据. */
public final class BeaconParseTask extends AsyncTask<BeaconScanData, Void, Void> {
  /** The listener. */
  private BeaconListener listener;

  /**
   * Instantiates a new beacon parse task.
   *
   * @param listener the listener
   */
  public BeaconParseTask(BeaconListener listener) {
    this.listener = listener;
  }

  /**
   * On pre execute.
   */
  @Override
  protected void onPreExecute() {
  }

  /**
   * Do in background.
   *
   * @param scanData the scan data
   * @return always null
   */
  @Override
  protected Void doInBackground(BeaconScanData... scanData) {
    // Only the first argument is read; any further scan data passed to execute is ignored.
    BluetoothDevice device = scanData[0].device;
    int rssi = scanData[0].rssi;
    byte[] scanRecord = scanData[0].scanRecord;
    IBeaconData iBeaconData = null;
    // A null record returns before any listener call.
    if (scanRecord == null) {
      return null;
    }

    boolean prefixFound = false;
    int indexPacket;
    for (indexPacket = 2; indexPacket <= 5; indexPacket++) {
      // Stops before reading past the end; a record of five bytes or fewer skips the search,
      // leaving prefixFound false.
      if (indexPacket + 3 >= scanRecord.length) {
        break;
      }
      int beaconType = scanRecord[indexPacket + 2] & 0xff;
      int beaconLength = scanRecord[indexPacket + 3] & 0xff;
      if (beaconType == 2 && beaconLength == 0x15) {
        prefixFound = true;
        break;
      } else {
        int firstByte = scanRecord[indexPacket] & 0xff;
        int secondByte = scanRecord[indexPacket + 1] & 0xff;
        beaconType = scanRecord[indexPacket + 2] & 0xff;
        beaconLength = scanRecord[indexPacket + 3] & 0xff;

        // Either fixed pattern keeps a placeholder with zero major and minor, a constant UUID and
        // tx power -55; rssi, mac and name stay unset.
        if (firstByte == 0x2d && secondByte == 0x24 && beaconType == 0xbf && beaconLength == 0x16) {
          iBeaconData = new IBeaconData();
          iBeaconData.setMajor(0);
          iBeaconData.setMinor(0);
          iBeaconData.setUuid("00000000-0000-0000-0000-000000000000");
          iBeaconData.setTxPower(((short) -55));
          break;
        } else if (firstByte == 0xad && secondByte == 0x77 && beaconType == 0x00 && beaconLength == 0xc6) {
          iBeaconData = new IBeaconData();
          iBeaconData.setMajor(0);
          iBeaconData.setMinor(0);
          iBeaconData.setUuid("00000000-0000-0000-0000-000000000000");
          iBeaconData.setTxPower(((short) -55));
          break;
        }
        continue;
      }
    }
    // Example: with the pair at bytes 7 and 8, indexPacket is 5, so UUID is bytes 9-24, major
    // 25-26, minor 27-28 and tx power 29, which needs length of at least 30.
    if (prefixFound && indexPacket + 24 < scanRecord.length) {
      iBeaconData = new IBeaconData();
      // Big-endian: bytes 0x01 0x02 give 1*256+2 = 258.
      int major = (scanRecord[indexPacket + 20] & 0xff) * 0x100 + (scanRecord[indexPacket + 21] & 0xff);
      iBeaconData.setMajor(major);
      int minor = (scanRecord[indexPacket + 22] & 0xff) * 0x100 + (scanRecord[indexPacket + 23] & 0xff);
      iBeaconData.setMinor(minor);
      // The cast keeps the byte's sign, so 0xC5 becomes -59.
      iBeaconData.setTxPower((short) scanRecord[indexPacket + 24]);
      iBeaconData.setRssi(rssi);
      byte[] proximityUuidBytes = new byte[16];
      System.arraycopy(scanRecord, indexPacket + 4, proximityUuidBytes, 0, 16);

      String hexString = "";
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < proximityUuidBytes.length; i++) {
        // Masking gives 0-255 and single digits are zero-padded, so 0x0A becomes 0a, giving 32
        // lowercase characters.
        hexString = Integer.toHexString(proximityUuidBytes[i] & 0xFF);
        if (hexString.length() < 2) {
          sb.append(0);
        }
        sb.append(hexString);
      }
      hexString = sb.toString();
      StringBuilder sbAppendDash = new StringBuilder();
      // Splits the 32 hex digits into 8-4-4-4-12 groups.
      String uuidStr = sbAppendDash.append(hexString.substring(0, 8)).append("-")
              .append(hexString.substring(8, 12)).append("-")
              .append(hexString.substring(12, 16)).append("-")
              .append(hexString.substring(16, 20)).append("-")
              .append(hexString.substring(20, 32)).toString();
      iBeaconData.setUuid(uuidStr);
      if (device != null) {
        iBeaconData.setMac(device.getAddress());
        if (device.getName() != null) {
          iBeaconData.setName(device.getName());
        } else {
          iBeaconData.setName("");
        }
      }
    }
    if (iBeaconData != null) {
      // Runs on the worker thread, not the UI thread.
      listener.onBeaconData(iBeaconData);
    }
    return null;
  }

  /**
   * On progress update.
   *
   * @param values the values
   */
  @Override
  protected void onProgressUpdate(Void... values) {

  }

  /**
   * On post execute.
   *
   * @param result the result
   */
  @Override
  protected void onPostExecute(Void result) {

  }
}
