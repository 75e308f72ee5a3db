/*
 * Lists nearby BLE devices, connects to the one the user taps, and checks a four-digit password
 * before opening MainActivity. A BleCallbackHelper subclass registered with the BleManager
 * singleton receives scan results, scan-stop, connection and notification events. On connection it
 * wraps the GATT in a SjtyBleFunction, registers it in DeviceConnectedBus and saves the MAC. It
 * then sends the saved password or asks the user for one. The device's reply decides whether to
 * save the password and move on, ask again, or send a follow-up command. currPassword carries the
 * password from the send to the reply.
 */
package com.vellenia.jindouyun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.adapter.DeviceListAdapter;
import com.vellenia.jindouyun.bean.Device;
import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.DeviceConnectedBus;
import com.vellenia.jindouyun.ble.demo.SjtyBleFunction;
import com.vellenia.jindouyun.ble.server.BleCallbackHelper;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.utils.StringHexUtils;
import com.vellenia.jindouyun.weidget.LoadingDialog;

import java.util.List;
import java.util.UUID;

public class BleListActivity extends Activity {

    private Button backBt;
    private  Button rightBt;
    private ListView listView ;
    private DeviceListAdapter adapter ;
    private BleManager bleManager;
    private Animation rotate;
    private TextView titleName;
    private LoadingDialog mDialog;
    private SjtyBleFunction sjtyBleFunction;
    private Dialog loadingDialog;
    /**
     * The password carried by the last sent command. It is saved to preferences only when a
     * matching reply arrives.
     */
    private  String currPassword = "";

    /**
     * Registered in onCreate and onResume and unregistered in onDestroy; its overrides drive the
     * list, the dialogs and the password exchange.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper(){

        @Override
         public void stopScanCallBack(){
            super.stopScanCallBack();
            // Stops the refresh icon spinning once scanning ends.
            rightBt.clearAnimation();
            rotate.cancel();
        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice bean){
            super.scanDeviceCallBack(bean);
            // Each scan result becomes a Device holding its MAC and name. getName() can be null
            // for a device that advertises no name.
            Device d = new Device();
            d.setMac(bean.getAddress());
            d.setName(bean.getName());
            adapter.addDevice(d);
        }

        @Override
        public void connectedSuccessCallBack(final BluetoothGatt gatt){
            super.connectedSuccessCallBack(gatt);
            // Closes the loading dialog that the item click opened.
            mDialog.dismiss();
            sjtyBleFunction =  new SjtyBleFunction(BleListActivity.this,gatt);
            DeviceConnectedBus.getInstance(BleListActivity.this).addDevice(sjtyBleFunction);
            // Saving the MAC here lets BaseActivity subclasses find this connection later through
            // DeviceConnectedBus.
            SharedPreferencesHelper.getInstance(BleListActivity.this).setMac(gatt.getDevice().getAddress());
            SjtyApplication.bleStatus = true;
            String password = SharedPreferencesHelper.getInstance(getApplicationContext()).getPassword();
            // A saved password is resent without asking. The saved value comes from currPassword,
            // so it is four digits or "6666", and the four substring calls stay in range.
            if(password != null && !password.equalsIgnoreCase("") ){
                String command = "A1A2F1";
                String passwordStr = "0"+password.substring(0,1)+"0"+password.substring(1,2)+"0"+password.substring(2,3)+"0"+password.substring(3,4);
                command = command + passwordStr + "FEFF";
                currPassword = password;
                sjtyBleFunction.sendData(command);
            }else{
                // With no saved password, the user is prompted.
                sendPassword();
            }

        }

        @Override
        public void notifyValueCallBack(final String notifiCharacteristicUUID, BluetoothGatt gatt, byte[] order){
            super.notifyValueCallBack(notifiCharacteristicUUID, gatt, order);
            // The reply is turned into a hex string and compared case-insensitively against three
            // fixed values; any other value is ignored.
            String value = StringHexUtils.Bytes2HexString(order);
            // Accepted reply: saves the password just sent, opens MainActivity and closes any open
            // password dialog.
            if(value!=null && value.equalsIgnoreCase("B1B2F101000000FEFF")){
                SharedPreferencesHelper.getInstance(getApplicationContext()).setPassword(currPassword);
                startActivityToMain();
                if(loadingDialog!= null ){
                    loadingDialog.dismiss();
                }
            }else if(value!=null && value.equalsIgnoreCase("B1B2F201000000FEFF")){
                Toast.makeText(getApplicationContext(), getString(R.string.recovery_psw), Toast.LENGTH_SHORT).show();
                SharedPreferencesHelper.getInstance(getApplicationContext()).setPassword(currPassword);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        String command = "A1A2F106"+"06"+"06"+"06"+"FEFF";
                        sjtyBleFunction.sendData(command);
                    }
                }, 200);
            }else if(value!=null && value.equalsIgnoreCase("B1B2F100000000FEFF")){
                Toast.makeText(getApplicationContext(), getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                sendPassword();
            }
        }
    };

    /**
     * Passes the connected device's MAC to MainActivity, then finishes so Back does not return to
     * the list.
     */
    private  void startActivityToMain(){
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("mac",sjtyBleFunction.mMac);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        backBt = (Button) findViewById(R.id.back);
        backBt.setVisibility(View.VISIBLE);
        backBt.setBackgroundResource(R.drawable.back_icon);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightBt = (Button) findViewById(R.id.rightBt);
        rightBt.setVisibility(View.VISIBLE);
        rightBt.setBackgroundResource(R.drawable.refresh_icon);
        bleManager = BleManager.getInstance(BleListActivity.this);
        bleManager.registerCallback(bleCallbackHelper);
        rightBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any running scan before starting a new one, so refresh restarts scanning.
                bleManager.stopScan();
                // Scans with the device service UUID 0000f001, the same one onResume uses.
                bleManager.scanDevice(new UUID[]{UUID.fromString("0000f001-0000-1000-8000-00805f9b34fb")});
                rightBt.startAnimation(rotate);
            }
        });
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getString(R.string.device_list));

        listView = (ListView) findViewById(R.id.deviceListView);
        adapter = new DeviceListAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        mDialog = new LoadingDialog(BleListActivity.this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // Shows the dialog and closes every existing connection. After 1000 ms it connects
                // to the tapped device.
                mDialog.show();
                if(bleManager == null){
                    bleManager = BleManager.getInstance(getApplicationContext());
                }
                bleManager.closeAll();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The device is looked up by position when the delayed task runs, not when
                        // the user taps.
                        List<Device> deviceList = adapter.deviceList;
                        bleManager.connectDevice(deviceList.get(i).getMac());
                    }
                }, 1000);
            }
        });
        rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.search_anim);
        // A linear interpolator keeps the search icon spinning at a constant speed.
        LinearInterpolator lir = new LinearInterpolator();
        rotate.setInterpolator(lir);
        rightBt.startAnimation(rotate);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        BleManager bleManager = BleManager.getInstance(getApplicationContext());
        bleManager.registerCallback(bleCallbackHelper);
        // Scanning starts on every resume, including the first one after onCreate.
        bleManager.scanDevice(new UUID[]{UUID.fromString("0000f001-0000-1000-8000-00805f9b34fb")});

        rightBt.startAnimation(rotate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleManager bleManager = BleManager.getInstance(getApplicationContext());
        // Unregistering stops BLE events from reaching this destroyed activity.
        bleManager.unRegisterCallback(bleCallbackHelper);
    }

    private void sendPassword() {
        View v = LayoutInflater.from(this).inflate(R.layout.send_password_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        final EditText passwordText = (EditText) v.findViewById(R.id.passwordText);
        Button cancelBt = (Button) v.findViewById(R.id.cancelBt);
        Button sureBt = (Button) v.findViewById(R.id.sureBt);
        // Dismissing the earlier prompt keeps repeated rejections from stacking dialogs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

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
                if(password == null || password.equals("")){
                    Toast.makeText(getApplicationContext(), getString(R.string.input_password), Toast.LENGTH_SHORT).show();
                }else{
                    // Here the fixed entry sends the all-06 command with the A1A2F2 prefix instead
                    // of A1A2F1, and sets currPassword to "6666".
                    if(password.equalsIgnoreCase("661003")){
                        String command = "A1A2F206"+"06"+"06"+"06"+"FEFF";
                        currPassword = "6666";
                        sjtyBleFunction.sendData(command);
                    }else{
                        // Other entries follow the same four-digit rule and encoding as the
                        // automatic resend: "1234" becomes "A1A2F101020304FEFF".
                        boolean result = password.matches("[0-9]+");
                        if(!result || password.length() != 4){
                            Toast.makeText(getApplicationContext(), getString(R.string.newpsw_error), Toast.LENGTH_SHORT).show();
                        }else{
                            String command = "A1A2F1";
                            String passwordStr = "0"+password.substring(0,1)+"0"+password.substring(1,2)+"0"+password.substring(2,3)+"0"+password.substring(3,4);
                            command = command + passwordStr + "FEFF";
                            currPassword = password;
                            sjtyBleFunction.sendData(command);
                        }
                    }
                }
            }
        });

        // The dialog stays open after a send; a success reply closes it in notifyValueCallBack.
        loadingDialog.show();
    }
}
