/*
 * Base for screens that work with an already connected BLE device. onCreate reads the last saved
 * MAC address from shared preferences and looks up the matching SjtyBleFunction in
 * DeviceConnectedBus, exposing both as public fields to subclasses. updateData, connectSuccess and
 * scanDeviceBack do nothing here and can be overridden. connectDevice passes a MAC to the
 * BleManager singleton. A password dialog turns the user's entry into a command string and sends
 * it through sjtyBleFunction.
 */
package com.vellenia.jindouyun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.DeviceConnectedBus;
import com.vellenia.jindouyun.ble.demo.SjtyBleFunction;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;

public class BaseActivity extends Activity{
    public SjtyBleFunction sjtyBleFunction;
    public String currentMac;
    private Dialog loadingDialog;
    /**
     * Holds the password carried by the most recent command this dialog sent.
     */
    private  String currPassword ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null){
            currentMac = SharedPreferencesHelper.getInstance(getApplicationContext()).getMac();
            // The cast throws ClassCastException if the bus returns an object of another type for
            // this MAC.
            sjtyBleFunction = (SjtyBleFunction) DeviceConnectedBus.getInstance(this).getDevice(currentMac);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does nothing here; a subclass overrides it to react to data.
     */
    public void updateData(String data){

    }

    public void connectSuccess(String mac){

    }

    public void scanDeviceBack(BluetoothDevice device){

    }

    /**
     * Fetches the BleManager singleton on each call instead of caching it.
     */
    public void connectDevice(String mac){
        BleManager bleManager = BleManager.getInstance(this);
        bleManager.connectDevice(mac);
    }

    /**
     * Builds a full-screen dialog from send_password_dialog and keeps it in loadingDialog so the
     * cancel listener can dismiss it.
     */
    private void sendPassword() {
        View v = LayoutInflater.from(this).inflate(R.layout.send_password_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        final EditText passwordText = (EditText) v.findViewById(R.id.passwordText);
        Button cancelBt = (Button) v.findViewById(R.id.cancelBt);
        Button sureBt = (Button) v.findViewById(R.id.sureBt);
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
                // Blank input only shows a toast and leaves the dialog open.
                if(password == null || password.equals("")){
                    Toast.makeText(BaseActivity.this, getString(R.string.input_password), Toast.LENGTH_SHORT).show();
                }else{
                    // One fixed entry skips the digit check. It sends a command with all four
                    // digit bytes set to 06 and records "6666" as the current password.
                    if(password.equalsIgnoreCase("83748489")){
                        String command = "A1A2F106"+"06"+"06"+"06"+"FEFF";
                        currPassword = "6666";
                        sjtyBleFunction.sendData(command);
                    }else{
                        // Any other entry must be exactly four ASCII digits. For example, "12a4"
                        // or "123" only shows newpsw_error.
                        boolean result = password.matches("[0-9]+");
                        if(!result || password.length() != 4){
                            Toast.makeText(BaseActivity.this, getString(R.string.newpsw_error), Toast.LENGTH_SHORT).show();
                        }else{
                            String command = "A1A2F1";
                            // Each digit gets a leading "0". For example, "1234" gives "01020304",
                            // and the command becomes "A1A2F101020304FEFF".
                            String passwordStr = "0"+password.substring(0,1)+"0"+password.substring(1,2)+"0"+password.substring(2,3)+"0"+password.substring(3,4);
                            command = command + passwordStr + "FEFF";
                            // currPassword is set before sending, so it matches the password the
                            // command carried.
                            currPassword = password;
                            sjtyBleFunction.sendData(command);
                        }
                    }
                }
            }
        });

        loadingDialog.show();
    }


}
