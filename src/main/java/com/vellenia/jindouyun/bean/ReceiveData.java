/*
 * Holds status fields read from the controller as strings and turns them into numbers or a fault
 * message. The numeric getters guard their field the same way and convert it with
 * StringHexUtils.sixteenStr2Ten. getGuzhang joins the two status strings into one bit string and
 * maps the first set flag to a localized message. The nested interfaces hold bit-mask constants
 * for the two status bytes.
 */
package com.vellenia.jindouyun.bean;

import android.content.Context;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.utils.LogUtils;
import com.vellenia.jindouyun.utils.StringHexUtils;

/**
 * description : 接收故障、速度
 */

public class ReceiveData {

    /**
     * All fields are public strings, and the getters treat null, empty and the literal text "null"
     * as absent.
     */
    public String dianciRongLiang;//电池容量
    public String suduFankui;//速度反馈
    public String shengyuLicheng;//剩余里程
    public String statusOne;
    public String statusTow;
    public String dianliubizhi;
    public String yunxinDianliu;

    /**
     * Returns 0 for an absent value, so a missing reading and a real zero look the same to the
     * caller.
     */
    public int getBattery(){
        if(dianciRongLiang != null && !dianciRongLiang.equals("") && !dianciRongLiang.equals("null")){
            return StringHexUtils.sixteenStr2Ten(dianciRongLiang);
        }
        return 0;
    }

    /*
     * 速度反馈
     */
    public int getSpeed() {
        if(suduFankui != null && !suduFankui.equals("") && !suduFankui.equals("null")){
            return StringHexUtils.sixteenStr2Ten(suduFankui);
        }
        return 0;
    }

    /*
        剩余里程
     */
    public int getMileage(Context context) {
        if(shengyuLicheng != null && !shengyuLicheng.equals("") && !shengyuLicheng.equals("null")){
            return StringHexUtils.sixteenStr2Ten(shengyuLicheng) ;
        }
        return 0;
    }

    /*
        故障信息
     */
    public String getGuzhang(Context context) {
        // Returns "" when either status is null; the concatenation test only passes when both
        // strings are empty.
        if (statusOne == null || statusTow == null || (statusTow+statusOne).equalsIgnoreCase("")) {
            return "";
        }

        // statusOne comes first, so its bits lead the combined string and statusTow's bits follow.
        String guzhang = StringHexUtils.hexStr2BinStr(statusOne+statusTow);
        LogUtils.debug("","guzhang----"+guzhang);
        // Positions are tested in a fixed order and the first '1' wins, so only one message is
        // returned even when several flags are set; positions 0 and 6 to 9 are never tested.
        if(guzhang.charAt(1) == '1'){
            return context.getString(R.string.huoerguzhang)+"\n";
        }else if(guzhang.charAt(2) == '1'){
            return context.getString(R.string.zhangbaguzhang)+"\n";
        }else if(guzhang.charAt(3) == '1'){
            return context.getString(R.string.kongzhiqiguzhang)+"\n";
        }else if(guzhang.charAt(4) == '1'){
            return context.getString(R.string.qianyabaohu)+"\n";
        }else if(guzhang.charAt(5) == '1'){
            return context.getString(R.string.zhegnzaixunhang)+"\n";
        }else if(guzhang.charAt(10) == '1'){
            return context.getString(R.string.duandianshabaqidong)+"\n";
        }else if(guzhang.charAt(11) == '1'){
            return context.getString(R.string.tongxunguzhang)+"\n";
        }

        return "";
    }

    /**
     * Single-bit masks covering all eight bits of one byte, from 1 up to 128.
     */
    public interface ControllerStatusOne {
        int ControllerStatusOneDefect = 1;
        int ControllerStatusOneReserve = 2;
        int ControllerStatusOneCruiseStatus = 4 ;
        int ControllerStatusOneQianYaBaoHu = 8 ;
        int ControllerStatusOneKongzhiqiGuZhang = 16;
        int ControllerStatusOneZhuanBaGuzhang = 32;
        int ControllerStatusOneHuoerGuzhang = 64;
        int ControllerStatusOneXunHangStatus = 128;
    }

    public interface ControllerStatusTow {
        int ControllerStatusTowReserve = 0;
        int ControllerStatusTowLikeHuifu = 2;
        int ControllerStatusTowLanYaLikeHuifu = 4;
        int ControllerStatusTowNoUser = 8;
        int ControllerStatusTowTongXinGuzhang = 16;
        int ControllerStatusTowDuanDianShaBa = 32;
        int ControllerStatusTowQuanGanqi = 64;
        int ControllerStatusTowShuiPinStatus = 128;
    }
}
