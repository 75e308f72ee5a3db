/*
 * Drives the riding dashboard. It shows speed, distance, calories, riding time, battery and fault
 * text for the connected device, and lets the rider pick one of three assist levels. The host
 * MainActivity supplies the current SjtyBleFunction, which is fetched again in onResume, on each
 * level click and in setDefaultLevel, and cleared by disconnect. updateUI takes each ReceiveData
 * and derives speed and mileage from the stored wheel value and the unit setting, then passes the
 * formatted mileage to setCal. A level choice is written into the shared SendData and sent, and
 * setDefaultLevel resends the saved level and limit on each connected resume. Meanwhile an
 * orientation sensor rotates the compass icon until onDestroy.
 */
package com.vellenia.jindouyun.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.activity.LogActivity;
import com.vellenia.jindouyun.activity.MainActivity;
import com.vellenia.jindouyun.activity.MapActivity;
import com.vellenia.jindouyun.bean.ReceiveData;
import com.vellenia.jindouyun.bean.SendData;
import com.vellenia.jindouyun.bean.UserInfo;
import com.vellenia.jindouyun.ble.demo.SjtyBleFunction;
import com.vellenia.jindouyun.db.UserInfoDB;
import com.vellenia.jindouyun.utils.LogUtils;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.utils.StringHexUtils;
import com.vellenia.jindouyun.weidget.GradientProgressBar;

public class RidingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = RidingFragment.class.getName();
    private Button guzhangBt;
    private TextView guzhangText;
    private Button leftBt;
    private Button mapBt;
    private TextView titleName;

    private ImageView compassIcon;

    private SjtyBleFunction bleFunction;

    private GradientProgressBar gradientProgressBar;
    private Button level1Bt;
    private Button level2Bt;
    private Button level3Bt;
    /**
     * Selected assist level, 1 to 3. It stays 0 until a level button is pressed or setDefaultLevel
     * reads the saved value, and 0 highlights no button.
     */
    private int currLevel = 0;

    private TextView mileageText;
    private TextView calText;
    private ImageView batteryImage;
    private TextView timeText;
    private TextView mileageTitleText;

    private SensorManager manager;
    /**
     * One listener instance, so onDestroy unregisters the same object that onCreateView
     * registered.
     */
    private SensorEventListener listener = new SensorListener();

    private ToggleButton screenToggle;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock = null;

    private Dialog loadingDialog;

    private String faultStr = "";
    /**
     * Unit code from SharedPreferencesHelper. "01" switches labels and values to miles using the
     * factor 0.621, and any other value keeps kilometres.
     */
    private String currUnit = "";

    /**
     * Raw speed of the previous accepted sample, used as history by the smoothing in updateUI. It
     * is not updated when a sample is discarded.
     */
    private int oldSpeedInt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity, and any other host throws ClassCastException.
        // The device may be null when nothing is connected.
        bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
        currUnit = SharedPreferencesHelper.getInstance(getContext()).getUnit();

        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.riding_fragment, container, false);
        initView(rootView);
        manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports the azimuth in degrees in values[0], which SensorListener feeds
        // to the compass. SENSOR_DELAY_GAME gives frequent updates, and each one starts a new
        // animation.
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

        return rootView;
    }

    private void initView(View v) {
        mapBt = v.findViewById(R.id.mapBt);
        mapBt.setOnClickListener(this);
        leftBt = v.findViewById(R.id.leftBt);
        leftBt.setOnClickListener(this);
        guzhangText = v.findViewById(R.id.guzhangText);

        titleName = v.findViewById(R.id.titleName);
        titleName.setText(getString(R.string.app_name));

        compassIcon = v.findViewById(R.id.compassIcon);

        gradientProgressBar = v.findViewById(R.id.gradient_progress_bar);
        // bleFunction was read in onCreate, so this first label reflects whether a device existed
        // at creation; onResume refreshes it later.
        if (bleFunction == null) {
            gradientProgressBar.setBleStatus(getString(R.string.ble_is_unconnect1));
        } else {
            gradientProgressBar.setBleStatus(getString(R.string.curr_speed));
        }
        gradientProgressBar.setCurrCount(0);
        gradientProgressBar.setPercent(0);

        level1Bt = v.findViewById(R.id.level1Bt);
        level1Bt.setOnClickListener(this);
        level2Bt = v.findViewById(R.id.level2Bt);
        level2Bt.setOnClickListener(this);
        level3Bt = v.findViewById(R.id.level3Bt);
        level3Bt.setOnClickListener(this);

        mileageText = v.findViewById(R.id.mileageText);
        calText = v.findViewById(R.id.calText);
        batteryImage = v.findViewById(R.id.batteryImage);

        timeText = v.findViewById(R.id.timeText);

        mileageTitleText = v.findViewById(R.id.mileageTitleText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the device and the unit on every resume, so values changed while the fragment
        // was paused take effect here.
        bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
        currUnit = SharedPreferencesHelper.getInstance(getContext()).getUnit();

        if (bleFunction != null && SjtyApplication.bleStatus) {
            // Resends the saved level and speed limit to the device on every connected resume.
            setDefaultLevel();
            if (currUnit.equals("01")) {
                gradientProgressBar.setBleStatus(getString(R.string.curr_speed_ml));
            } else {
                gradientProgressBar.setBleStatus(getString(R.string.curr_speed));
            }
        }

        if (currUnit.equals("01")) {
            mileageTitleText.setText(getString(R.string.mileage_ml));
        } else {
            mileageTitleText.setText(getString(R.string.mileage));
        }

        // Runs after the connected branch. When bleStatus is false, the disconnected label, zero
        // gauge and empty battery icon win whatever bleFunction holds.
        if (SjtyApplication.bleStatus == false) {
            gradientProgressBar.setBleStatus(getString(R.string.ble_is_unconnect1));
            gradientProgressBar.setPercent(0);
            batteryImage.setImageResource(R.drawable.battery1);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBt:
                Intent intent = new Intent(getActivity(), LogActivity.class);
                startActivity(intent);
                break;
            case R.id.mapBt:
                Intent mapIntent = new Intent(getActivity(), MapActivity.class);
                startActivity(mapIntent);
                break;
            // Each level button follows the same steps with its own powerSet code: level 1 "05",
            // level 2 "0A", level 3 "0F", the same codes setDefaultLevel uses. With no device, or
            // with bleStatus false, only a toast appears, and the level, highlight and saved value
            // stay unchanged.
            case R.id.level1Bt:
                bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (bleFunction != null && SjtyApplication.bleStatus) {
                    currLevel = 1;
                    bleFunction.getSendData().powerSet = "05";
                    // The packet goes out first. Only then are the highlight and the saved level
                    // updated, and setDefaultLevel restores that saved level after a resume.
                    bleFunction.sendData(getActivity());
                    updateLevelBtBg(currLevel);
                    SharedPreferencesHelper.getInstance(getContext()).setCurrLevel(currLevel);
                } else {
                    Toast.makeText(getContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.level2Bt:
                bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (bleFunction != null && SjtyApplication.bleStatus) {
                    currLevel = 2;
                    bleFunction.getSendData().powerSet = "0A";
                    bleFunction.sendData(getActivity());
                    updateLevelBtBg(currLevel);
                    SharedPreferencesHelper.getInstance(getContext()).setCurrLevel(currLevel);
                } else {
                    Toast.makeText(getContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.level3Bt:
                bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (bleFunction != null && SjtyApplication.bleStatus) {
                    currLevel = 3;
                    bleFunction.getSendData().powerSet = "0F";
                    bleFunction.sendData(getActivity());
                    updateLevelBtBg(currLevel);
                    SharedPreferencesHelper.getInstance(getContext()).setCurrLevel(currLevel);
                } else {
                    Toast.makeText(getContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void updateUI(ReceiveData receiveData) {
        LogUtils.debug(TAG, "battery value" + receiveData.getBattery());
        String lunJin = SharedPreferencesHelper.getInstance(getContext()).getLunjin();
        // Float.valueOf throws NumberFormatException if the stored wheel value is not numeric, and
        // then nothing in this update runs.
        float lunjinF = Float.valueOf(lunJin);
        int speed_time = receiveData.getSpeed();
        // Speed is inversely proportional to speed_time. Example: wheel 10 and speed_time 205 give
        // 287*10/205 = 14. The division is in float, so speed_time 0 yields Infinity, which casts
        // to Integer.MAX_VALUE instead of throwing; the range check below discards that sample.
        int speed = (int) (287 * lunjinF / speed_time);
        LogUtils.debug(TAG, "speed value" + speed);

        if (SjtyApplication.bleStatus == false) {
            gradientProgressBar.setBleStatus(getString(R.string.ble_is_unconnect1));
        } else {
            if (currUnit.equals("01")) {
                gradientProgressBar.setBleStatus(getString(R.string.curr_speed_ml));
            } else {
                gradientProgressBar.setBleStatus(getString(R.string.curr_speed));
            }
        }

        LogUtils.debug("", "speed----" + speed_time + "----" + 287 * lunjinF);
        // A sample with speed_time above 287*wheel (a speed under 1) or below 100 shows as zero,
        // and the riding time is not refreshed for it.
        if (speed_time > 287 * lunjinF || speed_time < 100) {
            gradientProgressBar.setCurrCount(0);
            gradientProgressBar.setPercent(0);
        } else {
            // Weighted average of the new raw speed (1/12) and the previous raw speed (11/12).
            // Example: old 0 and new 14 give 14/12 = 1, then a second 14 gives (14+154)/12 = 14.
            // The raw speed, not the smoothed one, is kept as history.
            int speedDis = (speed + oldSpeedInt * 11) / 12;
            oldSpeedInt = speed;
            if(currUnit.equals("01")){
                speedDis = (int)(speedDis*0.621);
            }
            gradientProgressBar.setCurrCount(speedDis);
            // The gauge is scaled to 45. A displayed 14 gives 14/45 = 0.311, so the percent is 31,
            // and values above 45 give more than 100.
            double percent = speedDis / 45.0;
            gradientProgressBar.setPercent((int) (percent * 100));
            setRidingTime();
        }

        String guzhang = receiveData.getGuzhang(getActivity().getApplicationContext());
        // An empty string means nothing is reported. The comparison below includes the trailing
        // newline, so only that exact text turns green and any other text is red.
        if (guzhang.equals("")) {
            guzhangText.setVisibility(View.GONE);
        } else {
            guzhangText.setVisibility(View.VISIBLE);
            guzhangText.setText(guzhang);
            if(guzhang.equals(getString(R.string.zhegnzaixunhang)+"\n")){
                guzhangText.setTextColor(Color.GREEN);
            }else{
                guzhangText.setTextColor(Color.RED);
            }
        }

        int battery = receiveData.getBattery();
        setBatteryImage(battery);

        //通过圈数设置显示距离
        int quanshu = receiveData.getMileage(getActivity().getApplicationContext());
        String lunjingStr = SharedPreferencesHelper.getInstance(getContext()).getLunjin();
        double lunjing = Double.parseDouble(lunjingStr);
        // Treats the wheel value as a diameter in inches: pi*d*2.54 is centimetres per turn; times
        // the turn count and divided by 100000 it gives kilometres. Example: wheel 10 and 1000
        // turns give 79.8 cm * 1000 / 100000 = 0.80 km, or 0.50 in miles.
        double mileage = 3.1415926 * lunjing * 2.54 * quanshu / 100000.0;

        if (currUnit.equals("01")) {
            mileage = mileage * 0.621;
        }

        // String.format uses the default locale, so this text may carry a comma, which setCal
        // handles before parsing.
        String mileageStr = String.format("%.2f", mileage);
        setMileage(mileageStr);

        setCal(mileageStr);

    }

    public void setDefaultLevel() {
        bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
        // A saved level other than 1 or 2, including an unset 0, sends "0F". updateLevelBtBg then
        // highlights a button only for 1 to 3.
        currLevel = SharedPreferencesHelper.getInstance(getContext()).getCurrLevel();
        if (bleFunction != null) {
            SendData sendData = bleFunction.getSendData();

            if (currLevel == 1) {
                sendData.powerSet = "05";
            } else if (currLevel == 2) {
                sendData.powerSet = "0A";
            } else {
                sendData.powerSet = "0F";
            }

            String xiansu = SharedPreferencesHelper.getInstance(getContext()).getXiansu();
            // Integer.parseInt throws NumberFormatException on a non-integer stored limit, before
            // anything is sent.
            int xiansuInt = Integer.parseInt(xiansu);
            // The limit is converted to two-byte hex text for SendData, so one sendData call
            // carries both the power level and the limit.
            sendData.xianSuZhi = StringHexUtils.ten2SixteenOfTwoByte(xiansuInt);
            bleFunction.sendData(getActivity());
            updateLevelBtBg(currLevel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        manager.unregisterListener(listener);
    }

    /**
     * Turns the compass icon by animating from the last reported azimuth to the new one around the
     * icon's centre.
     */
    private final class SensorListener implements SensorEventListener {
        /**
         * Start angle for the next animation. It is 0 before the first event, so the first turn
         * begins at 0 degrees.
         */
        private float predegree = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // 传感器信息改变时执行该方法
            float degree = event.values[0];// 取得方向角

            RotateAnimation animation = new RotateAnimation(predegree, degree,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            animation.setDuration(200);
            // startAnimation replaces any running animation, so events arriving within 200 ms cut
            // the previous turn short.
            compassIcon.startAnimation(animation);
            predegree = degree;

        }
    }

    /**
     * Resets the gauge, fault text and battery icon to the disconnected look and drops the device
     * reference. currLevel and the saved level are kept for the next setDefaultLevel.
     */
    public void disconnect() {
        guzhangText.setText("");
        gradientProgressBar.setCurrCount(0);
        gradientProgressBar.setBleStatus(getString(R.string.ble_is_unconnect1));
        gradientProgressBar.setPercent(0);
        batteryImage.setImageResource(R.drawable.battery1);
        bleFunction = null;
    }

    public void passwordBack(String value) {
        LogUtils.debug("", "send passwordBack---" + value);
    }

    public void scanBack(BluetoothDevice bean) {
    }

    /**
     * The null check covers calls that arrive before onCreateView has built the views. invalidate
     * makes the gauge redraw with the new label.
     */
    public void connect(BluetoothGatt gatt) {
        if (gradientProgressBar != null) {
            gradientProgressBar.setBleStatus(getString(currUnit.equals("01") ? R.string.curr_speed_ml : R.string.curr_speed));
            gradientProgressBar.invalidate();
        }
    }

    /**
     * Maps battery levels 1 to 5 onto the images battery2 to battery6. Zero, negatives and
     * anything above 5 show battery1, the image also used when disconnected.
     */
    private void setBatteryImage(int battery) {
        if (battery == 1) {
            batteryImage.setImageResource(R.drawable.battery2);
        } else if (battery == 2) {
            batteryImage.setImageResource(R.drawable.battery3);
        } else if (battery == 3) {
            batteryImage.setImageResource(R.drawable.battery4);
        } else if (battery == 4) {
            batteryImage.setImageResource(R.drawable.battery5);
        } else if (battery == 5) {
            batteryImage.setImageResource(R.drawable.battery6);
        } else {
            batteryImage.setImageResource(R.drawable.battery1);
        }
    }

    private void setRidingTime() {
        // startTime is split as a millisecond count into hours, minutes and seconds, each padded
        // to two digits. Example: 3725000 gives 1, 2 and 5, shown as 01:02:05. From 100 hours on,
        // the hour prints three digits.
        long time = SjtyApplication.startTime;
        LogUtils.debug("", "SjtyApplication.startTime---" + SjtyApplication.startTime);
        String hourStr = "", minutesStr = "", secondStr = "";

        long hour = time / (60 * 60 * 1000);
        long minutes = (time - (hour * 60 * 60 * 1000)) / (60 * 1000);
        long second = (time - (hour * 60 * 60 * 1000) - minutes * 60 * 1000) / 1000;

        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = hour + "";
        }
        if (minutes < 10) {
            minutesStr = "0" + minutes;
        } else {
            minutesStr = minutes + "";
        }
        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = second + "";
        }

        timeText.setText(hourStr + ":" + minutesStr + ":" + secondStr);
    }

    private void setCal(String mileageStr) {
        // The weight is looked up through the saved user id. With no matching user, or a weight of
        // 0, the rate stays 0 and the display shows 0.00. Example: weight 60 gives rate 1.2, and
        // 0.80 km gives 0.80*2*1.2 = 1.92.
        int userId = SharedPreferencesHelper.getInstance(getActivity()).getUserId();
        UserInfoDB userInfoDB = new UserInfoDB(getActivity());
        UserInfo userInfo = userInfoDB.queryUserInfoById(userId);
        double rate = 0;
        if (userInfo != null && userInfo.getWeight() != 0) {
            rate = userInfo.getWeight() * 0.02;
        }

        // the formatted string may use a comma as decimal separator in some locales
        double mileage = Double.parseDouble(mileageStr.replace(',', '.'));
        //cal = 距离 * 2 * 体重 * 0.02
        double cal = mileage * 2 * rate;

        calText.setText(String.format("%.2f", cal));
    }


    private void setMileage(String mileage) {
        mileageText.setText(mileage);
    }

    private void faultTextDialog(String fault) {
        // Builds a full-screen dialog from fault_dialog that shows the given text; sureBt
        // dismisses it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fault_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView faultText = (TextView) v.findViewById(R.id.faultText);
        faultText.setText(fault);
        Button button = (Button) v.findViewById(R.id.cancelBt);
        Button sureBt = (Button) v.findViewById(R.id.sureBt);

        // A local final variable, separate from the loadingDialog field, so the anonymous listener
        // can capture it.
        final Dialog loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        loadingDialog.show();
    }

    /**
     * Highlights exactly one of the three buttons. Any other level, such as 0, leaves the
     * backgrounds as they were.
     */
    private void updateLevelBtBg(int level) {
        switch (level) {
            case 1:
                level1Bt.setBackgroundResource(R.drawable.botton_selected);
                level2Bt.setBackgroundResource(R.drawable.button_nomarl);
                level3Bt.setBackgroundResource(R.drawable.button_nomarl);
                break;
            case 2:
                level1Bt.setBackgroundResource(R.drawable.button_nomarl);
                level2Bt.setBackgroundResource(R.drawable.botton_selected);
                level3Bt.setBackgroundResource(R.drawable.button_nomarl);
                break;
            case 3:
                level1Bt.setBackgroundResource(R.drawable.button_nomarl);
                level2Bt.setBackgroundResource(R.drawable.button_nomarl);
                level3Bt.setBackgroundResource(R.drawable.botton_selected);
                break;
        }
    }

}
