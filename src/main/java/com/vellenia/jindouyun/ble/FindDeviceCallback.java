/*
 * Receives scan results: a single matching device, or the list of devices seen so far.
 */
package com.vellenia.jindouyun.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * description : 用来回调蓝牙扫描到的结果
 */

public interface FindDeviceCallback {

    void findDevice(BluetoothDevice device);

    void findDevices(List<BluetoothDevice> devices);
}
