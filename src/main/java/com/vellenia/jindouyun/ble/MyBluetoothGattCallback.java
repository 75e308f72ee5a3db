/*
 * Forwards Android GATT events to a GattCallback and drives the connection sequence. A successful
 * connection posts discoverServices to the main looper, and a successful discovery then reports
 * connect, so callers see connect only after services are known. Disconnects refresh the GATT
 * cache by reflection and report disConnect, and status 133 or 257 triggers a refresh and a
 * reconnect. Every forward to the callback is skipped when it is null.
 */
package com.vellenia.jindouyun.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vellenia.jindouyun.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * description : 监听 BLE 设备交互的回调
 */

public class MyBluetoothGattCallback extends BluetoothGattCallback {

    private final String TAG = this.getClass().getName();
    /**
     * May be null; each forward checks it first.
     */
    private GattCallback callback;

    private Context context;

    public MyBluetoothGattCallback(Context context, GattCallback callback) {
        this.callback = callback;
        this.context = context;
    }


    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        LogUtils.debug(TAG, "onServicesDiscovered===gatt.statue == " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (callback != null){
                callback.connect(gatt);
            }

        }
        super.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] bytes = characteristic.getValue();

        if (null != callback) {
            // The raw bytes reach notifyValue before onCharacteristicChanged. Without a callback,
            // super is not called either.
            callback.notifyValue(characteristic, gatt, bytes);

            callback.onCharacteristicChanged(gatt, characteristic);
            super.onCharacteristicChanged(gatt, characteristic);
        }
    }


    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        LogUtils.debug(TAG, "gatt.statue == " + status + " newState==" + newState);
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {

            // discoverServices is posted to the main thread rather than called on the callback
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean ans = gatt.discoverServices();
                    Log.d("BluetoothGatt 1", "Discover Services started: " + ans);

                }
            });
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // The cache refresh and disConnect run only when a callback is set; with none,
                // this branch does nothing.
                if (callback != null) {
                    refreshDeviceCache(gatt);
                    callback.disConnect(gatt);
                    Log.d(TAG, " disconnected  11");
                }

        }
        // This check is separate from the newState check, so a disconnect with status 133 or 257
        // first reports disConnect and then reconnects on the same gatt. The 100 ms sleep blocks
        // the callback thread between the cache refresh and connect.
        if (status == 133 || status == 257) {
            boolean isRefresh = refreshDeviceCache(gatt);
            LogUtils.debug(TAG, "isRefresh==" + isRefresh);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            gatt.connect();

        }

        super.onConnectionStateChange(gatt, status, newState);
    }


    /**
     * Looks up a public no-argument method named refresh on the gatt's runtime class and returns
     * its Boolean result; a null gatt, or any exception such as the method not existing, yields
     * false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        boolean result = false;
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    result = (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                Log.i(TAG, "An exception occured while refreshing device");
            }
        }
        return result;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The three-argument overload is called for every write, whether it succeeded or not; the
        // two-argument overload follows only on GATT_SUCCESS.
        if (callback != null) {
            callback.writeSuccessCallBack(gatt, characteristic, status);
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (callback != null) {
                callback.writeSuccessCallBack(gatt, characteristic);
            }
        } else {
            Log.d(TAG, "写入失败！！");
        }


        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Unlike onCharacteristicChanged, super runs before the forward here and in
        // onDescriptorWrite.
        super.onCharacteristicRead(gatt, characteristic, status);
        if (callback != null) {
            callback.onCharacteristicRead(gatt, characteristic, status);
        }
    }


    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (null != callback) {
            callback.onDescriptorWrite(gatt, descriptor, status);
        }

    }

    /**
     * Package-private, so implementations must live in this package.
     */
    interface GattCallback {

        void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void connect(BluetoothGatt gatt);

        void disConnect(BluetoothGatt gatt);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /**
         * Receives the characteristic's value as read at the start of onCharacteristicChanged.
         */
        void notifyValue(BluetoothGattCharacteristic characteristic, BluetoothGatt bluetoothGatt, byte[] bytes);

        void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }

}
