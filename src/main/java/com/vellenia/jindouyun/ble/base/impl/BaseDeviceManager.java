/*
 * Receives the notification data for one MAC and dispatches it. Packets from other devices are
 * ignored. Each packet from this device is turned into a hex string and passed to the real-time
 * listener. If its leading characters match the analytic interface's frame header and it came on
 * that interface's notify UUID, the packet is parsed and the result is handed to the return
 * interface. A receive-complete event follows through the handler. Every packet from this device
 * then reaches the subclass hook. A Timer started by startRealTime calls realTimeSynchronization
 * periodically until stopRealTime.
 */
package com.vellenia.jindouyun.ble.base.impl;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.base.interfaces.AnalyticDataInterface;
import com.vellenia.jindouyun.ble.base.interfaces.DeviceMangerInterface;
import com.vellenia.jindouyun.utils.StringHexUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备管理类 基类
 */

public  abstract class BaseDeviceManager implements DeviceMangerInterface {
    protected Context mContext;
    protected BleManager mBleManager;
    /**
     * 数据接收完成
     */
    private static final int WHAT_RECEIVE_COMPLETE = 16;
    /**
     * With a delay of zero the completion still goes through the message queue, so receiveComplete
     * runs after returnValue, on the handler's thread.
     */
    private static final int DELAY_TIME = 0;
    protected String mMac;
    private AnalyticDataInterface mAnalyticDataInterface;
    private AnalyticDataInterface.ReturnDataInterface mReturnDataInterface;
    private Timer timer;
    private AnalyticDataInterface.RealTimeDataInterface mRealTimeDataInterface;
    /**
     * Created without a Looper, so it binds to the thread that constructs the manager, and
     * receiveComplete runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int command = msg.what;
            switch (command) {
                case WHAT_RECEIVE_COMPLETE:
                    if (mReturnDataInterface != null) {
                        mReturnDataInterface.receiveComplete();
                    }
                    break;
            }
        }
    };


    public BaseDeviceManager(Context context, String mac) {
        mContext = context;
        mBleManager = BleManager.getInstance(context);
        this.mMac = mac;
    }

    @Override
    public <T> void setAnalyticDataInterface(AnalyticDataInterface<T> analyticDataInterface) {
        this.mAnalyticDataInterface = analyticDataInterface;
    }

    @Override
    public <T> void setReturnDataInterface(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        this.mReturnDataInterface = returnDataInterface;
    }

    @Override
    public <T> void analysisData(final String uuid, BluetoothGatt gatt, byte[] data) {
        String mac = gatt.getDevice().getAddress();
        // Packets from another MAC skip everything below, including the subclass hook.
        if (mMac.equals(mac)) {
            String hexData = StringHexUtils.Bytes2HexString(data);
            if (mRealTimeDataInterface != null) {
                mRealTimeDataInterface.returnValue(hexData);
            }

            if (mAnalyticDataInterface != null) {
                int topLength = mAnalyticDataInterface.getTopString().length();
                // 数据比帧头短时不截取，直接判定为不匹配
                String top = hexData.length() >= topLength ? hexData.substring(0, topLength) : hexData;
                String notifiuuid = mAnalyticDataInterface.notifiUuId();
                // The UUID comparison ignores case; the header comparison does not.
                if (top.equals(mAnalyticDataInterface.getTopString()) && uuid.equalsIgnoreCase(notifiuuid)) {
                    Object obj = mAnalyticDataInterface.analyticData(hexData);
                    if (mReturnDataInterface != null) {
                        // A pending completion not yet delivered is dropped, so frames handled
                        // before the queue runs yield one receiveComplete after the last.
                        mHandler.removeMessages(WHAT_RECEIVE_COMPLETE);
                        mReturnDataInterface.returnValue(obj);
                        mHandler.sendEmptyMessageDelayed(WHAT_RECEIVE_COMPLETE, DELAY_TIME);
                    }
                }
            }
            // Runs for every packet from this device, whether or not the frame header matched.
            analysisData(uuid, data);

        }
    }

    public abstract void analysisData(String uuid, byte[] data);

    @Override
    public void startRealTime(long loopTime, final AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface) {
        mRealTimeDataInterface = realTimeDataInterface;
        // If a timer already runs, only the listener is replaced and the new loopTime is ignored.
        // Timer.schedule rejects a loopTime of zero or less with IllegalArgumentException.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the main thread. The first call
                    // is immediate.
                    realTimeSynchronization();
                }
            }, 0, loopTime);
        }
    }

    @Override
    public void stopRealTime() {
        if (timer != null) {
            // The listener is cleared along with the timer, so real-time values stop being
            // forwarded once polling stops.
            timer.cancel();
            mRealTimeDataInterface = null;
            timer = null;
        }
    }

    @Override
    public boolean isTimerRunning() {
        return timer != null;
    }


    /**
     * 定时实时同步数据
     */
    public abstract void realTimeSynchronization();
}
