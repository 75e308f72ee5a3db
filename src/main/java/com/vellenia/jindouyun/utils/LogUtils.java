/*
 * Wraps android.util.Log with one static on/off flag per level, and each method logs only when its
 * level's flag is true. The overloads take either a tag string or a Class, and a Class's fully
 * qualified name becomes the tag.
 */
package com.vellenia.jindouyun.utils;

import android.util.Log;

public class LogUtils {
    /**
     * The flags are public and can change at runtime. Debug and info start on and warn and error
     * start off, so warn() and error() print nothing until their flags are set true.
     */
    public static boolean DEBUG = true;
    public static boolean INFO = true;
    public static boolean WARN = false;
    public static boolean ERROR = false;

    //输出debug级别的信息
    public static void debug(String from, String msg) {
        if (DEBUG) {
            Log.d(from, msg);
        }
    }

    //输出info级别的信息
    public static void info(String from, String msg) {
        if (INFO) {
            Log.i(from, msg);
        }
    }


    //输出warn级别的信息
    public static void warn(String from, String msg, Throwable tr) {
        if (WARN) {
            Log.w(from, msg, tr);
        }
    }


    //输出error级别的信息
    public static void error(String from, String msg, Throwable tr) {
        if (ERROR) {
            Log.e(from, msg, tr);
        }
    }

    //输出debug级别的信息
    public static void debug(Class from, String msg) {
        if (DEBUG) {
            Log.d(from.getName(), msg);
        }
    }

    //输出info级别的信息
    public static void info(Class from, String msg) {
        if (INFO) {
            Log.i(from.getName(), msg);
        }
    }


    //输出warn级别的信息
    public static void warn(Class from, String msg, Throwable tr) {
        if (WARN) {
            Log.w(from.getName(), msg, tr);
        }
    }


    //输出error级别的信息
    public static void error(Class from, String msg, Throwable tr) {
        if (ERROR) {
            Log.e(from.getName(), msg, tr);
        }
    }


}
