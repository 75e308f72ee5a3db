/*
 * Declares the callback contract that BleCallbackHelper fills with empty bodies. It covers device
 * discovery, GATT connection changes, characteristic and descriptor results, and raw notification
 * bytes tagged with an action string.
 */
package com.vellenia.jindouyun.ble.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;

public interface BleCallbackInterface {
	
	/**
	 * scanDeviceCallBack and writeSuccessCallBack each have two overloads, and a direct
	 * implementer must provide all four methods.
	 */
	void scanDeviceCallBack(BluetoothDevice bluetoothDevice);

    void scanDeviceCallBack(List<BluetoothDevice> deviceList);

	void stopScanCallBack();
	
	void connectedSuccessCallBack(BluetoothGatt mBluetoothGatt);

	void disConnectedCallBack(BluetoothGatt mBluetoothGatt);
	
	void writeSuccessCallBack(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic);
	
	void writeSuccessCallBack(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status);
	
	void readCharacteristic(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic);
	
	void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status);
	
	void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic);

    void notifyValueCallBack(String action,BluetoothGatt gatt, byte[] notifiValue);
}
