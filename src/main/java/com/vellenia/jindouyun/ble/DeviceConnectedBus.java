/*
 * Keeps the connected BLE devices in one process-wide map keyed by their mMac, created lazily by
 * getInstance and shared by every caller. removeAllDevice tears down each device's GATT link
 * before dropping it from the map.
 */
package com.vellenia.jindouyun.ble;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vellenia.jindouyun.ble.base.impl.BaseDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * description : 存储已经连接的设备
 */

public class DeviceConnectedBus {

    private static DeviceConnectedBus deviceConnectedBus;
    public HashMap<String, BaseDevice> deviceHashMap = new HashMap<>();

    private DeviceConnectedBus(Context context) {

    }

    public static DeviceConnectedBus getInstance(Context context){
        if (deviceConnectedBus == null){
            deviceConnectedBus = new DeviceConnectedBus(context.getApplicationContext());

        }
        return deviceConnectedBus;
    }

    public void addDevice(@NonNull BaseDevice device) {
        // Adding a device whose mMac is already present replaces the earlier entry.
        deviceHashMap.put(device.mMac, device);
    }


    public BaseDevice getDevice(String mac) {
        return deviceHashMap.containsKey(mac) ? deviceHashMap.get(mac) : null;
    }

    public void removeDevice(String mac) {
        if (deviceHashMap.containsKey(mac)) {
            deviceHashMap.remove(mac);
        }
    }

    public void removeDevice(BaseDevice device) {
        // Removes the entry only when this instance is stored, looking it up by its current mMac.
        if (deviceHashMap.containsValue(device)) {
            deviceHashMap.remove(device.mMac);
        }
    }

    public void removeAllDevice() {
        // 遍历副本，循环中会从 map 中移除设备
        Collection<BaseDevice> devices = new ArrayList<>(deviceHashMap.values());
        // Each device is cleaned, disconnected, then closed, and its gatt is set to null before
        // removal; every stored device needs a non-null bluetoothGatt at this point.
        for (BaseDevice d : devices) {
            d.cleanObject();
            d.bluetoothGatt.disconnect();
            d.bluetoothGatt.close();
            d.bluetoothGatt = null;
            removeDevice(d);
        }
    }

}
