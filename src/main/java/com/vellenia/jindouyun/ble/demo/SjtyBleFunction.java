/*
 * Drives one BLE device through a fixed service with write and notify characteristics. A callback
 * registered with BleManager handles notifications, connects and disconnects. Notifications
 * starting with B1B2 go to the UI as a password reply and trigger a send of the stored level and
 * speed limit. Other notifications fill a shared ReceiveData that is passed to the UI. Outgoing
 * commands pass through a handler that keeps only the newest one within 200 ms. A one-second timer
 * adds to a global elapsed time while the last speed was below 5000.
 */
package com.vellenia.jindouyun.ble.demo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.bean.ReceiveData;
import com.vellenia.jindouyun.bean.SendData;
import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.DeviceConnectedBus;
import com.vellenia.jindouyun.ble.base.impl.BaseDevice;
import com.vellenia.jindouyun.ble.base.interfaces.DeviceMangerInterface;
import com.vellenia.jindouyun.ble.exception.SjtyException;
import com.vellenia.jindouyun.ble.server.BleCallbackHelper;
import com.vellenia.jindouyun.utils.LogUtils;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.utils.StringHexUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SjtyBleFunction extends BaseDevice {
	static private final String TAG = SjtyBleFunction.class.getSimpleName();
	private static SjtyBleFunction sjtyBleFunction;
	private Context context;
	private MyDeviceManager myDeviceManager;
	/**
	 * Reused for every notification: frames update its fields in place and the same object goes to
	 * onUpdateUI, so fields not in a frame keep their earlier values.
	 */
	private ReceiveData receiveData;
	/**
	 * Outgoing settings: getDriverModel and the password-reply step change its fields, then
	 * sendData(Context) serializes it.
	 */
	private SendData sendData;

	public SendData getSendData() {
		return sendData;
	}

	/**
	 * bleCallbackHelper is already built when it is registered here, because field initializers
	 * run right after the super constructor. The seconds timer first fires after one second and
	 * then every second.
	 */
	public SjtyBleFunction(Context context, BluetoothGatt bluetoothGatt) {
		super(context, bluetoothGatt);
		this.context = context;
		receiveData = new ReceiveData();
		sendData = new SendData("03", "14", "01");
		BleManager bleManager = BleManager.getInstance(context);
		bleManager.registerCallback(bleCallbackHelper);
		if (myTimer == null) {
			myTimer = new Timer();
			myTimer.schedule(new MyTask(), 1000, 1000);
		}
	}

	public void setUpdateUiInterface(UpdateUiInterface updateUiInterface) {
		this.updateUiInterface = updateUiInterface;
	}

	/**
	 * Listener toward the UI; each call site here checks it for null, so with none set those
	 * events are dropped.
	 */
	public interface UpdateUiInterface {
		void onUpdateUI(ReceiveData receiveData);

		void scanBack(BluetoothDevice device);

		void connect(BluetoothGatt gatt);

		void disconnect();

		void passwordBack(String password);
	}

	private UpdateUiInterface updateUiInterface;
	/**
	 * Set from each speed reading: true below 5000 and false otherwise. It is also cleared on
	 * disconnect, and MyTask counts time only while it is true.
	 */
	private boolean isTimer = false;
	private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

		@Override
		public void scanDeviceCallBack(BluetoothDevice device) {
			super.scanDeviceCallBack(device);
		}

		@Override
		public void notifyValueCallBack(String notifiCharacteristicUUID, BluetoothGatt gatt, byte[] order) {
			super.notifyValueCallBack(notifiCharacteristicUUID, gatt, order);
			// Only notifications from the notify characteristic are handled, and analysisData sees
			// the raw bytes before anything else.
			if (notifiCharacteristicUUID.equalsIgnoreCase(getNotifyUUID())) {
				analysisData(notifiCharacteristicUUID, gatt, order);
				LogUtils.debug("", "notifyValueCallBack ----" + StringHexUtils.Bytes2HexString(order));
				String result = StringHexUtils.Bytes2HexString(order);
				if (result.startsWith("B1B2")) {
					if (updateUiInterface != null) {
						updateUiInterface.passwordBack(result);
					}
					//密码返回后发送当前的档位与限速设置
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							int currLevel = SharedPreferencesHelper.getInstance(context).getCurrLevel();
							SendData sendData = getSendData();
							if (currLevel == 1) {
								sendData.powerSet = "05";
							} else if (currLevel == 2) {
								sendData.powerSet = "0A";
							} else {
								sendData.powerSet = "0F";
							}
							String xiansu = SharedPreferencesHelper.getInstance(context).getXiansu();
							int xiansuInt = Integer.parseInt(xiansu);
							sendData.xianSuZhi = StringHexUtils.ten2SixteenOfTwoByte(xiansuInt);
							sendData(context);
						}
					}, 300);
				} else {
					analysisToReceiveData(order);
					if (updateUiInterface != null) {
						updateUiInterface.onUpdateUI(receiveData);
						if (receiveData.getSpeed() < 5000) {
							isTimer = true;
						} else {
							isTimer = false;
						}
					}
				}
			}
		}

		@Override
		public void connectedSuccessCallBack(BluetoothGatt gatt) {
			super.connectedSuccessCallBack(gatt);

			// Marks BLE as up and saves the MAC. If a password is stored, it sends a login
			// command.
			SjtyApplication.bleStatus = true;
			SharedPreferencesHelper.getInstance(context).setMac(gatt.getDevice().getAddress());
			String password = SharedPreferencesHelper.getInstance(context).getPassword();
			if (password != null && !password.equalsIgnoreCase("")) {
				// Each of the first four password characters is prefixed with 0: for example, 1234
				// gives 01020304, so the command is A1A2F101020304FEFF.
				String cmd = "A1A2F1";
				String paraString = "0" + password.substring(0, 1) + "0" + password.substring(1, 2) + "0" + password
						.substring(2, 3) + "0" + password.substring(3, 4);
				cmd += paraString;
				cmd += "FEFF";
				sendData(cmd);
			}
		}

		@Override public void disConnectedCallBack(BluetoothGatt gatt) {
			super.disConnectedCallBack(gatt);
			// Stops time counting and the seconds timer, tells the UI and clears the
			// connected-device bus. After 500 ms it asks BleManager to reconnect to the same MAC.
			SjtyApplication.bleStatus = false;
			isTimer = false;
			if (myTimer != null) {
				myTimer.cancel();
				myTimer = null;
			}
			if (updateUiInterface != null) {
				updateUiInterface.disconnect();
			}
			DeviceConnectedBus.getInstance(context).removeAllDevice();
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					String mac = gatt.getDevice().getAddress();
					BleManager.getInstance(context).connectDevice(mac);
				}
			}, 500);
		}
	};

	@Override
	public DeviceMangerInterface createDeviceMangerInterface(Context context, String mac) {

		myDeviceManager = new MyDeviceManager(context, mac);
		return myDeviceManager;
	}

	//统一发送接口
	public void sendData(Context context) {
		// Refreshes the controller-bit byte from preferences just before serializing, so the
		// command carries the current switches.
		getDriverModel();
		String cmd = sendData.objectToBytes(context);
		LogUtils.debug(TAG, "sendData cmd===" + cmd);
		// Removing any pending message 1 first makes sends debounce: two calls 100 ms apart leave
		// only the second, which is sent 200 ms after it.
		handler.removeMessages(1);
		Message message = new Message();
		message.what = 1;
		message.obj = cmd;
		if (handler != null) {
			handler.sendMessageDelayed(message, 200);
		}
	}

	//sjty通用发送接口
	public void sendData(String command) {
		// Raw hex command path, used for the login command. It shares message 1 with
		// sendData(Context), so either overload called within 200 ms replaces the other's queued
		// command.
		try {
			handler.removeMessages(1);
			Message message = new Message();
			message.what = 1;
			message.obj = command;
			handler.sendMessageDelayed(message, 200);

		} catch (SjtyException e) {
			LogUtils.debug(TAG, "sijutongyong command===" + command);
		}
	}

	/**
	 * Parses controllerSet from hex, then sets or clears bits 0 to 7 from eight stored switches
	 * and keeps only the low byte. The starting value only matters above bit 7, which the mask
	 * drops, so the result depends on the switches alone. For example, only the bit 0 and bit 5
	 * switches on gives 0x21.
	 */
	private void getDriverModel() {
		int controllerSet = StringHexUtils.sixteenStr2Ten(sendData.controllerSet);
		if (SharedPreferencesHelper.getInstance(mContext).getControllerQieHuanXunHangZhuangtai2()) {
			controllerSet |= 1 << 0;
		} else {
			controllerSet &= ~(1 << 0);
		}

		if (SharedPreferencesHelper.getInstance(mContext).getControllerQieHuanXunHangZhuangtai()) {
			controllerSet |= 1 << 1;
		} else {
			controllerSet &= ~(1 << 1);
		}

		if (SharedPreferencesHelper.getInstance(mContext).getControllerXiansu()) {
			controllerSet |= 1 << 2;
		} else {
			controllerSet &= ~(1 << 2);
		}

		if (SharedPreferencesHelper.getInstance(mContext).getControllerQieHuanXunHang()) {
			controllerSet |= 1 << 3;
		} else {
			controllerSet &= ~(1 << 3);
		}

		if (SharedPreferencesHelper.getInstance(mContext).getControllerError()) {
			controllerSet |= 1 << 4;
		} else {
			controllerSet &= ~(1 << 4);
		}

		if (SharedPreferencesHelper.getInstance(mContext).getControllerLigth()) {
			controllerSet |= 1 << 5;
		} else {
			controllerSet &= ~(1 << 5);
		}

		if (SharedPreferencesHelper.getInstance(mContext).getControllerZero()) {
			controllerSet |= 1 << 6;
		} else {
			controllerSet &= ~(1 << 6);
		}

		if (SharedPreferencesHelper.getInstance(mContext).getControllerSwitch()) {
			controllerSet |= 1 << 7;
		} else {
			controllerSet &= ~(1 << 7);
		}
		int binary = (controllerSet & 0X0000FF);
		sendData.controllerSet = StringHexUtils.byte2HexString((byte) binary);
	}

	/**
	 * Accepts only 14-byte frames whose first byte is 02. With two hex characters per byte, the
	 * offsets take byte 3, byte 4, bytes 5-6, byte 7, bytes 8-9, byte 10 and bytes 11-12 as
	 * strings; other frames leave receiveData unchanged.
	 */
	private void analysisToReceiveData(byte[] data) {
		if (data.length == 14) {
			String response = StringHexUtils.Bytes2HexString(data);
			String head = response.substring(0, 2);
			if ("02".equals(head)) {
				receiveData.statusOne = response.substring(6, 8);
				receiveData.statusTow = response.substring(8, 10);
				receiveData.yunxinDianliu = response.substring(10, 14);
				receiveData.dianliubizhi = response.substring(14, 16);
				receiveData.suduFankui = response.substring(16, 20);
				receiveData.dianciRongLiang = response.substring(20, 22);
				receiveData.shengyuLicheng = response.substring(22, 26);
			}
		}
	}

	/**
	 * The service, write and notify identifiers; notifyValueCallBack filters incoming data on the
	 * notify one.
	 */
	@Override
	public String getServiceUUID() {
		return "0000f001-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String getWriteUUID() {
		return "0000f002-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String getNotifyUUID() {
		return "0000f003-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public void cleanObject() {
		// Detaches the callback from BleManager and stops the timer when this object is discarded.
		bleManager.unRegisterCallback(bleCallbackHelper);
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
	}

	public void scanDevice(String filterName, long stopMill) {
		BleManager bleManager = BleManager.getInstance(context);
		bleManager.scanDevice(filterName, stopMill);
	}

	public void scanDevice(String filterName) {
		BleManager bleManager = BleManager.getInstance(context);
		bleManager.scanDevice(filterName);
	}

	public void stopScan() {
		BleManager bleManager = BleManager.getInstance(context);
		bleManager.stopScan();
	}

	/**
	 * Created only in the constructor and set to null whenever it is cancelled, so the null checks
	 * skip a second cancel.
	 */
	private Timer myTimer;

	//定时器（秒）
	public class MyTask extends TimerTask {
		/**
		 * Runs on the Timer's background thread once a second and adds 1000 ms to startTime only
		 * while isTimer is true.
		 */
		@Override public void run() {
			if (isTimer) {
				SjtyApplication.startTime += 1000;
			}
		}
	}

	private long firstIndex = 0;
	/**
	 * The no-argument constructor ties this handler to the looper of the thread that builds this
	 * object. Message 1 carries a command string for sendCommand. Message 2 marks BLE as down,
	 * closes all connections and tells the UI.
	 */
	private Handler handler = new Handler() {
		@Override public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				String command = (String) msg.obj;
				try {
					sendCommand(command, null, null);
				} catch (Exception e) {
				}
				break;
			case 2: //断开全部连接
				SjtyApplication.bleStatus = false;
				BleManager bleManager = BleManager.getInstance(context);
				bleManager.closeAll();
				if (updateUiInterface != null) {
					updateUiInterface.disconnect();
				}
				break;
			}
		}
	};

}
