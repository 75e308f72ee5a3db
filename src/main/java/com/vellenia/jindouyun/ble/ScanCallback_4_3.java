/*
 * Filters legacy LE scan results by device name and passes each match to
 * FindDeviceCallback.findDevice; findDevices is never called here.
 */
package com.vellenia.jindouyun.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 4_3蓝牙扫描回调
 */

public class ScanCallback_4_3 implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = "ScanCallback_4_3";
    private List<BluetoothDevice> searchDevice = new ArrayList<>();

    /**
     * Null or empty means no filter.
     */
    private String filterName = null;

    /**
     * Must be non-null once a named device arrives, since it is called without a check.
     */
    private FindDeviceCallback callback;

    public ScanCallback_4_3(FindDeviceCallback callback) {
        this.callback = callback;
    }

    public ScanCallback_4_3(String filterName, FindDeviceCallback callback) {
        this.filterName = filterName;
        this.callback = callback;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }


    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
        // Devices without a name are dropped even when no filter is set. The device name is
        // trimmed but filterName is compared as given, so a filter with surrounding spaces never
        // matches.
        if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
            String name = bluetoothDevice.getName().trim();
            if (filterName == null || "".equals(filterName)) {
                callback.findDevice(bluetoothDevice);
            } else {
                if (filterName.equals(name)) {
                    callback.findDevice(bluetoothDevice);
                }
            }
        }
    }

    public void cleanSearch() {
        searchDevice.clear();
    }
}
