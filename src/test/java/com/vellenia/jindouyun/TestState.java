package com.vellenia.jindouyun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vellenia.jindouyun.ble.BleManager;
import com.vellenia.jindouyun.ble.DeviceConnectedBus;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Test helpers: clears the app's process-wide singletons and statics, as a new process would
 * (Robolectric runs every test in one JVM), runs the main looper, and drags a view as a finger.
 */
public class TestState {

    public static void reset() {
        clear(BleManager.class, "bleManager");
        clear(DeviceConnectedBus.class, "deviceConnectedBus");
        clear(SharedPreferencesHelper.class, "spm");
        SjtyApplication.bleStatus = false;
        SjtyApplication.startTime = 0;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A slow drag by some rows of a five-row wheel (negative: upwards) that ends at rest, so the view snaps without a fling.
     */
    public static void drag(View view, float rows) {
        idle(100);
        float dy = rows * view.getHeight() / 5f;
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f + 1;
        float y = view.getHeight() / 2f + 1;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        long end = down + 500;
        view.dispatchTouchEvent(MotionEvent.obtain(down, end, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, end, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(1000);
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
