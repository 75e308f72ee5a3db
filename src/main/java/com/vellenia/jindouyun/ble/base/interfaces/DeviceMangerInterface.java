/*
 * Device-manager contract: the same timer and parsing operations as a device, plus setters for a
 * parser and a return-value listener to keep for received data.
 */
package com.vellenia.jindouyun.ble.base.interfaces;

import android.bluetooth.BluetoothGatt;

/**
 * 对deviceManager 对象的基础要求
 *
 */
public interface DeviceMangerInterface {


    <T> void setAnalyticDataInterface(AnalyticDataInterface<T> analyticDataInterface);

    <T> void setReturnDataInterface(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface);

    void startRealTime(long millisInFuture, AnalyticDataInterface.RealTimeDataInterface callback);

    void stopRealTime();

    boolean isTimerRunning();

    <T> void analysisData(String notifiCharacteristicUUID, BluetoothGatt gatt, byte[] order);
}
