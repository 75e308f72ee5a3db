/*
 * Displays the BLE send and receive logs held in BleManager's log map in two text views and lets
 * the user clear them. The map is read once when the activity is created, and the clean button
 * empties both the map and the views.
 */
package com.vellenia.jindouyun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.ble.BleManager;

import java.util.HashMap;

public class LogActivity  extends Activity{
private String send="";
private String responed="";
private final String TAG="LogActivity";

private TextView tv_send,tv_responed;
private ScrollView sl_send,sl_responed;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_log_dialog);
        // The values under these keys feed only the first setText calls; the texts are replaced
        // below by the values under sendString and receiveString.
        send=BleManager.getInstance(this).getLogMap().get("send");
        responed=BleManager.getInstance(this).getLogMap().get("responed");
        Log.e(TAG, "-----send---"+send);
        Log.e(TAG, "----responed----"+responed);

        sl_send = (ScrollView) findViewById(R.id.sl_send);
        sl_responed=(ScrollView) findViewById(R.id.sl_responed);
        tv_send=(TextView) findViewById(R.id.data_send);
        tv_responed=(TextView) findViewById(R.id.data_responed);

        tv_send.setText(send);
        tv_responed.setText(responed);
        Button button = (Button)findViewById(R.id.cleanLog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored log through BleManager, then blanks both views so the screen
                // matches it.
                BleManager.getInstance(LogActivity.this).cleanLogMap();
                tv_send.setText("");
                tv_responed.setText("");
            }
        });
        // These are the texts left on screen after onCreate; a missing key gives null from
        // HashMap.get, which setText shows as empty.
        HashMap<String,String> map = BleManager.getInstance(this).getLogMap();
        tv_send.setText(map.get("sendString"));
        tv_responed.setText(map.get("receiveString"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tv_send.setText("");
        tv_responed.setText("");
    }
}
