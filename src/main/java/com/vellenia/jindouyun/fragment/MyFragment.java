/*
 * Shows the "my" screen: a connection button plus rows that each open another activity. A click
 * starts the matching activity and, where the target needs it, passes the current mac taken from
 * the hosting MainActivity. The button's label tracks Bluetooth state. It is refreshed from
 * SjtyApplication.bleStatus on every resume and also set when outside code calls connect or
 * disconnect.
 */
package com.vellenia.jindouyun.fragment;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.activity.AppIntroduceActivity;
import com.vellenia.jindouyun.activity.BleListActivity;
import com.vellenia.jindouyun.activity.MainActivity;
import com.vellenia.jindouyun.activity.PswActivity;
import com.vellenia.jindouyun.activity.SettingsActivity;
import com.vellenia.jindouyun.activity.UserInfoActivity;

public class MyFragment extends Fragment implements View.OnClickListener {
    private Button bleConnectBt;
    private RelativeLayout userInfoView, changePsdView, appIntroduceView, problemView, settingsView;
    private TextView titleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Must run before onResume, connect or disconnect touch bleConnectBt, since it is the only
     * place the field is assigned.
     */
    private void initView(View v) {
        titleName = (TextView) v.findViewById(R.id.titleName);
        titleName.setText(getString(R.string.my));
        bleConnectBt = (Button) v.findViewById(R.id.bleConnectBt);
        bleConnectBt.setOnClickListener(this);
        userInfoView = (RelativeLayout) v.findViewById(R.id.userInfoView);
        changePsdView = (RelativeLayout) v.findViewById(R.id.changePsdView);
        appIntroduceView = (RelativeLayout) v.findViewById(R.id.appIntroduceView);
        problemView = (RelativeLayout) v.findViewById(R.id.problemView);
        settingsView = (RelativeLayout) v.findViewById(R.id.settingsView);

        userInfoView.setOnClickListener(this);
        changePsdView.setOnClickListener(this);
        appIntroduceView.setOnClickListener(this);
        problemView.setOnClickListener(this);
        settingsView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bleConnectBt:
                intent = new Intent(getActivity(), BleListActivity.class);
                startActivity(intent);
                break;
            case R.id.userInfoView:
                intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("flag", 2);
                // Casting getActivity() to MainActivity means this fragment must live in a
                // MainActivity, or the click throws ClassCastException.
                intent.putExtra("mac", ((MainActivity) getActivity()).getCurrentMac());
                startActivity(intent);
                break;
            case R.id.changePsdView:
                intent = new Intent(getActivity(), PswActivity.class);
                intent.putExtra("mac", ((MainActivity) getActivity()).getCurrentMac());
                startActivity(intent);
                break;
            case R.id.appIntroduceView:
                intent = new Intent(getActivity(), AppIntroduceActivity.class);
                startActivity(intent);
                break;
            case R.id.settingsView:
                intent = new Intent(getActivity(), SettingsActivity.class);
                intent.putExtra("mac", ((MainActivity) getActivity()).getCurrentMac());
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the static flag on each resume sets the label even if no connect or
        // disconnect call reached this fragment while it was paused.
        if (SjtyApplication.bleStatus) {
            bleConnectBt.setText(getString(R.string.device_connected));
        } else {
            bleConnectBt.setText(getString(R.string.device_disconnect));
        }
    }

    public void disconnect() {
        // The empty catch covers two cases: a call before onCreateView, when bleConnectBt is still
        // null, and a call after detach, when getString throws IllegalStateException. Either way
        // the label is left as it was.
        try {
            bleConnectBt.setText(getString(R.string.device_disconnect));
        } catch (Exception e) {
        }

    }

    public void connect(BluetoothGatt gatt) {
        try {
            // Same guard as disconnect; the gatt argument does not affect the label.
            bleConnectBt.setText(getString(R.string.device_connected));
        } catch (Exception e) {
        }

    }

}
