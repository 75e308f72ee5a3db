/*
 * Supplies an empty body for every BleCallbackInterface method, so a subclass can override just
 * the callbacks it cares about and inherit no-ops for the rest. No state is held, and no method
 * calls another or returns anything, so the order of calls does not matter.
 */
package com.vellenia.jindouyun.ble.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;

public class BleCallbackHelper implements BleCallbackInterface {

	@Override
	public void scanDeviceCallBack(BluetoothDevice device) {

	}

	@Override
	public void stopScanCallBack() {

	}

	@Override
	public void connectedSuccessCallBack(BluetoothGatt gatt) {

	}

	@Override
	public void disConnectedCallBack(BluetoothGatt gatt) {

	}
	
	@Override
	public void scanDeviceCallBack(List<BluetoothDevice> bluetoothDevices) {
		
	}

	@Override
	public void writeSuccessCallBack(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		
	}

	/**
	 * This status-taking form is a separate interface method, so overriding only the two-argument
	 * writeSuccessCallBack leaves this one as a no-op.
	 */
	@Override
	public void writeSuccessCallBack(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		
	}

	@Override
	public void readCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		
	}

    @Override
    public void notifyValueCallBack(String action,BluetoothGatt gatt, byte[] notifiValue) {

    }
}
