package com.vellenia.jindouyun;

import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.DeviceConnectedBus;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;

import java.lang.reflect.Field;

/**
 * Clears the app's process-wide singletons and statics, as a new process would, because
 * Robolectric runs every test in one JVM.
 */
public class TestState {

    public static void reset() {
        clear(BleManager.class, "bleManager");
        clear(DeviceConnectedBus.class, "deviceConnectedBus");
        clear(SharedPreferencesHelper.class, "spm");
        SjtyApplication.bleStatus = false;
        SjtyApplication.startTime = 0;
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
