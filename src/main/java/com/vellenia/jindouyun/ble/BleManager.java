/*
 * Acts as the app's single Bluetooth Low Energy central: it runs scans, opens GATT connections and
 * keeps them in a pool keyed by MAC address, writes commands, turns on notifications or
 * indications, and passes scan, connection, write, read and notification events to all registered
 * BleCallbackInterface listeners. Events from the GATT and scan callbacks are posted to mHandler
 * on the main looper, which also runs the outgoing chain: setData queues a command, WRITECMD cuts
 * it into chunks of at most 20 bytes, and SEND_COMMAND_WHAT writes one chunk about every 500 ms
 * through writeData. With splitData on, incoming packets collect in reqDataQueue and reach
 * listeners as one merged array once 500 ms pass without a new packet. Methods that take a MAC
 * work only after that device's connect callback has put its gatt in the pool, and close(String)
 * or closeAll take it out again.
 */
package com.vellenia.jindouyun.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.vellenia.jindouyun.ble.exception.SjtyException;
import com.vellenia.jindouyun.ble.server.BleCallbackInterface;
import com.vellenia.jindouyun.utils.LogUtils;
import com.vellenia.jindouyun.utils.StringHexUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class BleManager {
    private static final String TAG = BleManager.class.getName();
    /**
     * Always the application context, set in the constructor, so it lives as long as the process,
     * like the singleton that holds it.
     */
    private Context mContext;
    /**
     * The one instance handed out by getInstance; it is never reset, so its pool, queues and
     * listeners last for the whole process.
     */
    private static BleManager bleManager;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Keys are the strings returned by getDevice().getAddress() in the connect callbacks. Entries
     * are added only in those callbacks, on the main thread, and removed only by close(String),
     * which closeAll also uses. A disconnect does not remove an entry, so lookups by MAC still
     * find a gatt whose link has dropped.
     */
    private HashMap<String, BluetoothGatt> peripheralHashMap = new HashMap<>();//连接池

    /**
     * The disConnect handlers call connect() on a gatt found in this list, reusing the same
     * object. addAutoConnectedGatt keeps each gatt in it at most once, and close(String) empties
     * the whole list.
     */
    private List<BluetoothGatt> autoConnectedGatt = new ArrayList<>();//断开后自动重连的gatt对象

    /**
     * Returns the live map, not a copy. It holds at most the two keys RECEIVESTRING and
     * SENDSTRING, and each value grows by one hex line per packet until cleanLogMap is called.
     */
    public HashMap<String, String> getLogMap() {
        return logMap;
    }

    public void cleanLogMap() {
        logMap.clear();
    }

    /**
     * Schedules SEND_COMMAND_WHAT with no delay; send then writes one chunk of dataqueue per
     * message and schedules the next one itself.
     */
    public void postMessage(String mac, String serviceUUID, String characteristicUUID) {
        sendMessage(mac, serviceUUID, characteristicUUID, 0);
    }

    /**
     * Duplicates are rejected by equals, so one listener registered twice still gets each event
     * once.
     */
    public void registerCallback(BleCallbackInterface bleCallbackInterface) {
        Log.d("", "dlr bleCallbackInterface----------" + bleCallbackInterface);
        if (!mList.contains(bleCallbackInterface))
            mList.add(bleCallbackInterface);
    }

    /**
     * The for-each dispatch loops over mList throw ConcurrentModificationException if a listener
     * unregisters or registers from inside them, since a Vector iterator fails fast. The
     * disConnect loops iterate a copy, and the connect loops use an index.
     */
    public void unRegisterCallback(BleCallbackInterface bleCallbackInterface) {
        mList.remove(bleCallbackInterface);
    }

    /**
     * Vector, so single add, remove and get calls are synchronized. Every dispatch loop in this
     * class skips null entries.
     */
    private List<BleCallbackInterface> mList = new Vector<>();

    private BleManager(Context context) {
        // initialize() runs right away, so mBluetoothAdapter is set before any scan or connect
        // call, or stays null when the device has no adapter.
        mContext = context.getApplicationContext();
        initialize();
    }

    /**
     * Returns the pool itself, so callers that add or remove entries change what writeData and the
     * notification methods can find.
     */
    public HashMap<String, BluetoothGatt> getPeripheralHashMap() {
        return peripheralHashMap;
    }

    /**
     * Lazy singleton: only the context passed on the first call is used, and later calls ignore
     * their argument.
     */
    public static BleManager getInstance(Context context) {
        if (bleManager == null) {
            bleManager = new BleManager(context);
        }
        return bleManager;
    }

    /**
     * The manager is fetched only once, while the adapter is read again on every call. On failure
     * it logs and returns with the field left null. The scan and stopScan methods then throw
     * NullPointerException, while connectDevice(String) checks for null and returns.
     */
    public void initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return;
        }
    }

    // 1: 发送队列中的下一包, 2: 合并分包接收的数据后回调, 3: 拆分待发送的指令
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Each case runs on the main thread, in turn with every runnable this class posts to
        // mHandler. So the pool, dataqueue and reqDataQueue change there one step at a time.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // The bundle keys are the ones sendMessage writes. send writes one chunk and
                // re-posts this message while chunks remain.
                case SEND_COMMAND_WHAT: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String mac = bundle.getString("mac");
                        String serviceUUID = bundle.getString("serviceUUID");
                        String characteristicUUID = bundle.getString("characteristicUUID");
                        BleManager.this.send(mac, serviceUUID, characteristicUUID);
                    }
                    break;
                }
                // Fires 500 ms after the last packet that arrived while splitData was true,
                // because each packet cancels the pending message and posts a new one. The MAC and
                // UUID come from that last packet, and reqDataQueue holds every packet that
                // arrived in the window, from any connection.
                case REQ_COMMAND_WHAT: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String mac = bundle.getString("mac");
                        String uuid = bundle.getString("uuid");
                        BluetoothGatt gatt = peripheralHashMap.get(mac);
                        // The device left the pool during the 500 ms wait: its packets are dropped.
                        if (gatt == null) {
                            reqDataQueue.clear();
                            break;
                        }
                        // remakeByte empties the queue, so it runs once and every listener gets the same payload
                        byte[] b = BleManager.this.remakeByte();
                        for (BleCallbackInterface bleCallbackInterface : mList) {
                            if (bleCallbackInterface != null) {
                                bleCallbackInterface.notifyValueCallBack(uuid, gatt, b);
                            }
                        }
                    }
                    break;
                }
                // Each setData call adds one command to cmdDataQueue and posts one WRITECMD, so
                // commands are taken oldest first. An empty queue makes poll return null,
                // splitPacketFor20Byte(null) returns an empty queue, and send returns at once.
                case WRITECMD: {
                    Bundle bundle = msg.getData();
                    byte[] data = new byte[0];
                    String mac = bundle.getString("mac");
                    String serviceUUID = bundle.getString("serviceUUID");
                    String characteristicUUID = bundle.getString("characteristicUUID");
                    if (cmdDataQueue != null) {
                        data = cmdDataQueue.poll();
                    }
                    if (dataqueue != null) {
                        // Clearing and then replacing dataqueue drops any chunks of an earlier
                        // command that send has not written yet; those chunks are not sent.
                        dataqueue.clear();
                        dataqueue = BleManager.this.splitPacketFor20Byte(data);
                        // The chunks of the new command go out with the addressing from this
                        // WRITECMD's bundle.
                        BleManager.this.postMessage(mac, serviceUUID, characteristicUUID);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * One shared instance, so removeCallbacks can cancel a timed stop that is still pending before
     * a new one is posted.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Chooses the notifyValue path: true collects packets in reqDataQueue and delivers them merged
     * after 500 ms of quiet, false delivers each packet as it arrives.
     */
    public boolean splitData = false;

    public void setSplitData(boolean splitData) {
        this.splitData = splitData;
    }

    /**
     * Cancels any pending timed stop, stops the running scan (listeners get stopScanCallBack),
     * starts a name-filtered scan and schedules a stop after stopMill ms. For example, 10000 stops
     * the scan 10 s later unless a new timed scan is started first.
     */
    public void scanDevice(String filterName, long stopMill) {
        Log.d("sjty", " filterName==" + filterName);
        mHandler.removeCallbacks(stopRunnable);
        stopScan();
        scanDevice(filterName);
        mHandler.postDelayed(stopRunnable, stopMill);
    }

    /**
     * Makes the same scanner test as the scan methods, so the stop goes to the callback object the
     * matching start used.
     */
    public void stopScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback_5_0);
            } else {
                mBluetoothAdapter.stopLeScan(scanCallback_4_3);
            }
        } else {
            mBluetoothAdapter.stopLeScan(scanCallback_4_3);
        }
        // Listeners are called directly on the caller's thread, not through mHandler. They are
        // called on every call, even when no scan was running, and connectDevice calls this too.
        for (BleCallbackInterface bleCallbackInterface : mList) {
            if (bleCallbackInterface != null) {
                bleCallbackInterface.stopScanCallBack();
            }
        }
    }

    /**
     * setFilterName is not called here, so the callback keeps any name filter an earlier
     * scanDevice(String) call set.
     */
    public void scanDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上,使用扫描方法
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            // When getBluetoothLeScanner returns null, the legacy startLeScan path runs with
            // scanCallback_4_3 instead, and stopScan makes the same choice.
            if (scanner != null) {
                scanCallback_5_0.cleanSearch();
                scanner.startScan(scanCallback_5_0);
            } else {
                scanCallback_4_3.cleanSearch();
                mBluetoothAdapter.startLeScan(scanCallback_4_3);
            }
        } else {
            //5.0以下,使用过时的方法
            scanCallback_4_3.cleanSearch();
            mBluetoothAdapter.startLeScan(scanCallback_4_3);
        }
    }

    /**
     * Unlike scanDevice(String, long), a running scan is not stopped first and listeners get no
     * stopScanCallBack before the new scan starts.
     */
    public void scanDeviceWithTime(long stopMill) {
        mHandler.removeCallbacks(stopRunnable);
        scanDevice();
        mHandler.postDelayed(stopRunnable, stopMill);
    }

    /**
     * 默认使用蓝牙适配器进行低功耗扫描设备
     */
    public void scanDevice(String filterName) {
        // The name is stored only on the callback that the chosen branch starts, so the other
        // callback keeps its earlier name.
        Log.d("sjty", " filterName==" + filterName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上,使用扫描方法
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanCallback_5_0.setFilterName(filterName);
                scanCallback_5_0.cleanSearch();
                scanner.startScan(scanCallback_5_0);
            } else {
                scanCallback_4_3.setFilterName(filterName);
                scanCallback_4_3.cleanSearch();
                mBluetoothAdapter.startLeScan(scanCallback_4_3);
            }
        } else {
            //5.0以下,使用过时的方法
            scanCallback_4_3.setFilterName(filterName);
            scanCallback_4_3.cleanSearch();
            mBluetoothAdapter.startLeScan(scanCallback_4_3);
        }
    }

    /**
     * On API 21 and above, one ScanFilter is built per service UUID and the name filter is
     * cleared. Below that, or when no scanner is available, the array goes straight to
     * startLeScan. A null array throws NullPointerException at uuids.length on the API 21 path.
     */
    public void scanDevice(UUID[] uuids) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上,使用扫描方法
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            List<ScanFilter> list = new ArrayList<>();
            for (int i = 0; i < uuids.length; i++) {
                list.add((new ScanFilter.Builder()).setServiceUuid(new ParcelUuid(uuids[i])).build());
            }
            if (scanner != null) {
                scanCallback_5_0.setFilterName(null);
                scanCallback_5_0.cleanSearch();
                // Default ScanSettings; only the filter list differs from the plain scanDevice().
                scanner.startScan(list, (new ScanSettings.Builder()).build(), scanCallback_5_0);
            } else {
                scanCallback_4_3.setFilterName(null);
                scanCallback_4_3.cleanSearch();
                mBluetoothAdapter.startLeScan(uuids, scanCallback_4_3);
            }
        } else {
            //5.0以下,使用过时的方法
            scanCallback_4_3.setFilterName(null);
            scanCallback_4_3.cleanSearch();
            mBluetoothAdapter.startLeScan(uuids, scanCallback_4_3);
        }
    }

    /**
     * Connects without closing existing connections, so several devices can be in the pool at
     * once; only a gatt that the new one replaces for the same MAC is closed. autoConnect is
     * false, so this is a direct connection attempt. Returns silently when the adapter is missing
     * or mac is null.
     */
    public void connectDevice(String mac) {
        if (mBluetoothAdapter == null || mac == null) {
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for an address string it does not
        // accept; the null check only covers a null result.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        if (device != null) {
            LogUtils.debug("", "sijutongyong mBluetoothAdapter.getRemoteDevice" + device);
            // Scanning is stopped before the connection attempt, and listeners get
            // stopScanCallBack as a result.
            stopScan();
            // A new callback wrapper is made for each call, so each connection reports through its
            // own handler methods, but all of them share the pool, mList and reqDataQueue.
            device.connectGatt(mContext, false, new MyBluetoothGattCallback(mContext, new MyBluetoothGattCallback.GattCallback() {
                @Override
                public void connect(final BluetoothGatt peripheral) {
                    LogUtils.debug("", "sijutongyong MyBluetoothGattCallback" + peripheral);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The pool update runs on the main thread, so it is ordered with the
                            // handler messages that look up gatts by MAC.
                            String mac = peripheral.getDevice().getAddress();
                            BluetoothGatt previous = peripheralHashMap.put(mac, peripheral);
                            // a new connection to a MAC in the pool replaces its gatt, which nothing reaches after this
                            if (previous != null && previous != peripheral) {
                                previous.close();
                            }
                            for (int i = 0; i < mList.size(); i++) {
                                BleCallbackInterface bleCallbackInterface = mList.get(i);
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.connectedSuccessCallBack(peripheral);
                                }
                            }
                        }
                    });
                }

                @Override
                public void disConnect(final BluetoothGatt peripheral) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // a listener may unregister itself here (SjtyBleFunction clears the devices), so iterate over a copy
                            for (BleCallbackInterface bleCallbackInterface : new ArrayList<>(mList)) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.disConnectedCallBack(peripheral);
                                }
                            }
                            // Membership is checked after the listeners run, so a listener that
                            // calls removeAutoConnectedGatt inside disConnectedCallBack stops this
                            // reconnect.
                            if (autoConnectedGatt.contains(peripheral)) {
                                peripheral.connect();
                            }
                        }
                    });

                }

                @Override
                public void notifyValue(final BluetoothGattCharacteristic characteristic, final BluetoothGatt peripheral, final byte[] bytes) {
                    LogUtils.debug("sjty", "bytes.length==" + bytes.length + "== value==" + StringHexUtils.Bytes2HexString(bytes));
                    String send = StringHexUtils.Bytes2HexString(bytes);
                    // logMap is updated before posting, on the thread the callback runs on. The
                    // first packet creates the entry with a label, and each later packet adds its
                    // hex text and a newline.
                    String recString = logMap.get(RECEIVESTRING);
                    if (recString == null) {
                        logMap.put(RECEIVESTRING, "接收的数据：" + send + "\n");
                    } else {
                        logMap.put(RECEIVESTRING, recString + send + "\n");
                    }
                    final String uuid = characteristic.getUuid().toString();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // splitData is read when the runnable runs on the main thread, not
                            // when the packet arrived.
                            if (splitData) {
                                Log.d("sjty", "bytes.length==" + bytes.length + "== value==" + StringHexUtils.Bytes2HexString(bytes));
                                // Debounce: cancelling the pending merge and posting a new one 500
                                // ms out means packets at 0, 100 and 250 ms are delivered once,
                                // together, at about 750 ms.
                                if (mHandler.hasMessages(REQ_COMMAND_WHAT)) {
                                    mHandler.removeMessages(REQ_COMMAND_WHAT);
                                }
                                if (reqDataQueue != null) {
                                    // Packets are appended in arrival order, which remakeByte
                                    // keeps when it joins them.
                                    reqDataQueue.offer(bytes);
                                }
                                Message message = new Message();
                                message.what = REQ_COMMAND_WHAT;
                                Bundle bundle = new Bundle();
                                bundle.putString("mac", peripheral.getDevice().getAddress());
                                bundle.putByteArray("data", bytes);
                                bundle.putString("uuid", uuid);
                                message.setData(bundle);
                                mHandler.sendMessageDelayed(message, 500);
                            } else {
                                // Non-split path: each packet goes to every listener at once, with
                                // no merging.
                                for (BleCallbackInterface bleCallbackInterface : mList) {
                                    if (bleCallbackInterface != null) {
                                        bleCallbackInterface.notifyValueCallBack(uuid, peripheral, bytes);
                                    }
                                }
                            }

                        }
                    });

                }

                @Override
                public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    // Logs the value the characteristic holds when the write callback arrives,
                    // then relays the callback without a status.
                    byte[] sendValue = characteristic.getValue();
                    String send = StringHexUtils.Bytes2HexString(sendValue);
                    String sendString = logMap.get(SENDSTRING);
                    if (sendString == null) {
                        logMap.put(SENDSTRING, "发送的数据：" + send + "\n");
                    } else {
                        logMap.put(SENDSTRING, sendString + send + "\n");
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.writeSuccessCallBack(gatt, characteristic);
                                }
                            }
                        }
                    });

                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.onDescriptorWrite(gatt, descriptor, status);
                                }
                            }
                        }
                    });

                }

                @Override
                public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.readCharacteristic(gatt, characteristic);
                                }
                            }
                        }
                    });
                }

                @Override
                public void writeSuccessCallBack(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.writeSuccessCallBack(gatt, characteristic, status);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.onCharacteristicChanged(gatt, characteristic);
                                }
                            }
                        }
                    });
                }

            }));
        }
    }

    /**
     * Single-connection mode: scanning stops, every pooled connection is closed, and the calling
     * thread sleeps 200 ms before the new attempt. On the main thread that sleep blocks the
     * looper, so posted events wait too.
     */
    public void connectDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        if (device != null) {
            LogUtils.debug("", "sijutongyong mBluetoothAdapter.getRemoteDevice" + device);
            stopScan();
            // Each close(mac) empties autoConnectedGatt, so the list is cleared when the pool held
            // any entry, and left as it was when the pool was empty.
            closeAll();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt only prints the stack trace; the connection attempt still goes
                // ahead.
                e.printStackTrace();
            }
            device.connectGatt(mContext, false, new MyBluetoothGattCallback(mContext, new MyBluetoothGattCallback.GattCallback() {
                @Override
                public void connect(final BluetoothGatt peripheral) {
                    LogUtils.debug("", "sijutongyong MyBluetoothGattCallback" + peripheral);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String mac = peripheral.getDevice().getAddress();
                            // Unlike connectDevice(String), a gatt that this one replaces for the
                            // same MAC is not closed here.
                            peripheralHashMap.put(mac, peripheral);
                            for (int i = 0; i < mList.size(); i++) {
                                BleCallbackInterface bleCallbackInterface = mList.get(i);
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.connectedSuccessCallBack(peripheral);
                                }
                            }
                        }
                    });
                }

                @Override
                public void disConnect(final BluetoothGatt peripheral) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // a listener may unregister itself here (SjtyBleFunction clears the devices), so iterate over a copy
                            for (BleCallbackInterface bleCallbackInterface : new ArrayList<>(mList)) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.disConnectedCallBack(peripheral);
                                }
                            }
                            if (autoConnectedGatt.contains(peripheral)) {
                                peripheral.connect();
                            }
                        }
                    });

                }

                @Override
                public void notifyValue(final BluetoothGattCharacteristic characteristic, final BluetoothGatt peripheral, final byte[] bytes) {
                    LogUtils.debug("sjty", "bytes.length==" + bytes.length + "== value==" + StringHexUtils.Bytes2HexString(bytes));
                    String send = StringHexUtils.Bytes2HexString(bytes);
                    String recString = logMap.get(RECEIVESTRING);
                    if (recString == null) {
                        logMap.put(RECEIVESTRING, "接收的数据：" + send + "\n");
                    } else {
                        logMap.put(RECEIVESTRING, recString + send + "\n");
                    }
                    final String uuid = characteristic.getUuid().toString();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Same debounce as the other connect path; both use reqDataQueue and
                            // REQ_COMMAND_WHAT, so packets from connections made either way merge
                            // within one window.
                            if (splitData) {
                                Log.d("sjty", "bytes.length==" + bytes.length + "== value==" + StringHexUtils.Bytes2HexString(bytes));
                                if (mHandler.hasMessages(REQ_COMMAND_WHAT)) {
                                    mHandler.removeMessages(REQ_COMMAND_WHAT);
                                }
                                if (reqDataQueue != null) {
                                    reqDataQueue.offer(bytes);
                                }
                                Message message = new Message();
                                message.what = REQ_COMMAND_WHAT;
                                Bundle bundle = new Bundle();
                                bundle.putString("mac", peripheral.getDevice().getAddress());
                                bundle.putByteArray("data", bytes);
                                bundle.putString("uuid", uuid);
                                message.setData(bundle);
                                mHandler.sendMessageDelayed(message, 500);
                            } else {
                                for (BleCallbackInterface bleCallbackInterface : mList) {
                                    if (bleCallbackInterface != null) {
                                        bleCallbackInterface.notifyValueCallBack(uuid, peripheral, bytes);
                                    }
                                }
                            }

                        }
                    });

                }

                @Override
                public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    byte[] sendValue = characteristic.getValue();
                    String send = StringHexUtils.Bytes2HexString(sendValue);
                    String sendString = logMap.get(SENDSTRING);
                    if (sendString == null) {
                        logMap.put(SENDSTRING, "发送的数据：" + send + "\n");
                    } else {
                        logMap.put(SENDSTRING, sendString + send + "\n");
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.writeSuccessCallBack(gatt, characteristic);
                                }
                            }
                        }
                    });

                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.onDescriptorWrite(gatt, descriptor, status);
                                }
                            }
                        }
                    });

                }

                @Override
                public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.readCharacteristic(gatt, characteristic);
                                }
                            }
                        }
                    });
                }

                @Override
                public void writeSuccessCallBack(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.writeSuccessCallBack(gatt, characteristic, status);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackInterface bleCallbackInterface : mList) {
                                if (bleCallbackInterface != null) {
                                    bleCallbackInterface.onCharacteristicChanged(gatt, characteristic);
                                }
                            }
                        }
                    });
                }

            }));
        }
    }

    /**
     * Writes at once on the calling thread, with no pool lookup and no delay; the boolean from
     * writeCharacteristic is dropped. It shares the instance lock with the MAC-based writeData, so
     * the two never run at the same time.
     */
    public synchronized void writeData(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, byte[] data) {
        characteristic.setValue(data);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * new Handler() binds to the calling thread's looper, so the caller needs a thread with a
     * Looper; inside this class the caller is mHandler on the main thread. The write happens 100
     * ms later. All checks run inside the runnable, so their exceptions are raised during the
     * looper's dispatch, not in this method's caller, and the try/catch in send() does not see
     * them; a device that left the pool in the meantime is only logged. synchronized only covers
     * posting the runnable.
     */
    public synchronized void writeData(@NonNull final String mac, final String serviceUUID, final String writeUUID, final byte[] data) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("", "writeData---" + mac);
                // A null or empty MAC throws SjtyException inside the runnable, 100 ms after the
                // call.
                if (mac == null || mac.equals("")) {
                    throw new SjtyException("MAC地址为空" + " peripheralHashMap.size==" + peripheralHashMap.size());
                }
                BluetoothGatt gatt = peripheralHashMap.get(mac);
                // A MAC that is not in the pool is only logged, while
                // setCharacteristicNotification throws for the same case.
                if (gatt == null) {
                    LogUtils.debug(TAG, "连接池中没有找到Gatt" + " peripheralHashMap.size==" + peripheralHashMap.size());
                    return;
                }
                // UUID.fromString throws IllegalArgumentException for a malformed string; like the
                // SjtyException cases, it surfaces from the looper's dispatch.
                BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
                if (service == null) {
                    throw new SjtyException("没有发现服务");
                } else {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(writeUUID));
                    if (characteristic == null) {
                        throw new SjtyException("服务中没有发现写的特性");
                    } else {
                        characteristic.setValue(data);
                        // false here means the write was not started; it is only logged, and the
                        // next chunk from send still follows 500 ms after the previous send.
                        boolean result = gatt.writeCharacteristic(characteristic);
                        LogUtils.debug(TAG, "sjty writeData---" + result + "----" + StringHexUtils.Bytes2HexString(data));
                    }
                }

            }
        }, 100);

    }

    /**
     * When enabling, writes ENABLE_NOTIFICATION_VALUE to every descriptor of the characteristic
     * that has a UUID; setCharacteristicNotificationIndicate is the form for indications. There
     * is one writeDescriptor call per descriptor, and the results are not checked.
     */
    public void setCharacteristicNotification(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic
            characteristic, boolean enabled) {
        // The local enable flag is set first, then the descriptors are written.
        gatt.setCharacteristicNotification(characteristic, enabled);
        List<BluetoothGattDescriptor> lists = characteristic.getDescriptors();
        for (BluetoothGattDescriptor descriptor : lists) {
            UUID uuid = descriptor.getUuid();
            if (uuid != null) {
                if (enabled) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                gatt.writeDescriptor(descriptor);
            }
        }

    }

    private final String ENABLE_NOTIFICATION_VALUE = "00002901-0000-1000-8000-00805F9B34FB";
    private final String ENABLE_INDICATION_VALUE = "00002902-0000-1000-8000-00805F9B34FB";

    /**
     * notifi的读
     */
    public void setCharacteristicNotification(String mac, String serviceUUID, @NonNull String notifyUUID, boolean enabled)

    {
        // Unlike writeData(String, ...), a missing gatt throws SjtyException right away, in the
        // caller's thread.
        BluetoothGatt gatt = peripheralHashMap.get(mac);
        if (gatt == null) {
            throw new SjtyException("连接池中没有找到Gatt" + "==peripheralHashMap.size==" + peripheralHashMap.size());
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        if (service == null) {
            throw new SjtyException("没有发现服务");
        } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(notifyUUID));
            gatt.setCharacteristicNotification(characteristic, enabled);
            // The properties are only logged; they do not affect which value is written.
            int properties = characteristic.getProperties();
            Log.d(TAG, "permisiion=" + properties);
            List<BluetoothGattDescriptor> lists = characteristic.getDescriptors();
            for (BluetoothGattDescriptor descriptor : lists) {
                UUID uuid = descriptor.getUuid();
                if (uuid != null) {
                    if (enabled) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    // The result of each descriptor write is only logged; the actual outcome
                    // arrives later through onDescriptorWrite.
                    boolean success = gatt.writeDescriptor(descriptor);
                    Log.d(TAG, "success==" + success);
                }
            }
        }
    }

    /**
     * The same lookups as setCharacteristicNotification; enabling writes ENABLE_INDICATION_VALUE,
     * and disabling writes the same DISABLE_NOTIFICATION_VALUE as the notification form.
     */
    public void setCharacteristicNotificationIndicate(String mac, String serviceUUID, @NonNull String
            notifyUUID, boolean enabled)

    {
        BluetoothGatt gatt = peripheralHashMap.get(mac);
        if (gatt == null) {
            throw new SjtyException("连接池中没有找到Gatt" + "==peripheralHashMap.size==" + peripheralHashMap.size());
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        if (service == null) {
            throw new SjtyException("没有发现服务");
        } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(notifyUUID));
            gatt.setCharacteristicNotification(characteristic, enabled);
            int properties = characteristic.getProperties();
            Log.d(TAG, "permisiion=" + properties);
            List<BluetoothGattDescriptor> lists = characteristic.getDescriptors();
            for (BluetoothGattDescriptor descriptor : lists) {
                UUID uuid = descriptor.getUuid();
                if (uuid != null) {
                    if (enabled) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    boolean success = gatt.writeDescriptor(descriptor);
                    Log.d(TAG, "success==" + success);
                }
            }
        }

    }

    /**
     * Returns null when the MAC is not pooled or the gatt has no service with that UUID; a
     * malformed UUID string throws IllegalArgumentException.
     */
    public BluetoothGattService getBluetoothGattServer(String mac, String uuid) {
        BluetoothGatt gatt = peripheralHashMap.get(mac);
        if (gatt != null)
            return gatt.getService(UUID.fromString(uuid));
        return null;
    }

    /**
     * Unlike the MAC form, a null gatt throws NullPointerException instead of returning null.
     */
    public BluetoothGattService getBluetoothGattServer(BluetoothGatt gatt, String uuid) {
        return gatt.getService(UUID.fromString(uuid));
    }

    public BluetoothGattCharacteristic getBluetoothGattCharacteristic(BluetoothGattService service, String uuid) {
        return service.getCharacteristic(UUID.fromString(uuid));
    }

    /**
     * If mac is not in the pool, gatt is null, refreshDeviceCache returns false, and
     * gatt.disconnect() throws a NullPointerException. That exception is caught and printed, so
     * the pool and autoConnectedGatt stay unchanged.
     */
    public void close(String mac) {
        BluetoothGatt gatt = peripheralHashMap.get(mac);
        try {
            refreshDeviceCache(gatt);
            gatt.disconnect();
            gatt.close();
            peripheralHashMap.remove(mac);
            // Clears the list for all devices, not just this one, so after any close(mac) none of
            // the remaining gatts is reconnected by a later disConnect.
            autoConnectedGatt.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only the link is closed; the pool entry and any autoConnectedGatt entry for this gatt
     * remain, so lookups by its MAC still return the closed object.
     */
    public void close(BluetoothGatt gatt) {
        refreshDeviceCache(gatt);
        gatt.disconnect();
        gatt.close();
    }

    public void closeAll() {
        // With an empty pool nothing is closed, and autoConnectedGatt keeps its entries.
        Set<String> set = peripheralHashMap.keySet();
        // close(mac) removes entries from the map, so iterate over a copy
        for (String mac : new ArrayList<>(set)) {
            close(mac);
        }
    }

    /**
     * Calls a no-argument method named refresh on the gatt's class by reflection and returns its
     * Boolean result. A null gatt, a missing method, a failing call or a null result all end as
     * false.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        boolean result = false;
        if (null != gatt) {
            try {
                // getMethod finds only public methods and throws NoSuchMethodException when there
                // is none; that exception is caught below.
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

    public BluetoothGatt getBluetoothGatt(String mac) {
        return peripheralHashMap.get(mac);
    }

    /**
     * Chunks of the command being sent; WRITECMD replaces it and send takes one chunk at a time
     * from its head.
     */
    private Queue<byte[]> dataqueue = new LinkedList<>();

    /**
     * Timing for a 45-byte command cut into 3 chunks: the send at 0 ms queues chunk 1, which
     * writeData writes at about 100 ms. The next send runs at 500 ms and chunk 2 is written at
     * about 600 ms, then chunk 3 at about 1100 ms.
     */
    private void send(String mac, String serviceUUID, String characteristicUUID) {
        if (dataqueue == null || dataqueue.isEmpty())
            return;
        if (dataqueue.peek() != null) {
            byte[] bytes = dataqueue.poll();
            try {
                writeData(mac, serviceUUID, characteristicUUID, bytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The next send is scheduled only while chunks remain, so the chain stops by itself after
        // the last chunk.
        if (dataqueue.peek() != null) {
            sendMessage(mac, serviceUUID, characteristicUUID, 500);
        }
    }

    private static final int SEND_COMMAND_WHAT = 1;
    private static final int REQ_COMMAND_WHAT = 2;
    private static final int WRITECMD = 3;
    /**
     * Each entry is one whole command waiting for its WRITECMD message; splitting happens only
     * when that message runs.
     */
    public Queue<byte[]> cmdDataQueue = new LinkedList<>();

    /**
     * The message carries only the addressing, and the bytes go through cmdDataQueue; WRITECMD
     * polls the oldest command, so data and addressing pair up in the order of the calls.
     */
    public void setData(byte[] data, String mac, String serviceUUID, String characteristicUUID) {
        cmdDataQueue.add(data);
        Message message = new Message();
        message.what = WRITECMD;
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("serviceUUID", serviceUUID);
        bundle.putString("characteristicUUID", characteristicUUID);
        message.setData(bundle);
        mHandler.sendMessageDelayed(message, 0);
    }

    /**
     * Builds a SEND_COMMAND_WHAT message whose bundle keys are the ones handleMessage reads;
     * delayed is in milliseconds, 0 from postMessage and 500 from send.
     */
    private void sendMessage(String mac, String serviceUUID, String characteristicUUID, long delayed) {
        Message message = new Message();
        message.what = SEND_COMMAND_WHAT;
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("serviceUUID", serviceUUID);
        bundle.putString("characteristicUUID", characteristicUUID);
        message.setData(bundle);
        mHandler.sendMessageDelayed(message, delayed);
    }

    public static final String RECEIVESTRING = "receiveString";
    public static final String SENDSTRING = "sendString";
    /**
     * Written by the notifyValue and two-argument writeSuccessCallBack handlers before they post,
     * and read only through getLogMap.
     */
    private HashMap<String, String> logMap = new HashMap<>();

    /**
     * Two passes over the queue: the first sums the lengths and the second copies each packet at
     * the running offset. Packets of 20, 20 and 7 bytes give a 47-byte array filled at offsets 0,
     * 20 and 40. An empty queue returns null, which the REQ handler passes to listeners as is, and
     * the queue is emptied in both cases.
     */
    private byte[] remakeByte() {
        int dataLength = 0;
        byte[] buffer = null;
        if (!reqDataQueue.isEmpty()) {
            Iterator<byte[]> iterator = reqDataQueue.iterator();
            while (iterator.hasNext()) {
                byte[] data = iterator.next();

                dataLength = dataLength + data.length;
            }
            Log.d("sjty", "dataLength==" + dataLength);
            int dataIndex = 0;
            buffer = new byte[dataLength];
            iterator = reqDataQueue.iterator();
            while (iterator.hasNext()) {
                byte[] data = iterator.next();
                Log.d("sjty", "dataIndex==" + dataIndex);
                Log.d("sjty", "b.length==" + data.length);
                System.arraycopy(data, 0, buffer, dataIndex, data.length);
                dataIndex = dataIndex + data.length;
            }
        }
        reqDataQueue.clear();
        return buffer;
    }

    /**
     * One queue for all connections, filled by the notifyValue handlers and emptied by remakeByte
     * or by the REQ handler's missing-gatt case.
     */
    private Queue<byte[]> reqDataQueue = new LinkedList<>();

    /**
     * 拆包
     */
    private Queue<byte[]> splitPacketFor20Byte(byte[] data) {
        int tag = 0;
        Queue<byte[]> dataInfoQueue = new LinkedList<>();
        if (data != null) {
            do {
                // surplusData holds the rest of data from tag onward; it is used for its length,
                // and for the copy when 20 bytes or fewer remain.
                byte[] surplusData = new byte[data.length - tag];
                System.arraycopy(data, tag, surplusData, 0, data.length - tag);
                byte[] sendArray;
                if (surplusData.length <= 20) {
                    sendArray = new byte[surplusData.length];
                    System.arraycopy(surplusData, 0, sendArray, 0, surplusData.length);
                    tag += surplusData.length;
                } else {
                    sendArray = new byte[20];
                    System.arraycopy(data, tag, sendArray, 0, 20);
                    tag += 20;
                }
                dataInfoQueue.offer(sendArray);
            }
            while (tag < data.length);
        }
        return dataInfoQueue;
    }

    public void addAutoConnectedGatt(BluetoothGatt gatt) {
        // The contains check keeps each gatt in the list at most once, so one
        // removeAutoConnectedGatt call is enough to take it out.
        if (!autoConnectedGatt.contains(gatt)) {
            autoConnectedGatt.add(gatt);
        }
    }

    public void removeAutoConnectedGatt(BluetoothGatt gatt) {
        if (autoConnectedGatt.contains(gatt)) {
            autoConnectedGatt.remove(gatt);
        }
    }

    /**
     * The legacy-scan callback; both the list and the single-device results are posted to the main
     * thread and passed to every listener.
     */
    private ScanCallback_4_3 scanCallback_4_3 = new ScanCallback_4_3(new FindDeviceCallback() {
        @Override
        public void findDevices(final List<BluetoothDevice> deviceList) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleCallbackInterface bleCallbackInterface : mList) {
                        if (bleCallbackInterface != null) {
                            bleCallbackInterface.scanDeviceCallBack(deviceList);
                        }
                    }
                }
            });
        }

        @Override
        public void findDevice(final BluetoothDevice device) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleCallbackInterface bleCallbackInterface : mList) {
                        if (bleCallbackInterface != null) {
                            bleCallbackInterface.scanDeviceCallBack(device);
                        }
                    }
                }
            });
        }
    });
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback_5_0 scanCallback_5_0 = new ScanCallback_5_0(new FindDeviceCallback() {
        @Override
        public void findDevices(final List<BluetoothDevice> deviceList) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleCallbackInterface bleCallbackInterface : mList) {
                        if (bleCallbackInterface != null) {
                            bleCallbackInterface.scanDeviceCallBack(deviceList);
                        }
                    }
                }
            });
        }

        @Override
        public void findDevice(final BluetoothDevice device) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleCallbackInterface bleCallbackInterface : mList) {
                        if (bleCallbackInterface != null) {
                            bleCallbackInterface.scanDeviceCallBack(device);
                        }
                    }
                }
            });
        }
    });
}
