/*
 * Handles LE scan results on API 21 and later, recording every reported device and passing matches
 * to FindDeviceCallback. Unlike ScanCallback_4_3, it reports the accumulated list through
 * findDevices and accepts unnamed devices when no filter is set. cleanSearch empties the list so a
 * new scan starts fresh.
 */
package com.vellenia.jindouyun.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 5.0 回调
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScanCallback_5_0 extends ScanCallback {
    public static final String TAG = ScanCallback_5_0.class.getName();
    private String filterName = null;
    /**
     * Grows across results until cleanSearch; duplicates are skipped through contains, which
     * relies on BluetoothDevice equality.
     */
    private List<BluetoothDevice> searchDevice = new ArrayList<>();

    private FindDeviceCallback callback;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public ScanCallback_5_0(FindDeviceCallback callback) {
        this.callback = callback;
    }

    public ScanCallback_5_0(String filterName, FindDeviceCallback callback) {
        this.filterName = filterName;
        this.callback = callback;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        BluetoothDevice device = result.getDevice();
        // Every result is recorded, including ones the name filter rejects, so the list handed to
        // findDevices can hold non-matching devices.
        if (!searchDevice.contains(device)) {
            searchDevice.add(device);
        }

        String name = device.getName();
        if (name != null) {
            name = name.trim();
        }
        // With a filter set, a null name never matches; without one, devices are reported whether
        // they have a name or not.
        if (filterName == null || "".equals(filterName)) {
            if (null != callback) {
                // findDevices always receives the same list instance, which holds every device seen
                // since the scan began, before findDevice is called for the hit.
                callback.findDevices(searchDevice);
                callback.findDevice(device);
            }
        } else {
            if (filterName.equals(name)) {
                if (null != callback) {
                    callback.findDevices(searchDevice);
                    callback.findDevice(device);
                }
            }
        }

    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);

    }

    public void cleanSearch() {
        searchDevice.clear();
    }
}
