/*
 * Persists app settings in one private SharedPreferences file through a process-wide singleton.
 * getInstance builds the instance on its first call and returns that same instance on every later
 * call, so all readers and writers share one SharedPreferences object. Each setting is a key with
 * a setter that edits, puts and commits, and a getter that reads with a fixed default. Values
 * therefore survive restarts, and a key never saved yields its default instead of null. Depending
 * on the setting, values are stored as int, String or boolean.
 */
package com.vellenia.jindouyun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key strings are what gets written to disk. Renaming one leaves earlier saved values under
 * the old key, where the getter no longer finds them and falls back to its default.
 */
public class SharedPreferencesHelper {
    private final static String TAG = "SharedPreferencesHelper";
    /**
     * Set once by getInstance and never cleared, so the application context from the first call is
     * kept for the life of the process.
     */
    private static SharedPreferencesHelper spm;// 将SharedPreferencesHelper构造类
    // 定义成单例模式
    private SharedPreferences sp;
    private static final String BRIDGECONFIG="bridgeConfig";



    // 写入sp文件的名字
    private static final String SPFNAME = "spfname";
    private Context mContext;

    /**
     * 获取本类的实例
     *
     * @param c
     * @return 返回内容的管理者实例
     */
    public static SharedPreferencesHelper getInstance(Context c) {

        // Only the first call's Context is used; Contexts passed on later calls are ignored.
        if (spm == null) {
            // Because of getApplicationContext, the static instance keeps the application rather
            // than the Activity or Service passed in.
            spm = new SharedPreferencesHelper(c.getApplicationContext
                    ());
        }

        return spm;
    }

    /**
     * 构造函数
     */
    private SharedPreferencesHelper(Context c) {

        mContext = c;
        // MODE_PRIVATE limits the file "spfname" to this app. getSharedPreferences hands back the
        // same object for the same name within a process.
        sp = c.getSharedPreferences(SPFNAME, Context.MODE_PRIVATE);
    }
    /** userId */
    private static final String userId = "userId";

    /**
     * 设置用户id
     */
    public void setUserId(int
                               userIds) {
        // Every setter follows these same edit, put and commit steps. commit() writes to disk on
        // the calling thread before it returns, so calling it often from the UI thread holds that
        // thread up.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(userId, userIds);
        editor.commit();
    }
    /**
     * 获取用户id
     */
    public int getUserId() {
        // Returns 0 until setUserId has run.
        return sp.getInt(userId, 0);
    }

    /** 跑轮直径 */
    private static final String Lunjin = "Lunjin";

    /**
     * 设置跑轮直径
     */
    public void setLunjin(String lunjin) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Lunjin, lunjin);
        editor.commit();
    }
    /**
     * 获取跑轮直径
     */
    public String getLunjin() {
        // Stored as a String rather than a number, so callers parse it; it returns "26.0" when
        // unset.
        return sp.getString(Lunjin, "26.0");
    }
    /** 磁极数 */
    private static final String Cjishu = "Cjishu";
    /**
     * 设置磁极数
     */
    public void setCjishu(String cjishu) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Cjishu, cjishu);
        editor.commit();
    }
    /**
     * 获取磁极数
     */
    public String getCjishu() {
        // Returns "60" when unset. Like the other String settings, a value that is not numeric is
        // stored as given.
        return sp.getString(Cjishu, "60");
    }
    /** 限速 */
    private static final String Xiansu = "Xiansu";

    /**
     * 设置限速
     */
    public void setXiansu(String xiansu) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Xiansu, xiansu);
        editor.commit();
    }
    /**
     * 获取限速
     */
    public String getXiansu() {
        // Returns "100" when unset.
        return sp.getString(Xiansu, "100");
    }
    /** 公英制 */
    private static final String unit = "unit";

    /**
     * 设置公英制
     */
    public void setUnit(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(unit, value);
        editor.commit();
    }
    /**
     * 获取公英制
     */
    public String getUnit() {
        // The getters for unit, limtSpeed, Xunhang, Lock and stall all share the default "00", a
        // two-character string rather than "0".
        return sp.getString(unit, "00");
    }
    /** 限速提醒 */
    private static final String limtSpeed = "limtSpeed";

    /**
     * 设置限速提醒开关
     */
    public void setLimtSpeed(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(limtSpeed, value);
        editor.commit();
    }
    /**
     * 获取开关状态
     */
    public String getLimtSpeed() {
        return sp.getString(limtSpeed, "00");
    }
    /** 巡航 */
    private static final String Xunhang = "Xunhang";

    /**
     * 设置定速巡航开关
     */
    public void setXunhang(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Xunhang, value);
        editor.commit();
    }
    /**
     * 获取开关状态
     */
    public String getXunhang() {
        return sp.getString(Xunhang, "00");
    }
    /**
     * 锁车模式（0.普通模式1.驻车转动2.密码锁车模式3.联动锁屏)
     */
    private final String Lock="Lock";
    /**
     * 设置锁车模式
     * @param drivingModel
     */
    public void setDriveModel(String drivingModel){
        // Stored under the key "Lock" even though the methods are named setDriveModel and
        // getDriveModel. It is a String and is separate from setDrivingMode, which stores an int
        // under "drivingMode".
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Lock,drivingModel);
        editor.commit();
    }
    /**
     * 获取锁车模式开关
     */
    public String getDriveModel(){
        return  sp.getString(Lock, "00");
    }
    /**
     * 起步
     */
    private final String stall="stall";
    /**
     * 设置起步方式
     * @param stall1 起步方式
     */
    public void setStall(String stall1){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(stall,stall1);
        editor.commit();
    }
    /**
     * 获取起步方式
     */
    public String getStall(){
        // The starting mode is kept here as a String and also as an int through setDrivingMode.
        // These are two separate keys, and writing one does not update the other.
        return  sp.getString(stall, "00");
    }
    /**
     * 电机控制器 开关
     */
    private static final String setControllerSwitch="setControllerSwitch";
    /**
     * 保存电机控制器开关
     * @param onOff 当前开关是否打开
     */
    public void setControllerSwitch(boolean onOff){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(setControllerSwitch,onOff);
        editor.commit();
    }

    /**
     * 获取电机控制器开关
     */
    public boolean getControllerSwitch(){
        // getControllerSwitch, getControllerZero and getControllerQieHuanXunHangZhuangtai default
        // to true; the other boolean getters default to false.
        return  sp.getBoolean(setControllerSwitch, true);
    }
    /**
     * 电机控制器0设置
     */
    private static final String setControllerZero="setControllerZero";
    /**
     * 保存电机控制器0设置
     * @param onOff 当前开关是否打开
     */
    public void setControllerZero(boolean onOff){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(setControllerZero,onOff);
        editor.commit();
    }

    /**
     * 获取电机控制器0设置
     */
    public boolean getControllerZero(){
        return  sp.getBoolean(setControllerZero, true);
    }
    /**
     * 电机控制器灯光设置
     */
    private static final String setControllerLigth="setControllerLigth";
    /**
     * 保存控制器灯光设置
     * @param onOff 当前开关是否打开
     */
    public void setControllerLigth(boolean onOff){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(setControllerLigth,onOff);
        editor.commit();
    }
    /**
     * 获取电机控制器灯光设置
     */
    public boolean getControllerLigth(){
        return  sp.getBoolean(setControllerLigth, false);
    }
    /**
     * 电机控制器老年机设置
     */
    private static final String setControllerError="setControllerError";
    /**
     * 保存电机控制器老年机设置
     * @param onOff 是否打开
     */
    public void setControllerError(boolean onOff){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(setControllerError,onOff);
        editor.commit();
    }

    /**
     * 获取电机控制器老年机设置
     */
    public boolean getControllerError(){
        return  sp.getBoolean(setControllerError, false);
    }
    /**
     * 电机控制器切换巡航
     */
    private static final String setControllerXunHang="setControllerXunHang";
    /**
     * 保存电机控制器切换巡航
     * @param onOff 是否打开
     */
    public void setControllerQieHuanXunHang(boolean onOff){
        // Saved under the key "setControllerXunHang", which does not match the method name.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(setControllerXunHang,onOff);
        editor.commit();
    }

    /**
     * 获取电机控制器切换巡航
     */
    public boolean getControllerQieHuanXunHang(){
        return  sp.getBoolean(setControllerXunHang, false);
    }
    /**
     * 电机控制器限速
     */
    private static final String setControllerXiansu="setControllerXiansu";
    /**
     * 保存电机控制器限速
     * @param onOff 是否打开
     */
    public void setControllerXiansu(boolean onOff){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(setControllerXiansu,onOff);
        editor.commit();
    }

    /**
     * 获取电机控制器限速
     */
    public boolean getControllerXiansu(){
        return  sp.getBoolean(setControllerXiansu, false);
    }

    /**
     * 电机控制切换巡航转状态
     */
    private static final String setControllerQieHuanXunHangZhuangtai="setControllerQieHuanXunHangZhuangtai";
    /**
     * 保存电机控制器切换巡航状态
     * @param onOff 是否打开
     */
    public void setControllerQieHuanXunHangZhuangtai(boolean onOff){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(setControllerQieHuanXunHangZhuangtai,onOff);
        editor.commit();
    }

    /**
     * 获取电机控制器切换巡航状态
     */
    public boolean getControllerQieHuanXunHangZhuangtai(){
        return  sp.getBoolean(setControllerQieHuanXunHangZhuangtai, true);
    }
    /**
     * 电机控制切换巡航转状态2
     */
    private static final String setControllerQieHuanXunHangZhuangtai2="setControllerQieHuanXunHangZhuangtai2";
    /**
     * 保存电机控制器切换巡航状态2
     * @param onOff 是否打开
     */
    public void setControllerQieHuanXunHangZhuangtai2(boolean onOff){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(setControllerQieHuanXunHangZhuangtai2,onOff);
        editor.commit();
    }

    /**
     * 获取电机控制器切换巡航状态2
     */
    public boolean getControllerQieHuanXunHangZhuangtai2(){
        return  sp.getBoolean(setControllerQieHuanXunHangZhuangtai2, false);
    }
    /**
     * 设置密码
     */
    private final String Password="Password";
    /**
     * 设置密码
     */
    public void setPassword(String  Passwords) {

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Password, Passwords);
        editor.commit();
    }

    /**
     * 获取密码
     */
    public String getPassword() {

        // Returns an empty string rather than null when nothing is saved, as getMac does.
        return sp.getString(Password, "");
    }
    /**
     * Read back with getInt. Putting a different type under this key would make getInt throw
     * ClassCastException.
     */
    private static final String drivingMode = "drivingMode";
    /**
     * 设置起步模式
     * @param drivingModeOn
     */
    public void setDrivingMode(int drivingModeOn){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(drivingMode,drivingModeOn);
        editor.commit();
    }
    public int getDrivingMode(){
        // Defaults to 2 when never set, unlike getScreenOn (0) and getCurrLevel (1).
        return  sp.getInt(drivingMode, 2);
    }
    /***
     * 联动锁屏 开关
     */
    private final String ScreenOn="ScreenOn";
    /**
     * 设置联动锁屏开关
     * @param ScreenOn1 当前设置锁屏模式
     */
    public void setScreenOn(int ScreenOn1){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(ScreenOn,ScreenOn1);
        editor.commit();
    }
    /**
     * 获取联动锁屏开关
     */
    public int getScreenOn(){
        return  sp.getInt(ScreenOn, 0);
    }
    /***
     * 当前档位值
     */
    private final String CurrLevel="CurrLevel";
    /**
     * 设置档位
     * @param CurrLevel1  当前设置档位模式
     */
    public void setCurrLevel(int CurrLevel1){
        // Any int is stored as given.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(CurrLevel,CurrLevel1);
        editor.commit();
    }
    /**
     * 获取档位
     */
    public int getCurrLevel(){
        // Returns 1 when no gear has been saved.
        return  sp.getInt(CurrLevel, 1);
    }


    /**
     * 设置mac值
     * @param mac  设备mac地址
     */
    public void setMac(String mac){
        SharedPreferences.Editor editor = sp.edit();
        // The key comes from Constant.MAC, so other code that uses that constant refers to this
        // same stored value.
        editor.putString(Constant.MAC,mac);
        editor.commit();
    }
    /**
     * 获取mac值
     */
    public String getMac(){
        return  sp.getString(Constant.MAC,"");
    }
}
