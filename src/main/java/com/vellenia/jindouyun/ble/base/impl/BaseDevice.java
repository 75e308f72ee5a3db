/*
 * Wraps one connected BluetoothGatt as a device: the constructor takes the MAC from the gatt, gets
 * the shared BleManager and asks the subclass for its device manager. It then turns on
 * notifications 500 ms later on the main looper and calls the optional finish listener a second
 * after that. Commands are hex strings. Each send first registers the reply callbacks on the
 * device manager and sets BleManager's split flag, then writes the bytes to the subclass's write
 * characteristic. Incoming data and real-time polling are passed straight to the device manager,
 * and subclasses supply the service, write and notify UUIDs.
 */
package com.vellenia.jindouyun.ble.base.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.base.interfaces.AnalyticDataInterface;
import com.vellenia.jindouyun.ble.base.interfaces.DeviceInterface;
import com.vellenia.jindouyun.ble.base.interfaces.DeviceMangerInterface;
import com.vellenia.jindouyun.ble.exception.SjtyException;
import com.vellenia.jindouyun.utils.Constant;
import com.vellenia.jindouyun.utils.LogUtils;
import com.vellenia.jindouyun.utils.StringHexUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * 基类设备
 */

public abstract class BaseDevice implements DeviceInterface {
    public Context mContext;
    public String mMac;
    /**
     * Holds the characteristic of the most recent write; each writeData call overwrites it.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGatt bluetoothGatt;
    public BleManager bleManager;
    public DeviceMangerInterface mDeviceMangerInterface;
    /**
     * Read when the delayed task fires rather than at construction, so a listener set within about
     * 1.5 s of construction is still called.
     */
    private SetNotificationFinish notificationFinish;

    /**
     * Only takes effect if called before the delayed finish task runs; there is no later callback.
     */
    public void setNotificationFinish(SetNotificationFinish notificationFinish) {
        this.notificationFinish = notificationFinish;
    }

    public BaseDevice(Context context, BluetoothGatt bluetoothGatt) {
        mContext = context;
        this.bluetoothGatt = bluetoothGatt;
        mMac = this.bluetoothGatt.getDevice().getAddress();
        bleManager = BleManager.getInstance(context);
        // Called from the super constructor, so subclass fields are not yet initialised when
        // createDeviceMangerInterface runs.
        mDeviceMangerInterface = createDeviceMangerInterface(context, mMac);
        // Both delays give service discovery time before the notify descriptor is written. Any
        // SjtyException from setNotification is raised on the main thread, not to whoever
        // constructed the device.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setNotification(true);//设置为通知
                // This Handler binds to the current thread's looper, which is the main looper
                // because the outer task runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notificationFinish != null) {
                            notificationFinish.onFinish();
                        }
                    }
                }, 1000);
            }
        }, 500);

    }

    public abstract DeviceMangerInterface createDeviceMangerInterface(Context context, String mac);


    /**
     * 清理对象
     */
    public void cleanObject() {

    }

    /**
     * Uses the notification variant, not the indication one, on the subclass's notify
     * characteristic.
     */
    public void setNotification(boolean enable) throws SjtyException {
        setCharacteristicNotification(getNotifyUUID(), enable);
    }

    /**
     * Does the same as setCharacteristicNotification but writes the indication value when
     * enabling. When a descriptor write is refused, it schedules retries of that write.
     */
    public void setCharacteristicNotificationIndicate(String notifiyUUId, boolean enable) {
        if (bluetoothGatt == null) {
            // SjtyException is thrown without a throws clause, so it is unchecked and callers are
            // not forced to handle it.
            throw new SjtyException("连接池中没有找到Gatt", Constant.GATT_NULL);
        }
        List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
        LogUtils.debug("", "serviceList---" + serviceList);
        // UUID.fromString throws IllegalArgumentException if the subclass returns a malformed UUID
        // string.
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
        if (service == null) {
            throw new SjtyException("没有发现服务", Constant.SERVICE_NULL);
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(notifiyUUId));
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        //监听某个特性
        List<BluetoothGattDescriptor> lists = characteristic.getDescriptors();
        // Every descriptor with a UUID gets the same value, not only the client configuration
        // descriptor.
        for (BluetoothGattDescriptor bluetoothGattDescriptor : lists) {
            UUID desUUid = bluetoothGattDescriptor.getUuid();
            if (desUUid != null) {
                //写下通知或是指示符
                if (enable) {
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                boolean success = bluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                if (!success) {
                    // refused while another GATT operation is pending: write this descriptor again
                    // once that has had time to finish, until it is taken or the gatt is let go
                    final BluetoothGattDescriptor refused = bluetoothGattDescriptor;
                    // The task reposts itself through `this` every 100 ms until writeDescriptor
                    // accepts the descriptor or bluetoothGatt becomes null. Several refused
                    // descriptors each get their own retry chain.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bluetoothGatt != null && !bluetoothGatt.writeDescriptor(refused)) {
                                new Handler(Looper.getMainLooper()).postDelayed(this, 100);
                            }
                        }
                    }, 100);
                }
                // Logs only the first attempt's result; retry outcomes are not logged.
                Log.d("BaseDevice", "sijutongyong success11==" + success);
            }
        }
    }

    /**
     * Enables or disables local notification on the characteristic and writes
     * ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE to each of its descriptors. Here a
     * refused descriptor write is only logged.
     */
    public void setCharacteristicNotification(String notifiyUUId, boolean enable) {
        if (bluetoothGatt == null) {
            throw new SjtyException("连接池中没有找到Gatt", Constant.GATT_NULL);
        }

        List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
        for (BluetoothGattService bluetoothGattService : serviceList) {
            LogUtils.debug("", "qwertyuiopasdfghjkl---" + bluetoothGattService.getUuid());
        }
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
        String name = bluetoothGatt.getDevice().getName();
        LogUtils.debug("", "setCharacteristicNotification--" + name + "---" + getServiceUUID());

        if (service == null) {
            throw new SjtyException("没有发现服务", Constant.SERVICE_NULL);
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(notifiyUUId));
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        //监听某个特性
        int properties = characteristic.getProperties();

        Log.d("BaseDevice", "permisiion=" + properties);
        List<BluetoothGattDescriptor> lists = characteristic.getDescriptors();
        for (BluetoothGattDescriptor bluetoothGattDescriptor : lists) {
            UUID desUUid = bluetoothGattDescriptor.getUuid();
            if (desUUid != null) {
                //写下通知或是指示符
                if (enable) {
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                boolean success = bluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                Log.d("BaseDevice", "sijutongyong setCharacteristicNotification==" + success);
            }
        }
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection. It returns false if gatt is null,
     * the method cannot be found or the call throws.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        boolean isSuccess = false;
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    isSuccess = (Boolean) refresh.invoke(gatt);

                }
            } catch (Exception e) {
                Log.i("BaseDevice", "An exception occured while refreshing device");
            }
        }
        return isSuccess;
    }

    /**
     * 向设备写数据
     */
    private void writeData(final byte[] data, String writeUUID) throws SjtyException {
        // Each missing step, whether gatt, service or write characteristic, throws SjtyException
        // with its own Constant code.
        if (bluetoothGatt == null) {
            throw new SjtyException("连接池中没有找到Gatt", Constant.GATT_NULL);
        }
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
        if (service == null) {
            throw new SjtyException("没有发现服务", Constant.SERVICE_NULL);
        }
        writeCharacteristic = service.getCharacteristic(UUID.fromString(writeUUID));
        if (writeCharacteristic == null) {
            throw new SjtyException("服务中没有发现写的特性", Constant.CHARACTERISTIC_NULL);
        }
        writeCharacteristic.setValue(data);
        // writeCharacteristic's boolean result is only logged; the caller gets no signal when the
        // stack refuses the write.
        boolean result = bluetoothGatt.writeCharacteristic(writeCharacteristic);
        LogUtils.debug("BaseDevice", "sijutongyong writeData---" + result + "----" + StringHexUtils.Bytes2HexString(data));
    }

    /**
     * 发送指令
     *
     * @param <T>                   返回来解析后的数据
     * @param cmdString             指令文字
     * @param returnDataInterface   返回数据的接口
     * @param analyticDataInterface 解析数据的接口
     */
    public <T> void sendCommand(String cmdString, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, AnalyticDataInterface<T> analyticDataInterface) throws SjtyException {
        // Callbacks are registered before the write so a fast reply is routed to them. They
        // replace whatever the previous command registered.
        mDeviceMangerInterface.setReturnDataInterface(returnDataInterface);
        mDeviceMangerInterface.setAnalyticDataInterface(analyticDataInterface);
        // This overload always turns data splitting off in BleManager.
        bleManager.setSplitData(false);
        byte[] newData = StringHexUtils.hexStr2Bytes(cmdString);
        writeData(newData, getWriteUUID());
        LogUtils.debug("", "sjty APP发送数据-- " + StringHexUtils.Bytes2HexString(newData));
    }

    /**
     * Same as the first overload but writes to the given characteristic UUID, still inside
     * getServiceUUID's service, and skips the send log.
     */
    public <T> void sendCommand(String cmdString, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, AnalyticDataInterface<T> analyticDataInterface, String WriteUUID) {
        mDeviceMangerInterface.setReturnDataInterface(returnDataInterface);
        mDeviceMangerInterface.setAnalyticDataInterface(analyticDataInterface);
        bleManager.setSplitData(false);
        byte[] newData = StringHexUtils.hexStr2Bytes(cmdString);
        writeData(newData, WriteUUID);
    }

    /**
     * 发送指令
     *
     * @param <T>                   返回来解析后的数据
     * @param cmdString             指令文字
     * @param splitData             是否拆分数据
     * @param returnDataInterface   返回数据的接口
     * @param analyticDataInterface 解析数据的接口
     */
    public <T> void sendCommand(String cmdString, boolean splitData, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, AnalyticDataInterface<T> analyticDataInterface) {
        // The caller chooses whether BleManager splits the incoming data. The write still goes to
        // getWriteUUID.
        mDeviceMangerInterface.setReturnDataInterface(returnDataInterface);
        mDeviceMangerInterface.setAnalyticDataInterface(analyticDataInterface);
        bleManager.setSplitData(splitData);
        byte[] newData = StringHexUtils.hexStr2Bytes(cmdString);
        writeData(newData, getWriteUUID());
    }

    @Override
    public boolean isTimerRunning() {
        return mDeviceMangerInterface.isTimerRunning();
    }

    @Override
    public void stopRealTime() {
        mDeviceMangerInterface.stopRealTime();
    }

    @Override
    public void startRealTime(long loopTime, AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface) {
        mDeviceMangerInterface.startRealTime(loopTime, realTimeDataInterface);
    }

    @Override
    public <T> void analysisData(String uuid, BluetoothGatt gatt, byte[] data) {
        mDeviceMangerInterface.analysisData(uuid, gatt, data);
    }

    public abstract String getServiceUUID();

    /**
     * 获取写数据特征的UUID
     */
    public abstract String getWriteUUID();

    /**
     * 获取通知接收数据特征的UUID
     */
    public abstract String getNotifyUUID();

    /**
     * Callback fired once, about 1.5 s after construction, after the notification setup has been
     * attempted.
     */
    public interface SetNotificationFinish {
        void onFinish();
    }
}
