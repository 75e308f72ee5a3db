/*
 * Builds a command frame as a hex string that ends in an XOR checksum. The constructor sets the
 * header fields. objectToBytes refreshes three fields from SharedPreferencesHelper, appends every
 * field in a fixed order, converts the text to bytes and passes them to check, whose result is
 * appended last. The other fields keep their defaults unless they are set directly, and the nested
 * interfaces hold constant codes.
 */
package com.vellenia.jindouyun.bean;

import android.content.Context;

import com.vellenia.jindouyun.utils.LogUtils;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.utils.StringHexUtils;

/**
 * 功能：发送命令类
 */

public class SendData {

    private static final String TAG = "SendData";

    /**
     * Each field holds hex text whose length fixes its width in the frame: two characters for one
     * byte, four for two bytes.
     */
    public String address = "03";//地址
    public String length = "14";//长度

    public String command = "01";//指令

    public String driveModel = "00";//驾驶模式

    public String powerSet = "05";//动力档设置
    public String controllerSet = "00";//控制器设置

    public String testSpeedCount = "05";//测速次数
    public String lunjing = "00";//轮径
    public String zuliLinMinDu = "03";//阻力灵敏度
    public String zuliQidongQiangDu = "05";//阻力启动强度


    public String xianSuZhi = "0000";//限速值

    public String qianliuzhi = "0c";//前流值
    public String qianYaZhi = "0000";//前压值

    public String tiaosu = "0001";//调速值
    public String zuliLeixin = "00";//阻力类型

    public SendData(String address, String length, String command) {
        this.address = address;
        this.length = length;
        this.command = command;
    }


    /**
     * Overwrites testSpeedCount, lunjing and driveModel on every call, so values set on the
     * instance are replaced by the stored ones; a stored value that is not a number makes parseInt
     * or parseDouble throw.
     */
    public String objectToBytes(Context context) {

        //测速次数
        testSpeedCount = SharedPreferencesHelper.getInstance(context).getCjishu();
        int ce = Integer.parseInt(testSpeedCount);
        testSpeedCount = StringHexUtils.ten2Sixteen(ce);
        // A one-character result gets a leading zero so the field keeps two characters.
        testSpeedCount = testSpeedCount.length() == 1 ? "0" + testSpeedCount : testSpeedCount;

        //轮径
        String currLunjing = SharedPreferencesHelper.getInstance(context).getLunjin();

        Double lun = Double.parseDouble(currLunjing);
        // Scaled by ten and truncated toward zero: a stored 26.5 becomes 265 before
        // ten2SixteenOfTwoByte formats it.
        int b = (int) (lun * 10);
        lunjing = StringHexUtils.ten2SixteenOfTwoByte(b);


        //驾驶模式
        driveModel = "0" + SharedPreferencesHelper.getInstance(context).getDrivingMode();


        // The append order below is the frame layout; moving a field shifts every byte after it
        // and changes the checksum.
        StringBuilder sb = new StringBuilder();

        sb.append(address);
        sb.append(length);
        sb.append(command);

        sb.append(driveModel);

        sb.append(powerSet);
        sb.append(controllerSet);
        sb.append(testSpeedCount);
        sb.append(lunjing);
        sb.append(zuliLinMinDu);
        sb.append(zuliQidongQiangDu);


        sb.append(xianSuZhi);

        sb.append(qianliuzhi);
        sb.append(qianYaZhi);

        sb.append(tiaosu);
        sb.append(zuliLeixin);


        // The checksum covers every field from address through zuliLeixin, before the checksum
        // itself is added.
        byte[] cmd = StringHexUtils.hexStr2Bytes(sb.toString());

        byte checkByte = check(cmd);
        String checkStr = StringHexUtils.ten2SixteenOfOneByte(checkByte);

        sb.append(checkStr);
        return sb.toString();
    }


    /*
        效验检查
     */
    private byte check(byte[] data) {
        // XOR of every byte of the frame, which does not hold the checksum yet. For bytes [a, b,
        // c] the result is a ^ b ^ c. An empty array throws.
        byte xor = data[0];

        for (int i = 1; i < data.length; i++) {
            xor ^= data[i];
        }

        // Formatted only for the debug log; the raw byte is what gets returned.
        String b = StringHexUtils.byte2HexString(xor);
        LogUtils.debug(TAG, "b====" + b);
        return xor;
    }

    public interface PowerSet {
        int PowerSetThree = 0;
        int PowerSetFive = 1;
        int PowerSetNine = 2;
    }

    public interface ControllerSet {
        int ControllerSetNeedSwitchCruise = 1;
        int ControllerSetNeedCruise = 2;
        int ControllerSetSwitchCruiseFunnction = 8;
        int ControllerSetSpeedLimit = 4;
        int ControllerSetZenoQidong = 64;
        int ControllerSetTongxinGuZhang = 16;
        int ControllerSetLightingControl = 32;
        int ControllerSetSwitchStatus = 128;
    }

    /**
     * Integer codes 0 to 3; objectToBytes builds driveModel from the stored preference, not from
     * these.
     */
    public interface DriveModel {
        int DriveModelHelp = 0;
        int DriveModelPower = 1;
        int DriveModelHelpPower = 2;
        int DriveModelLock = 3;
    }

}
