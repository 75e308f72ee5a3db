/*
 * Shows and edits the bike's stored settings, and pushes most changes to the connected controller
 * over the inherited sjtyBleFunction. Each setting is read from SharedPreferencesHelper when the
 * screen is built. Edits come from radio groups or from modal wheel and driving-mode dialogs.
 * Controller-related edits are written to preferences and to the send-data object only while
 * sjtyBleFunction is non-null and SjtyApplication.bleStatus is true, and then sendData is called;
 * otherwise a "not connected" toast is shown. The unit and screen-on choices skip that check and
 * only change preferences.
 */
package com.vellenia.jindouyun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.utils.StringHexUtils;
import com.vellenia.jindouyun.weidget.CycleWheelView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleName, lunjingText, cijishuText, xiansuText, drivingText;

    private RelativeLayout lunjingView, cijishuView, xiansuView, drivingModeView;
    /**
     * Containers on the activity layout that each confirm handler sets to GONE after a successful
     * send.
     */
    private RelativeLayout lunjingWheelView, cijishuWheelView, xianshuWheelView;

    private RelativeLayout controller_set;

    private Button backBt, rightBt;

    /**
     * Reassigned each time the matching dialog opens, so they always point at the wheel in the
     * newest dialog.
     */
    private CycleWheelView lunjingWheel, cijishuWheel, xianshuWheel;

    /**
     * Index into lunjingData, set only by the wheel's item-selected listener and read by the
     * confirm button; the same index-plus-list pairing holds for cijishuValue and xianshuValue
     * below.
     */
    private int lunjingValue = 0;
    /**
     * Filled with labels inside the dialog builders, not here; the confirm handlers look labels up
     * by the wheel index.
     */
    List<String> lunjingData = new ArrayList<String>();
    private int cijishuValue = 0;
    List<String> cijishuData = new ArrayList<String>();
    private int xianshuValue = 0;
    List<String> xianshuData = new ArrayList<String>();

    //驱动模式 0表示 助力驱动，1表示电动驱动，2表示助力加电动驱动
    private int drivingMode = 0;

    /**
     * Each group writes one preference through its OnCheckedChangeListener; the groups are looked
     * up and wired in initRadioGroup.
     */
    private RadioGroup radioGroup,xunhangRadioGroup,onlockRadioGroup,rg_ctlSwtich,rg_zeroSwtich,rg_light,screenRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initRadio must run before initRadioGroup so that restoring the saved checks fires no
        // listener, and so sends nothing to the controller and shows no toast.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        initRadio();
        initRadioGroup();
    }

    private void initView(){
        backBt = (Button) findViewById(R.id.back);
        backBt.setOnClickListener(this);

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getResources().getString(R.string.settings));

        drivingModeView = (RelativeLayout) findViewById(R.id.drivingModeView);
        drivingText = (TextView) findViewById(R.id.drivingText);
        // Any stored value other than 0 or 1 shows the combined mode text.
        int mode = SharedPreferencesHelper.getInstance(getApplicationContext()).getDrivingMode();
        if (mode == 0){
            drivingText.setText(getString(R.string.zuliqudong));
        }else if (mode == 1){
            drivingText.setText(getString(R.string.diandong));
        }else {
            drivingText.setText(getString(R.string.zuli_dian_qudong));
        }
        drivingModeView.setOnClickListener(this);

        lunjingView = (RelativeLayout) findViewById(R.id.lunjingView);
        lunjingView.setOnClickListener(this);

        cijishuView = (RelativeLayout) findViewById(R.id.cijishuView);
        cijishuView.setOnClickListener(this);

        xiansuView = (RelativeLayout) findViewById(R.id.xiansuView);
        xiansuView.setOnClickListener(this);

        controller_set = (RelativeLayout) findViewById(R.id.controller_set);
        controller_set.setOnClickListener(this);

        lunjingWheelView = (RelativeLayout) findViewById(R.id.lunjingWheelView);
        cijishuWheelView = (RelativeLayout) findViewById(R.id.cijishuWheelView);
        xianshuWheelView = (RelativeLayout) findViewById(R.id.xiansuWheelView);

        lunjingText = (TextView) findViewById(R.id.lunjingText);
        // The stored wheel-diameter string is shown as stored, for example "26.0".
        String lunjing = SharedPreferencesHelper.getInstance(getApplicationContext()).getLunjin();
        lunjingText.setText(lunjing);

        cijishuText = (TextView) findViewById(R.id.cijishuText);
        String cijishu = SharedPreferencesHelper.getInstance(getApplicationContext()).getCjishu();
        // Parsing and printing again drops leading zeros, so a stored "08" is shown as "8"; a
        // non-numeric value makes parseInt throw NumberFormatException and onCreate fails.
        int cijishuInt = Integer.parseInt(cijishu);
        cijishuText.setText(cijishuInt + "");

        xiansuText = (TextView) findViewById(R.id.xiansuText);
        // Shown unchanged; setXianshuDialog later parses the same string as an int to find its
        // wheel position.
        String xiansu = SharedPreferencesHelper.getInstance(getApplicationContext()).getXiansu();
        xiansuText.setText(xiansu);

    }

    private void initRadio(){
        // All saved values are read first, then the matching radio buttons are checked.
        String unit = SharedPreferencesHelper.getInstance(getApplicationContext()).getUnit();
        boolean xunhang = SharedPreferencesHelper.getInstance(this).getControllerQieHuanXunHangZhuangtai();
        boolean ctrSwitch = SharedPreferencesHelper.getInstance(this).getControllerSwitch();
        boolean zeroSwtich = SharedPreferencesHelper.getInstance(this).getControllerZero();
        boolean light = SharedPreferencesHelper.getInstance(this).getControllerLigth();
        int screenOn = SharedPreferencesHelper.getInstance(this).getScreenOn();

        // Only the "01" case is set here; any other unit string leaves the group as the layout
        // declares it, and the unit listener writes "00" for the kilometre button.
        if (unit.equals("01")){
            RadioButton mileBt = (RadioButton) findViewById(R.id.mileBt);
            mileBt.setChecked(true);
        }

        RadioButton xunhangBt = (RadioButton) findViewById(R.id.xunhangBt);
        xunhangBt.setChecked(xunhang);

        RadioButton rb_ctlSwtich_on = (RadioButton) findViewById(R.id.rb_ctlSwtich_on);
        rb_ctlSwtich_on.setChecked(ctrSwitch);

        // Both branches set a button, so the zero-speed group always reflects the stored boolean,
        // while the cruise, switch and light groups only check their "on" button.
        if (zeroSwtich){
            RadioButton rb_zeroSwtich_on = (RadioButton) findViewById(R.id.rb_zero_swtich_on);
            rb_zeroSwtich_on.setChecked(true);
        }else {
            RadioButton rb_zeroSwtich_off = (RadioButton) findViewById(R.id.rb_zero_swtich_off);
            rb_zeroSwtich_off.setChecked(true);
        }

        RadioButton rb_light_on = (RadioButton) findViewById(R.id.rb_light_on);
        rb_light_on.setChecked(light);

        // Only a stored 1 checks screen_on; 0 or any other value keeps the layout's default.
        if (screenOn == 1){
            RadioButton screen_on = (RadioButton) findViewById(R.id.screen_on);
            screen_on.setChecked(true);
        }
    }

    private void initRadioGroup(){
        // The unit choice is stored locally and never sent, so it works without a Bluetooth
        // connection.
        radioGroup = (RadioGroup) findViewById(R.id.unitRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.kimometreBt)
                    SharedPreferencesHelper.getInstance(SettingsActivity.this).setUnit("00");
                else if (i == R.id.mileBt)
                    SharedPreferencesHelper.getInstance(SettingsActivity.this).setUnit("01");
            }
        });

        xunhangRadioGroup = (RadioGroup) findViewById(R.id.xunhangRadioGroup);
        xunhangRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A change is accepted only with a non-null sjtyBleFunction and a true bleStatus;
                // when disconnected, the button still moves but the preference keeps its old
                // value.
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    if (i == R.id.xunhangBt){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setControllerQieHuanXunHangZhuangtai(true);
                    }else if (i == R.id.noxunhangBt){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setControllerQieHuanXunHangZhuangtai(false);
                    }
                    // This handler changes only the preference and leaves the send-data object
                    // alone before calling sendData, as do the switch, zero-speed and light
                    // handlers.
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });

        onlockRadioGroup = (RadioGroup) findViewById(R.id.onlockRadioGroup);
        onlockRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    if (i == R.id.onlockBt){
                        // Writes "03" or "00" both to the stored drive model and to sendData's
                        // driveModel, the same field the driving-mode dialog sets to "00", "01" or
                        // "02".
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setDriveModel("03");
                        sjtyBleFunction.getSendData().driveModel = "03";
                    }else if (i == R.id.nolockBt){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setDriveModel("00");
                        sjtyBleFunction.getSendData().driveModel = "00";
                    }
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });


        // 控制器开关
        rg_ctlSwtich = (RadioGroup) findViewById(R.id.rg_ctlSwtich);
        rg_ctlSwtich.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Same guard and flow as the cruise group: store the boolean, then call sendData.
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    if (i == R.id.rb_ctlSwtich_off){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setControllerSwitch(false);
                    }else if (i == R.id.rb_ctlSwtich_on){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setControllerSwitch(true);
                    }
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 零速开关
        rg_zeroSwtich = (RadioGroup) findViewById(R.id.rg_zeroSwtich);
        rg_zeroSwtich.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // When disconnected, the toast shows and the stored zero-speed flag is left as it
                // was.
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    if (i == R.id.rb_zero_swtich_off){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setControllerZero(false);
                    }else if (i == R.id.rb_zero_swtich_on){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setControllerZero(true);
                    }
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });


        // 是否开启大灯
        rg_light = (RadioGroup) findViewById(R.id.rg_light);
        rg_light.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The stored light flag is updated before sendData is called, so the send runs
                // after the new value is in place.
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    if (i == R.id.rb_light_off){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setControllerLigth(false);
                    }else if (i == R.id.rb_light_on){
                        SharedPreferencesHelper.getInstance(SettingsActivity.this).setControllerLigth(true);
                    }
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });

        screenRadio = (RadioGroup) findViewById(R.id.screenRadio);
        // No connection check, so this choice is saved even while the controller is disconnected.
        screenRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                //屏幕常亮业务逻辑是单独的，不需要与硬件通信
                if (i == R.id.screen_off){
                    SharedPreferencesHelper.getInstance(SettingsActivity.this).setScreenOn(0);
                }else if (i == R.id.screen_on){
                    SharedPreferencesHelper.getInstance(SettingsActivity.this).setScreenOn(1);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable row, the back button and the controller-settings
        // row, dispatching on the view id.
        switch (view.getId()){
            case R.id.lunjingView:
                setLunjingDialog();
                break;
            case R.id.cijishuView:
                setCijishuDialog();
                break;
            case R.id.xiansuView:
                setXianshuDialog();
                break;
            case R.id.drivingModeView:
                setDrivingModeDialog();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.controller_set:
                startActivity(new Intent(this, ControllerSetActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a cyclic wheel of diameters, preselects the stored one, and on confirm stores,
     * displays and sends the chosen value.
     */
    private void setLunjingDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.lunjing_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

        //初始数据0
        double temp = 0;
        // temp grows by 0.5 before each add, so the labels run 15.0 (i=1, temp 0.5) up to 30.0
        // (i=31, temp 15.5): 31 steps of 0.5.
        for (int i = 1;i <= 31;i++){
            temp = temp+0.5;
            lunjingData.add((15.0+temp-0.5)+"");
        }

        String currLunjing = SharedPreferencesHelper.getInstance(getApplicationContext()).getLunjin();
        Double lunjing = Double.parseDouble(currLunjing);
        // Maps the stored diameter to its label index at two labels per unit, for example "26.0"
        // gives (26-15)*2 = 22, and index 22 is 15+11 = 26.0.
        int selection = (int) ((lunjing-15)*2);

        lunjingWheel = (CycleWheelView) v.findViewById(R.id.lunjingWheel);

        lunjingWheel.setLabels(lunjingData);
        lunjingWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));

        lunjingWheel.setCycleEnable(true);
        lunjingWheel.setSelection(selection);       //设置默认选中项

        // If setWheelSize throws, the trace is printed and the dialog still opens.
        try {
            lunjingWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        lunjingWheel.setAlphaGradual(0.6f);
        lunjingWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        lunjingWheel.setSolid(Color.WHITE, Color.WHITE);
        //设置选择监听器
        lunjingWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Only this listener updates lunjingValue; the confirm button reads it when
                // pressed.
                lunjingValue = position;
            }
        });

        Button cancelBt = (Button) v.findViewById(R.id.cancelBt);
        Button sureBt = (Button) v.findViewById(R.id.sureBt);

        final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });

        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, so it goes away whether or not the send goes ahead.
                loadingDialog.dismiss();
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    lunjingWheelView.setVisibility(View.GONE);
                    lunjingText.setText(lunjingData.get(lunjingValue) + "");

                    SharedPreferencesHelper.getInstance(SettingsActivity.this).setLunjin(lunjingData.get(lunjingValue));
                    // The label is scaled by ten to a whole number before conversion, for example
                    // "26.5" becomes 265, then StringHexUtils.ten2SixteenOfTwoByte produces the
                    // send-data lunjing field.
                    int lunjing = (int) (Float.valueOf(lunjingData.get(lunjingValue))*10);
                    sjtyBleFunction.getSendData().lunjing = StringHexUtils.ten2SixteenOfTwoByte(lunjing);
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });

        loadingDialog.show();
    }

    /**
     * Same dialog pattern as the wheel-diameter picker, over a list of even counts.
     */
    private void setCijishuDialog(){

        View v = LayoutInflater.from(this).inflate(R.layout.cijishu_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

        cijishuWheel = (CycleWheelView) v.findViewById(R.id.cijishuWheel);

        // Adds 35 labels: 2, 4, 6 up to 70.
        for (int i = 1;i <= 35;i++){
            cijishuData.add(2*i+"");
        }

        String currCijishu = SharedPreferencesHelper.getInstance(getApplicationContext()).getCjishu();
        int cijishu = Integer.parseInt(currCijishu);
        // Label index is half the stored count minus one, for example "20" gives 9, the label
        // "20"; an odd count such as 21 also gives 9 by integer division.
        int selection = (cijishu/2)-1;

        cijishuWheel.setLabels(cijishuData);
        cijishuWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));

        cijishuWheel.setCycleEnable(true);
        // A stored count below 2 gives a negative index here, for example "0" gives -1.
        cijishuWheel.setSelection(selection);       //设置默认选中项

        try {
            cijishuWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        cijishuWheel.setAlphaGradual(0.6f);
        cijishuWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        cijishuWheel.setSolid(Color.WHITE, Color.WHITE);
        //设置选择监听器
        cijishuWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                cijishuValue = position;
            }
        });

        Button cancelBt = (Button) v.findViewById(R.id.cancelBt);
        Button sureBt = (Button) v.findViewById(R.id.sureBt);

        final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });

        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    cijishuWheelView.setVisibility(View.GONE);
                    cijishuText.setText(cijishuData.get(cijishuValue)+"");

                    // The label is parsed to an int, stored as a string, and converted with
                    // ten2SixteenOfOneByte for testSpeedCount, so 20 is stored as "20" and passed
                    // on as 20.
                    int cijishu = Integer.valueOf(cijishuData.get(cijishuValue));
                    SharedPreferencesHelper.getInstance(getApplicationContext()).setCjishu(""+cijishu);
                    sjtyBleFunction.getSendData().testSpeedCount = StringHexUtils.ten2SixteenOfOneByte(cijishu);
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });

        loadingDialog.show();
    }

    /**
     * Same dialog pattern again, for the speed-limit values.
     */
    private void setXianshuDialog(){

        View v = LayoutInflater.from(this).inflate(R.layout.xiansu_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

        // This looks up the id cijishuWheel inside the xiansu_dialog layout.
        xianshuWheel = (CycleWheelView) v.findViewById(R.id.cijishuWheel);

        // Adds seven labels in steps of ten: 40, 50 up to 100.
        for (int i = 4;i <= 10;i++){
            xianshuData.add(10*i+"");
        }

        String xianshuStr = SharedPreferencesHelper.getInstance(getApplicationContext()).getXiansu();
        // Subtracts the first value and divides by the step, for example "70" gives (70-40)/10 =
        // 3, the label "70".
        int selection = (Integer.parseInt(xianshuStr)-40)/10;

        xianshuWheel.setLabels(xianshuData);
        xianshuWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));

        xianshuWheel.setCycleEnable(true);
        xianshuWheel.setSelection(selection);       //设置默认选中项

        try {
            xianshuWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        xianshuWheel.setAlphaGradual(0.6f);
        xianshuWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        xianshuWheel.setSolid(Color.WHITE, Color.WHITE);
        //设置选择监听器
        xianshuWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                xianshuValue = position;
            }
        });

        Button cancelBt = (Button) v.findViewById(R.id.cancelBt);
        Button sureBt = (Button) v.findViewById(R.id.sureBt);

        final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });

        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    xianshuWheelView.setVisibility(View.GONE);

                    // The chosen label is parsed once and the same int is shown, stored as a
                    // string, and converted with ten2SixteenOfTwoByte for xianSuZhi.
                    int xianshu = Integer.parseInt(xianshuData.get(xianshuValue));

                    xiansuText.setText(xianshu+"");
                    SharedPreferencesHelper.getInstance(getApplicationContext()).setXiansu(""+xianshu);
                    sjtyBleFunction.getSendData().xianSuZhi = StringHexUtils.ten2SixteenOfTwoByte(xianshu);
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });

        loadingDialog.show();
    }

    /**
     * Shows three options with a check flag each; taps only change drivingMode and the flags, and
     * the stored mode is written only when confirm succeeds.
     */
    private void setDrivingModeDialog(){
        View v = LayoutInflater.from(this).inflate(R.layout.driving_mode_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

        final ImageView zuliFlag = (ImageView) v.findViewById(R.id.zuliFlag);
        final ImageView dianFlag = (ImageView) v.findViewById(R.id.dianFlag);
        final ImageView zuliDianFlag = (ImageView) v.findViewById(R.id.zuliDianFlag);

        int mode = SharedPreferencesHelper.getInstance(getApplicationContext()).getDrivingMode();
        // Loading the stored mode into the field means confirming without a tap sends the same
        // mode again.
        drivingMode = mode;
        // Only the flag for the current mode is made visible here; the other two keep the
        // visibility set in the layout until a tap hides them.
        if (mode == 0){
            zuliFlag.setVisibility(View.VISIBLE);
        }else if (mode == 1){
            dianFlag.setVisibility(View.VISIBLE);
        }else {
            zuliDianFlag.setVisibility(View.VISIBLE);
        }

        RelativeLayout zuliView = (RelativeLayout) v.findViewById(R.id.zuliView);
        zuliView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog loads the stored mode into drivingMode, so confirming without
                // a tap keeps the mode whose flag is shown.
                drivingMode = 0;
                zuliFlag.setVisibility(View.VISIBLE);
                dianFlag.setVisibility(View.GONE);
                zuliDianFlag.setVisibility(View.GONE);
            }
        });

        RelativeLayout dianView = (RelativeLayout) v.findViewById(R.id.dianView);
        dianView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drivingMode = 1;
                zuliFlag.setVisibility(View.GONE);
                dianFlag.setVisibility(View.VISIBLE);
                zuliDianFlag.setVisibility(View.GONE);
            }
        });

        RelativeLayout zuliDianView = (RelativeLayout) v.findViewById(R.id.zuliDianView);
        zuliDianView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drivingMode = 2;
                zuliFlag.setVisibility(View.GONE);
                dianFlag.setVisibility(View.GONE);
                zuliDianFlag.setVisibility(View.VISIBLE);
            }
        });

        Button cancelBt = (Button) v.findViewById(R.id.cancelBt);
        Button sureBt = (Button) v.findViewById(R.id.sureBt);

        final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });

        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
                if (sjtyBleFunction != null && SjtyApplication.bleStatus){
                    // The int mode is stored and drivingText is refreshed with the same 0, 1,
                    // other mapping that initView uses.
                    SharedPreferencesHelper.getInstance(getApplicationContext()).setDrivingMode(drivingMode);
                    if (drivingMode == 0){
                        drivingText.setText(getString(R.string.zuliqudong));
                    }else if (drivingMode == 1){
                        drivingText.setText(getString(R.string.diandong));
                    }else {
                        drivingText.setText(getString(R.string.zuli_dian_qudong));
                    }
                    // String concatenation gives a two-character code, for example mode 2 becomes
                    // "02"; this overwrites any "03" or "00" set earlier by the lock group.
                    sjtyBleFunction.getSendData().driveModel = "0"+drivingMode;
                    sjtyBleFunction.sendData(SettingsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                }
            }
        });

        loadingDialog.show();
    }
}
