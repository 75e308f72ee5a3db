package com.vellenia.jindouyun;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens that register themselves, so exit() can finish them all, and the link
 * state and riding time shared by the screens.
 */
public class SjtyApplication extends Application {

    private static SjtyApplication instance;

    /**
     * True while the controller link is up.
     */
    public static boolean bleStatus = false;

    /**
     * Riding time in milliseconds, counted by SjtyBleFunction's timer.
     */
    public static long startTime = 0;

    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SjtyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
