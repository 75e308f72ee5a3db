/*
 * Screen for changing the device password. On confirm it checks that Bluetooth is marked
 * connected, that all three fields are filled, and that the old value matches the saved password.
 * The new value must equal its repeat and be exactly four digits; a change command is then sent
 * through sjtyBleFunction. The new password is written to preferences only when the device's reply
 * arrives in bleCallbackHelper; the callback is registered in onCreate and removed in onDestroy.
 */
package com.vellenia.jindouyun.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.server.BleCallbackHelper;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.utils.StringHexUtils;

/**
 * 更改密码页面
 *
 */
public class PswActivity extends BaseActivity implements View.OnClickListener {

	private Button backBt;
	private TextView titleName;
	private EditText oldPswText;
	private EditText newPswText;
	private EditText newAaginPswText;
	private Button sureBt;
	/**
	 * Kept so onDestroy can unregister the same callback it registered.
	 */
	private BleManager bleManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw);
		backBt = (Button) findViewById(R.id.back);
		backBt.setVisibility(View.VISIBLE);
		backBt.setBackgroundResource(R.drawable.back_icon);
		backBt.setOnClickListener(this);
		bleManager = BleManager.getInstance(getApplicationContext());
		bleManager.registerCallback(bleCallbackHelper);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText(getString(R.string.change_psw));
		initView();
	}

	private void initView() {
		oldPswText = (EditText) findViewById(R.id.oldPswText);
		newPswText = (EditText) findViewById(R.id.newPswText);
		newAaginPswText = (EditText) findViewById(R.id.newAaginPswText);
		sureBt = (Button) findViewById(R.id.sureBt);
		sureBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sureBt:
			// Checked before any input is read, so nothing is sent while no connection is marked
			// active.
			if (!SjtyApplication.bleStatus) {
				Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
				return;
			}
			String oldPswStr = oldPswText.getText().toString().trim();
			String newPswStr = newPswText.getText().toString().trim();
			String newAaginPswStr = newAaginPswText.getText().toString().trim();
			// Each field must be non-empty after trimming; the first empty one shows its own
			// message and stops the action.
			if (oldPswStr == null || oldPswStr.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.oldpsw_null), Toast.LENGTH_LONG).show();
				return;
			}
			if (newPswStr == null || newPswStr.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.newpsw_null), Toast.LENGTH_LONG).show();
				return;
			}
			if (newAaginPswStr == null || newAaginPswStr.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.newagainpsw_null), Toast.LENGTH_LONG).show();
				return;
			}
			SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
			String oldPsw = sharedPreferencesHelper.getPassword();
			// The old password must match the saved one exactly, including case.
			if (oldPsw.equals(oldPswStr)) {
				if (newPswStr.equals(newAaginPswStr)) {
					boolean result = newPswStr.matches("[0-9]+");
					if (result && newPswStr.length() == 4) {
						String command = "A1A2F2";
						// Same encoding as the login command, with an "F2" prefix: new password
						// "5678" gives "A1A2F2" + "05060708" + "FEFF".
						String passwordStr = "0" + newPswStr.substring(0, 1) + "0" + newPswStr.substring(1, 2) + "0" + newPswStr.substring(2, 3) + "0" + newPswStr.substring(3, 4);
						command = command + passwordStr;
						command = command + "FEFF";
						// Held until the reply arrives, then persisted.
						currPassword = newPswStr;
						sjtyBleFunction.sendData(command);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.password_error), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.bewagaubpsw_error), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.oldpsw_error), Toast.LENGTH_LONG).show();
			}
			break;
		}

	}
	private String currPassword = "";

	/**
	 * Listens for the device's reply to the change command; any other notification is ignored.
	 */
	private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {



	        @Override
	        public void notifyValueCallBack(String notifiCharacteristicUUID,
	                                        BluetoothGatt gatt, byte[] order) {
				super.notifyValueCallBack(notifiCharacteristicUUID, gatt, order);
				String value = StringHexUtils.Bytes2HexString(order);
				// On this reply, the new password is saved, a success message is shown and the
				// screen closes.
				if (value != null && value.equalsIgnoreCase("B1B2F201000000FEFF")) {
					SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
					sharedPreferencesHelper.setPassword(currPassword);
					Toast.makeText(getApplicationContext(), getString(R.string.change_psw_success), Toast.LENGTH_SHORT).show();
					finish();
				} else if (value != null && value.equalsIgnoreCase("B1B2F200000000FEFF")) {
					Toast.makeText(getApplicationContext(), getString(R.string.password_error), Toast.LENGTH_SHORT).show();
				}
	        }

	    };
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bleManager.unRegisterCallback(bleCallbackHelper);
	}

}
