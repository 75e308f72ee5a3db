/*
 * Manager for one device, built from a context and MAC address by SjtyBleFunction's manager
 * factory; its real-time sync and parsing hooks do nothing.
 */
package com.vellenia.jindouyun.ble.demo;

import android.content.Context;

import com.vellenia.jindouyun.ble.base.impl.BaseDeviceManager;

//在DeviceManager可以进行数据的收发与实时数据的定时工作
public class MyDeviceManager extends BaseDeviceManager {


    public MyDeviceManager(Context context, String mac) {
        super(context, mac);
    }

    @Override
    public void realTimeSynchronization() {

    }

    @Override
    public void analysisData(String notifiCharacteristicUUID, byte[] order) {
        //数据的解析 可以在此处进行 也可以在device 或bleCallbackHelper 中处理
    }
}
