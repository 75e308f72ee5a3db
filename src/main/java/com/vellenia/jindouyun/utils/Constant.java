/*
 * Holds shared constants: integer codes for MAN and WOMAN, match results, the failure codes
 * GATT_NULL to TIMEOUT, temperature units and message types, plus strings used as broadcast
 * actions, extras or preference keys. SharedPreferencesHelper uses MAC as the key for the saved
 * device address. Sender and receiver must use the same constant, because a changed string no
 * longer matches broadcasts or preferences written with the old one.
 */
package com.vellenia.jindouyun.utils;

public class Constant {

    /**
     * 男
     */

    public static final int MAN = 0;

    /**
     * 女
     */
    public final static int WOMAN = 1;

    public static final String MAC = "mac";

    //通知栏广播
    public static final String LOSTALERT = "lostalert";
    //连接未断开返回
    public static final int CONNECTED = 3;
    //匹配成功返回
    public static final int FOUND = 2;

    //失联警报
    public static final String INTENLOSTFOUND = "intenlostfound";
    //遗失成功
    public static final String OUTLOSTFOUND = "outlostfound";
    //失联警报
    public static final String LOSTWARNNING = "lostwarnning";
    public static final String MINITES = "minites";          //设置时间广播
    public static final String TIMESET = "timeset";

    public static final String BATTERY = "battery";

    public static final String VIBRATION = "vibration";         //是否震动

    //震动频率
    public static final String WARNNINGTIMES = "warnningTimes";


    public static final String STARTTIME = "STARTTIME";  //药丸

    public static final String DATA_TAKEMEDICINE = "TAKEMEDICINE"; //时间数据
    public static final String DATA_TEMPOFC = "DATA_TEMPOFC";
    public static final String DATA_TEMPOFF = "DATA_TEMPOFF";

    public static final String LOWTEMP = "lowtemp";  //低温警报

    public static final String HIGHTEMP = "highTemp";  //高温警报

    public static final String DATA_TAKEMEDICINE_F = "TAKEMEDICINE_C"; //服药时间数据

    public static final String DATA_TAKEMEDICINE_C = "TAKEMEDICINE_F"; //服药时间数据

    /**
     * 1001 to 1003 are used again below by WHATHIGHTEMP, WHATLOWTEMP and WHATCOLDTIME, so a
     * handler has to know which group a number came from before it compares it.
     */
    public static final int GATT_NULL = 1001;

    public static final int SERVICE_NULL = 1002;

    public static final int CHARACTERISTIC_NULL = 1003;

    public static final int TIMEOUT = 1004;

    public static final int TEMP_C = 301;

    public static final int TEMP_F = 302;
    public static final int WHATHIGHTEMP = 1001; //警报
    public static final int WHATLOWTEMP = 1002;  //警报
    public static final int WHATCOLDTIME = 1003;  //加热警报
    public static final String ACTION_WANNING = "action_wanning";
    public static final String WARNNING_KWONCLICK = "warning_kwonclick";

    public static final String WARNNING_INTERVALE = "warnning_intervale";
    public static final String WARNNING_STOP_INTERVALE = "warnning_stop_intervale";


    public static final int WHAT_DAILY = 101;
}
