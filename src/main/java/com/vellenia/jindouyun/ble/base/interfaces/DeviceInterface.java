/*
 * Device contract: start, stop and query a real-time timer reporting through a callback, and parse
 * bytes notified on a characteristic.
 */
package com.vellenia.jindouyun.ble.base.interfaces;

import android.bluetooth.BluetoothGatt;

/**
 * device 对象的基础函数
 *
 */
public interface DeviceInterface {


    void startRealTime(long millisInFuture, AnalyticDataInterface.RealTimeDataInterface callback);

    void stopRealTime();

    boolean isTimerRunning();

    <T> void analysisData(String notifiCharacteristicUUID, BluetoothGatt gatt, byte[] order);
}
