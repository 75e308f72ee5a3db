/*
 * Hosts the three bottom tabs (riding, my, more) and runs the Bluetooth connection and password
 * exchange that feeds them. onResume either reuses a device already registered in
 * DeviceConnectedBus under the saved MAC or starts a scan. bleCallbackHelper connects the first
 * scan result and wraps the GATT in an SjtyBleFunction. When onFinish runs, the saved password is
 * sent, or sendPassword asks the user for one. Replies from the device arrive in
 * notifyValueCallBack, which dismisses dialogs, stores the password and forwards to the fragments;
 * device events reach the fragments through the UpdateUiInterface methods at the end.
 */
package com.vellenia.jindouyun.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.adapter.FragmentTabAdapter;
import com.vellenia.jindouyun.bean.ReceiveData;
import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.DeviceConnectedBus;
import com.vellenia.jindouyun.ble.base.impl.BaseDevice;
import com.vellenia.jindouyun.ble.demo.SjtyBleFunction;
import com.vellenia.jindouyun.ble.server.BleCallbackHelper;
import com.vellenia.jindouyun.fragment.MoreFragment;
import com.vellenia.jindouyun.fragment.MyFragment;
import com.vellenia.jindouyun.fragment.RidingFragment;
import com.vellenia.jindouyun.utils.LogUtils;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.utils.StringHexUtils;
import com.vellenia.jindouyun.weidget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 主页面 包括底部导航栏
 *
 */
public class MainActivity extends FragmentActivity implements SjtyBleFunction.UpdateUiInterface, BaseDevice.SetNotificationFinish {


    /**
     * Order matters: the tab adapter's index 0, 1 and 2 correspond to riding, my and more as added
     * in onCreate.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Stays null until a connection succeeds or onResume finds a registered device, so
     * getCurrentDevice can return null.
     */
    private SjtyBleFunction sjtyBleFunction;
    private MoreFragment moreFragment;
    private MyFragment myFragment;
    private RidingFragment ridingFragment;
    /**
     * Read from preferences in each onResume and exposed through getCurrentMac.
     */
    private String currentConnectMac;
    private RadioGroup rgs;
    private LoadingDialog mDialog;
    /**
     * Built lazily by sendPassword and reused on later calls; the first matching reply in
     * notifyValueCallBack dismisses it.
     */
    private Dialog loadingDialog;
    /**
     * Holds the four digits last submitted in the dialog; they are written to preferences only
     * when the first reply in notifyValueCallBack arrives.
     */
    private String currPassword;
    PowerManager powerManager = null;
    /**
     * Created in onCreate; acquired in onResume and released in onPause, each only when the
     * screen-on setting is 1.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * An empty string means no device has been picked yet, so the scan callback connects only
     * while it is empty; disconnects and new scans reset it.
     */
    private String currMac = "";
    private RadioButton tab_riding;
    private RadioButton tab_my;
    private RadioButton tab_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SjtyApplication.getInstance().addActivity(this);
        mDialog = new LoadingDialog(this);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A FULL_WAKE_LOCK keeps the screen and keyboard lit at full brightness while held.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        tab_riding = (RadioButton) findViewById(R.id.tab_riding);
        tab_my = (RadioButton) findViewById(R.id.tab_my);
        tab_more = (RadioButton) findViewById(R.id.tab_more);
        ridingFragment = new RidingFragment();
        myFragment = new MyFragment();
        moreFragment = new MoreFragment();
        fragments.add(ridingFragment);
        fragments.add(myFragment);
        fragments.add(moreFragment);
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);
        // The listener receives the index of the checked tab; each branch below sets the selected
        // icon for that index and the normal icon for the other two.
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {

                if (index == 0) {
                    Drawable itemDrawable = getResources().getDrawable(R.drawable.riding_selected_icon);
                    // Bounds must be set because setCompoundDrawables draws at the drawable's own
                    // bounds, and a drawable with no bounds has zero size and would not appear.
                    itemDrawable.setBounds(0, 0, itemDrawable.getMinimumWidth(), itemDrawable.getMinimumHeight());
                    Drawable itemDrawable2 = getResources().getDrawable(R.drawable.my_normal_icon);
                    itemDrawable2.setBounds(0, 0, itemDrawable2.getMinimumWidth(), itemDrawable2.getMinimumHeight());
                    Drawable itemDrawable3 = getResources().getDrawable(R.drawable.more_normal_icon);
                    itemDrawable3.setBounds(0, 0, itemDrawable3.getMinimumWidth(), itemDrawable3.getMinimumHeight());

                    tab_riding.setCompoundDrawables(null, itemDrawable, null, null);
                    tab_my.setCompoundDrawables(null, itemDrawable2, null, null);
                    tab_more.setCompoundDrawables(null, itemDrawable3, null, null);

                    // Every branch gives all three buttons the same text colour, so only the icons
                    // show which tab is selected.
                    RadioButton rb_riding = (RadioButton) findViewById(R.id.tab_riding);
                    rb_riding.setTextColor(getResources().getColor(R.color.text_color));
                    RadioButton rb_my = (RadioButton) findViewById(R.id.tab_my);
                    rb_my.setTextColor(getResources().getColor(R.color.text_color));
                    RadioButton rb_more = (RadioButton) findViewById(R.id.tab_more);
                    rb_more.setTextColor(getResources().getColor(R.color.text_color));
                }

                // My tab selected: only the my icon uses its selected drawable.
                if (index == 1) {

                    Drawable itemDrawable = getResources().getDrawable(R.drawable.riding_normal_icon);
                    itemDrawable.setBounds(0, 0, itemDrawable.getMinimumWidth(), itemDrawable.getMinimumHeight());
                    Drawable itemDrawable2 = getResources().getDrawable(R.drawable.my_selected_icon);
                    itemDrawable2.setBounds(0, 0, itemDrawable2.getMinimumWidth(), itemDrawable2.getMinimumHeight());
                    Drawable itemDrawable3 = getResources().getDrawable(R.drawable.more_normal_icon);
                    itemDrawable3.setBounds(0, 0, itemDrawable3.getMinimumWidth(), itemDrawable3.getMinimumHeight());

                    tab_riding.setCompoundDrawables(null, itemDrawable, null, null);
                    tab_my.setCompoundDrawables(null, itemDrawable2, null, null);
                    tab_more.setCompoundDrawables(null, itemDrawable3, null, null);

                    RadioButton rb_riding = (RadioButton) findViewById(R.id.tab_riding);
                    rb_riding.setTextColor(getResources().getColor(R.color.text_color));
                    RadioButton rb_my = (RadioButton) findViewById(R.id.tab_my);
                    rb_my.setTextColor(getResources().getColor(R.color.text_color));
                    RadioButton rb_more = (RadioButton) findViewById(R.id.tab_more);
                    rb_more.setTextColor(getResources().getColor(R.color.text_color));

                }

                // More tab selected: only the more icon uses its selected drawable.
                if (index == 2) {

                    Drawable itemDrawable = getResources().getDrawable(R.drawable.riding_normal_icon);
                    itemDrawable.setBounds(0, 0, itemDrawable.getMinimumWidth(), itemDrawable.getMinimumHeight());
                    Drawable itemDrawable2 = getResources().getDrawable(R.drawable.my_normal_icon);
                    itemDrawable2.setBounds(0, 0, itemDrawable2.getMinimumWidth(), itemDrawable2.getMinimumHeight());
                    Drawable itemDrawable3 = getResources().getDrawable(R.drawable.more_selected_icon);
                    itemDrawable3.setBounds(0, 0, itemDrawable3.getMinimumWidth(), itemDrawable3.getMinimumHeight());

                    tab_riding.setCompoundDrawables(null, itemDrawable, null, null);
                    tab_my.setCompoundDrawables(null, itemDrawable2, null, null);
                    tab_more.setCompoundDrawables(null, itemDrawable3, null, null);

                    RadioButton rb_riding = (RadioButton) findViewById(R.id.tab_riding);
                    rb_riding.setTextColor(getResources().getColor(R.color.text_color));
                    RadioButton rb_my = (RadioButton) findViewById(R.id.tab_my);
                    rb_my.setTextColor(getResources().getColor(R.color.text_color));
                    RadioButton rb_more = (RadioButton) findViewById(R.id.tab_more);
                    rb_more.setTextColor(getResources().getColor(R.color.text_color));
                }
            }
        });

    }


    /**
     * Registered with BleManager in onResume before a scan starts; its overrides drive the
     * connection and the password handshake.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {


        @Override
        public void scanDeviceCallBack(BluetoothDevice bean) {
            super.scanDeviceCallBack(bean);
            BleManager bleManager = BleManager.getInstance(MainActivity.this);
            LogUtils.debug("", "dlr scanDeviceCallBack---" + bean.getAddress() + "----" + bean.getName());
            // Only the first device reported while currMac is empty is taken; the scan is stopped
            // before connecting so later results do not start a second connection.
            if (null != bleManager && currMac.equalsIgnoreCase("")) {
                currMac = bean.getAddress();
                bleManager.stopScan();
                bleManager.connectDevice(bean);
                LogUtils.debug("", "sijutongyong connect device");

            }

        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);
            // Clearing currMac lets the next scan connect again.
            ridingFragment.disconnect();
            currMac = "";
            LogUtils.debug("", "sijutongyong disconnect device");
        }


        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            super.connectedSuccessCallBack(gatt);
            // Registers the wrapped GATT with DeviceConnectedBus and saves its MAC, so a later
            // onResume can find it by that MAC instead of scanning again. It also makes this
            // activity the listener whose onFinish sends the password.
            sjtyBleFunction = new SjtyBleFunction(MainActivity.this, gatt);
            MainActivity.this.connect(gatt);
            DeviceConnectedBus.getInstance(MainActivity.this).addDevice(sjtyBleFunction);
            String mac = gatt.getDevice().getAddress();
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(MainActivity.this);
            sharedPreferencesHelper.setMac(mac);
            sjtyBleFunction.setNotificationFinish(MainActivity.this);
            sjtyBleFunction.setUpdateUiInterface(MainActivity.this);
            // Read by onResume to decide on scanning, and by PswActivity before it sends a change
            // command.
            SjtyApplication.bleStatus = true;
            LogUtils.debug("", "sijutongyong connectsuccess device");
        }


        @Override
        public void notifyValueCallBack(String notifiCharacteristicUUID, BluetoothGatt gatt, byte[] order) {
            super.notifyValueCallBack(notifiCharacteristicUUID, gatt, order);
            // The raw notification is turned into a hex string and compared case-insensitively
            // against three fixed replies; other values are ignored.
            String value = StringHexUtils.Bytes2HexString(order);
            // On this reply, both dialogs close, the password typed in the dialog is persisted,
            // and the riding fragment's default level is set one second later.
            if (value != null && value.equalsIgnoreCase("B1B2F101000000FEFF")) {
                LogUtils.debug("", "sijutongyong notifyValueCallBack device");
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (currPassword != null && !currPassword.equalsIgnoreCase("")) {
                    SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(MainActivity.this);
                    sharedPreferencesHelper.setPassword(currPassword);

                }
                // Cancels the message 1 queued six seconds ahead when the password command was
                // sent.
                handler.removeMessages(1);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ridingFragment.setDefaultLevel();
                    }
                }, 1 * 1000);
            } else if (value != null && value.equalsIgnoreCase("B1B2F201000000FEFF")) {
                handler.removeMessages(1);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ridingFragment.setDefaultLevel();
                    }
                }, 1 * 1000);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            } else if (value != null && value.equalsIgnoreCase("B1B2F100000000FEFF")) {
                handler.removeMessages(1);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Toast.makeText(MainActivity.this, getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                sendPassword();
                handler.removeMessages(1);
            }

        }

    };


    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null) {
            // If a device is already registered under the saved MAC, only the UI callback is
            // rebound. Otherwise a scan starts when a password is saved or no connection is marked
            // active.
            currentConnectMac = SharedPreferencesHelper.getInstance(getApplicationContext()).getMac();
            sjtyBleFunction = (SjtyBleFunction) DeviceConnectedBus.getInstance(this).getDevice(currentConnectMac);
            if (null != sjtyBleFunction) {
                sjtyBleFunction.setUpdateUiInterface(this);
            } else if (!SharedPreferencesHelper.getInstance(MainActivity.this).getPassword().equals("") || !SjtyApplication.bleStatus) {
                BleManager bleManager = BleManager.getInstance(MainActivity.this);
                bleManager.registerCallback(bleCallbackHelper);
                // The scan is limited to devices offering this one service UUID.
                bleManager.scanDevice(new UUID[]{UUID.fromString("0000f001-0000-1000-8000-00805f9b34fb")});
                // Reset so the scan callback accepts the first result.
                currMac = "";
                LogUtils.debug("", "sijutongyong scan device");
            }
        }

        // A setting of 1 keeps the screen on while this activity is in front; onPause checks the
        // same setting before releasing.
        int screenStatus = SharedPreferencesHelper.getInstance(getApplicationContext()).getScreenOn();
        if (screenStatus == 1) {
            wakeLock.acquire();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        int screenStatus = SharedPreferencesHelper.getInstance(getApplicationContext()).getScreenOn();
        if (screenStatus == 1) {
            wakeLock.release();
        }
    }

    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {// 监听是否为按下返回键
            // Example: a press at t=10000 with exitTime 0 shows the hint and sets exitTime to
            // 10000; a second press at t=11500 is 1500 ms later and exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {  //如果两次按下时间间隔大于2秒，不会退出
                Toast.makeText(getApplicationContext(), getString(R.string.pass_again), Toast.LENGTH_LONG).show();   //提示用户再次按下
                exitTime = System.currentTimeMillis();
            } else {                 //如果按下的时间间隔小于2秒，退出应用程序
                // Exit path: finish the activities tracked by the application, drop registered
                // devices, close all BLE connections, then end the process.
                SjtyApplication.getInstance().exit();
                DeviceConnectedBus.getInstance(MainActivity.this).removeAllDevice();
                BleManager bleManager = BleManager.getInstance(getApplicationContext());
                bleManager.closeAll();
                System.exit(0);
            }
        } else {
            // Other keys, and the back key's release, go through default dispatch.
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Null until a device is connected or found in onResume.
     */
    public SjtyBleFunction getCurrentDevice() {
        return sjtyBleFunction;
    }

    public String getCurrentMac() {
        return currentConnectMac;
    }


    @Override
    public void onUpdateUI(ReceiveData receiveData) {
        // Only the riding fragment receives incoming data.
        ridingFragment.updateUI(receiveData);
    }


    @Override
    public void disconnect() {
        ridingFragment.disconnect();
        myFragment.disconnect();
    }

    @Override
    public void connect(BluetoothGatt gatt) {
        ridingFragment.connect(gatt);
        myFragment.connect(gatt);
    }


    @Override
    public void passwordBack(String data) {
        // Forwarded to the riding fragment only.
        ridingFragment.passwordBack(data);
    }

    /**
     * Built by onFinish from the saved password.
     */
    private String command = "";

    @Override
    public void scanBack(BluetoothDevice bean) {
        ridingFragment.scanBack(bean);
    }

    @Override
    public void onFinish() {

        // Runs only once a device wrapper exists.
        if (sjtyBleFunction != null) {
            LogUtils.debug("", "sijutongyong---");
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(MainActivity.this);
            String password = sharedPreferencesHelper.getPassword();
            if (password != null && !password.equalsIgnoreCase("")) {
                command = "A1A2F1";
                // Each digit gets a leading "0", so saved "1234" gives "A1A2F1" + "01020304" +
                // "FEFF" = "A1A2F101020304FEFF". It expects at least four characters, which
                // sendPassword ensures for what it stores.
                String passwordStr = "0" + password.substring(0, 1) + "0" + password.substring(1, 2) + "0" + password.substring(2, 3) + "0" + password.substring(3, 4);
                command = command + passwordStr;
                command = command + "FEFF";
                sjtyBleFunction.sendData(command);
                // Queues message 1 six seconds ahead; any of the three replies removes it.
                handler.sendEmptyMessageDelayed(1, 6000);
            } else {
                // With no saved password, the user is asked for one.
                sendPassword();
            }
        }


    }


    /**
     * The switch has only a default branch, so message 1 does nothing on arrival; it matters only
     * as something the replies remove.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    private Button sureBt;
    private Button cancelBt;
    private EditText passwordText;

    /**
     * Shows the password dialog. It is called from onFinish when nothing is saved and after the
     * rejection reply. The dialog object is reused, but its content and buttons are rebuilt on
     * every call.
     */
    private void sendPassword() {
        View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.send_password_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        passwordText = (EditText) v.findViewById(R.id.passwordText);
        cancelBt = (Button) v.findViewById(R.id.cancelBt);
        sureBt = (Button) v.findViewById(R.id.sureBt);
        if (loadingDialog == null) {
            loadingDialog = new Dialog(MainActivity.this, R.style.loading_dialog);
        }
        // Replacing the content on each call means the fields point at the newly inflated view, so
        // earlier input is discarded.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        sureBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = passwordText.getText().toString().trim();
                if (password != null && !password.equals("")) {
                    // This exact input skips the digit check, sends one fixed command, closes the
                    // dialog, then sends a second fixed command 300 ms later.
                    if (password.equalsIgnoreCase("661003")) {
                        String command = "A1A2F206060606FEFF";
                        sjtyBleFunction.sendData(command);
                        Toast.makeText(MainActivity.this, getString(R.string.recovery_psw), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                String command = "A1A2F106060606FEFF";
                                sjtyBleFunction.sendData(command);
                            }
                        }, 300);
                    } else {
                        // Otherwise exactly four ASCII digits are required: "12a4" fails the
                        // pattern and "12345" fails the length, and both show newpsw_error.
                        boolean result = password.matches("[0-9]+");
                        if (result && password.length() == 4) {
                            String command = "A1A2F1";
                            String passwordStr = "0" + password.substring(0, 1) + "0" + password.substring(1, 2) + "0" + password.substring(2, 3) + "0" + password.substring(3, 4);
                            command = command + passwordStr;
                            command = command + "FEFF";
                            // Saved only when the device's first reply confirms it.
                            currPassword = password;
                            sjtyBleFunction.sendData(command);
                            handler.sendEmptyMessageDelayed(1, 6000);
                            // The dialog is already open at this point, so the check only prevents
                            // a second show call.
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.newpsw_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.input_password), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Avoids calling show on a dialog that is already visible.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

}
