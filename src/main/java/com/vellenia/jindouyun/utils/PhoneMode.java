/*
 * Reads android.os.Build.MODEL and picks per-device values by case-sensitive substring match: a
 * delay, a nearness distance figure, and yes/no checks for a few model markers. Each call reads
 * MODEL again, and nothing is cached.
 */
package com.vellenia.jindouyun.utils;

public class PhoneMode {
    public static final String Coolpad="Coolpad";
private static final String SAMSUNG="GT";
    private static final String TAG="PhoneMode";
    private static final String ASUS="ASUS";
    private static final String LENOVO ="Lenovo";

    /**
     * 获取手机型号
     */
    public static String getMode() {
        return android.os.Build.MODEL;
    }
    /**
     * Returns 1000 when MODEL contains "Coolpad" and 500 otherwise; the unit of the value is up to
     * callers.
     */
    public static int getDelay() {
        String model = android.os.Build.MODEL;
        LogUtils.debug("PhoneMode","model=="+model);
        if(model.contains(Coolpad)){
            return 1000;
        }else {
            return 500;
        }
    }
    /**
     * True when MODEL contains "GT", the value held in SAMSUNG.
     */
    public static boolean getPhoneMode() {
        String model = android.os.Build.MODEL;
        if(model.contains(SAMSUNG)) {
            return true;
        }else {
            return false;
        }
    }
    public static boolean isLenovo() {
        String model = android.os.Build.MODEL;
        if(model.contains(LENOVO)) {
            return true;
        }else {
            return false;
        }
    }
    public static boolean isAsus() {
        String model = android.os.Build.MODEL;
        if(model.contains(ASUS)) {
            return true;
        }else {
            return false;
        }
    }
    /***
     * 根据手机机型确认误差
     */
    public static double getDistance_nearly() {
        String model = android.os.Build.MODEL;
        // The checks run ASUS, then Lenovo, then GT, and the first marker found decides. For
        // example, a model containing both "ASUS" and "GT" gets 6.7, and one with none of them
        // gets 8.0.
        if(model.contains(ASUS)){
            return 6.7;
        }else if(model.contains(LENOVO)){
            return 9.3;
        }else if(model.contains(SAMSUNG)){
            return 6.5;
        }else {
            return 8.0;
        }
    }
}
