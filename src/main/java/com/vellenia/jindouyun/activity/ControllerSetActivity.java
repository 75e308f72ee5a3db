/*
 * Shows eight on/off controller options, each a radio group whose state is kept in
 * SharedPreferencesHelper, and calls sjtyBleFunction.sendData whenever one of them changes.
 * onCreate inflates the layout, then initRadio copies each stored boolean onto that group's "on"
 * button, and only afterwards does setUpView find each group and attach a listener that stores the
 * new choice and then calls sendData. Each group is tied to one getter/setter pair, and the
 * pairing used in initRadio must match the one in the listeners, or a toggle would write a
 * different preference than the one it displays.
 */
package com.vellenia.jindouyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;

/**
 * 控制器设置
 */
public class ControllerSetActivity extends BaseActivity {

    /**
     * These group fields are assigned only in setUpView; initRadio reaches the buttons directly by
     * id and never uses them.
     */
    private RadioGroup rg_ctlSwtich; //关闭/打开控制器
    private RadioGroup rg_zeroSwtich;
    private RadioGroup rg_light; //关闭/打开灯光
    private RadioGroup rg_error;
    private RadioGroup rg_qiehuan_xun_fangshi;
    private RadioGroup rg_xiansu;
    private RadioGroup rg_xuyao_xunhang; //关闭/打开需要巡航
    private RadioGroup rg_qiehuan_xunhang; //关闭/打开巡航

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller_set);

        // Order matters: restoring the buttons before any listener exists keeps setChecked from
        // firing onCheckedChanged, which would otherwise rewrite every preference and call
        // sendData once per group during startup.
        initRadio();
        setUpView();
    }

    /**
     * Only the "on" button of each group is touched, so a stored false unchecks that button rather
     * than checking its "off" partner.
     */
    private void initRadio() {
        boolean ctrSwitch = SharedPreferencesHelper.getInstance(this).getControllerSwitch();
        boolean zeroSwtich= SharedPreferencesHelper.getInstance(this).getControllerZero();
        boolean light = SharedPreferencesHelper.getInstance(this).getControllerLigth();
        boolean error= SharedPreferencesHelper.getInstance(this).getControllerError();
        // qiehuanXunFangshi reads the QieHuanXunHang getter, while the two xunhang groups read the
        // Zhuangtai and Zhuangtai2 getters; the listeners in setUpView use the same pairing.
        boolean qiehuanXunFangshi = SharedPreferencesHelper.getInstance(this).getControllerQieHuanXunHang();
        boolean xiansu = SharedPreferencesHelper.getInstance(this).getControllerXiansu();
        boolean xuyaoXunhang = SharedPreferencesHelper.getInstance(this).getControllerQieHuanXunHangZhuangtai();
        boolean qiehuanXunhang = SharedPreferencesHelper.getInstance(this).getControllerQieHuanXunHangZhuangtai2();

        ((RadioButton)findViewById(R.id.rb_ctlSwtich_on)).setChecked(ctrSwitch);
        ((RadioButton)findViewById(R.id.rb_zero_swtich_on)).setChecked(zeroSwtich);
        ((RadioButton)findViewById(R.id.rb_light_on)).setChecked(light);
        ((RadioButton)findViewById(R.id.rb_error_on)).setChecked(error);
        ((RadioButton)findViewById(R.id.rb_qiehuan_xun_fangshi_on)).setChecked(qiehuanXunFangshi);
        ((RadioButton)findViewById(R.id.rb_xiansu_on)).setChecked(xiansu);
        ((RadioButton)findViewById(R.id.rb_xuyao_xunhang_on)).setChecked(xuyaoXunhang);
        ((RadioButton)findViewById(R.id.rb_qiehuan_xunhang_on)).setChecked(qiehuanXunhang);
    }

    private Button backBt;

    private void setUpView() {
        // Made visible and given the back icon here; tapping it only finishes the activity,
        // because every option has already been stored at the moment it was toggled.
        backBt = (Button) findViewById(R.id.back);
        backBt.setVisibility(View.VISIBLE);
        backBt.setBackgroundResource(R.drawable.back_icon);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rg_ctlSwtich = (RadioGroup) findViewById(R.id.rg_ctlSwtich);
        rg_ctlSwtich.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every listener follows this pattern: the off id stores false and the on id
                // stores true. Any other id, such as -1 when a group is cleared, leaves the
                // preference unchanged but still reaches sendData.
                if (checkedId == R.id.rb_ctlSwtich_off) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerSwitch(false);
                } else if (checkedId == R.id.rb_ctlSwtich_on) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerSwitch(true);
                }
                // sendData receives only the activity, not the new value or which group changed,
                // and it runs after the preference write.
                sjtyBleFunction.sendData(ControllerSetActivity.this);
            }
        });
        rg_zeroSwtich = (RadioGroup) findViewById(R.id.rg_zeroSwtich);
        rg_zeroSwtich.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_zero_swtich_off) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerZero(false);
                } else if (checkedId == R.id.rb_zero_swtich_on) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerZero(true);
                }
                sjtyBleFunction.sendData(ControllerSetActivity.this);
            }
        });
        // Same pattern for the light option, stored through setControllerLigth, which initRadio
        // reads back with getControllerLigth.
        rg_light = (RadioGroup) findViewById(R.id.rg_light);
        rg_light.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_light_off) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerLigth(false);
                } else if (checkedId == R.id.rb_light_on) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerLigth(true);
                }
                sjtyBleFunction.sendData(ControllerSetActivity.this);
            }
        });
        rg_error = (RadioGroup) findViewById(R.id.rg_error);
        rg_error.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_error_off) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerError(false);
                } else if (checkedId == R.id.rb_error_on) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerError(true);
                }
                sjtyBleFunction.sendData(ControllerSetActivity.this);
            }
        });
        // Writes the QieHuanXunHang preference, the one initRadio loads into
        // rb_qiehuan_xun_fangshi_on.
        rg_qiehuan_xun_fangshi  = (RadioGroup) findViewById(R.id.rg_qiehuan_xun_fangshi);
        rg_qiehuan_xun_fangshi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_qiehuan_xun_fangshi_off) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerQieHuanXunHang(false);
                } else if (checkedId == R.id.rb_qiehuan_xun_fangshi_on) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerQieHuanXunHang(true);
                }
                sjtyBleFunction.sendData(ControllerSetActivity.this);
            }
        });
        rg_xiansu = (RadioGroup) findViewById(R.id.rg_xiansu);
        rg_xiansu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_xiansu_off) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerXiansu(false);
                } else if (checkedId == R.id.rb_xiansu_on) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerXiansu(true);
                }
                sjtyBleFunction.sendData(ControllerSetActivity.this);
            }
        });
        // Writes the Zhuangtai preference, matching initRadio's xuyaoXunhang value.
        rg_xuyao_xunhang = (RadioGroup) findViewById(R.id.rg_xuyao_xunhang);
        rg_xuyao_xunhang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_xuyao_xunhang_off) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerQieHuanXunHangZhuangtai(false);
                } else if (checkedId == R.id.rb_xuyao_xunhang_on) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerQieHuanXunHangZhuangtai(true);
                }
                sjtyBleFunction.sendData(ControllerSetActivity.this);
            }
        });
        // Writes Zhuangtai2; swapping this setter with the previous group's would make each toggle
        // change the other group's stored value.
        rg_qiehuan_xunhang = (RadioGroup) findViewById(R.id.rg_qiehuan_xunhang);
        rg_qiehuan_xunhang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_qiehuan_xunhang_off) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerQieHuanXunHangZhuangtai2(false);
                } else if (checkedId == R.id.rb_qiehuan_xunhang_on) {
                    SharedPreferencesHelper.getInstance(ControllerSetActivity.this).setControllerQieHuanXunHangZhuangtai2(true);
                }
                // As with the other seven groups, every checked change here produces its own
                // sendData call, so toggling all options one by one sends eight times.
                sjtyBleFunction.sendData(ControllerSetActivity.this);
            }
        });

    }
}
