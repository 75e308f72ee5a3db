/*
 * Robolectric tests that drive MainActivity and the screens it opens through real clicks, key
 * presses and sensor events. Each test starts from cleared singletons and a freshly built main
 * screen; after a tab click the main looper is idled so the fragment transaction has run, and
 * started screens are checked by popping the intents the shadow activity records. Private
 * animation fields are read by reflection, and a recording Canvas captures how the compass is
 * drawn.
 */
package com.vellenia.jindouyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.TestState;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.weidget.CompassView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() {
        // Singletons and statics outlive a test in the shared JVM, so they are cleared before the
        // new activity reads them.
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first fragment commit, which is posted rather than run at once, finish before
        // any view is looked up.
        TestState.idle(100);
    }

    @Test
    public void tabsSwitchFragmentsAndIconsKeepingHiddenViews() {
        Fragment riding = main.fragments.get(0);
        Fragment my = main.fragments.get(1);
        Fragment more = main.fragments.get(2);
        assertTrue(riding.isVisible());
        assertEquals(context.getString(R.string.app_name), text(riding.getView(), R.id.titleName));

        tab(R.id.tab_my);
        assertTrue(my.isVisible());
        assertTrue(riding.isHidden());
        // Hidden, not removed: the riding fragment keeps its view after the switch.
        assertNotNull(riding.getView());
        assertEquals(R.drawable.my_selected_icon, topIcon(R.id.tab_my));
        assertEquals(R.drawable.riding_normal_icon, topIcon(R.id.tab_riding));
        assertEquals(context.getString(R.string.device_disconnect), text(my.getView(), R.id.bleConnectBt));

        tab(R.id.tab_more);
        assertTrue(more.isVisible());
        assertTrue(my.isHidden());
        assertEquals(context.getString(R.string.more), text(more.getView(), R.id.titleName));
        assertEquals(R.drawable.more_selected_icon, topIcon(R.id.tab_more));
        assertEquals(R.drawable.my_normal_icon, topIcon(R.id.tab_my));

        tab(R.id.tab_riding);
        assertTrue(riding.isVisible());
        assertEquals(R.drawable.riding_selected_icon, topIcon(R.id.tab_riding));
    }

    @Test
    public void ridingButtonsOpenMapAndLogAndLevelsNeedALink() {
        View riding = main.fragments.get(0).getView();
        riding.findViewById(R.id.mapBt).performClick();
        assertEquals(MapActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        riding.findViewById(R.id.leftBt).performClick();
        assertEquals(LogActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        riding.findViewById(R.id.level2Bt).performClick();
        // With no controller link the level button only shows a toast, so the stored level stays
        // at its starting 1.
        assertEquals(context.getString(R.string.ble_is_unconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SharedPreferencesHelper.getInstance(context).getCurrLevel());
    }

    @Test
    public void mapShowsTheDialWithoutHangingTheLooper() {
        Activity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        TestState.idle(1000);
        View content = ((android.view.ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof CompassView);
        // the needle's turn is not applied to the direction labels
        final float[] turn = {0};
        // turn and saved mirror the canvas's rotation: save pushes the current total, restore pops
        // it back, and each drawText records the total in effect, modulo 360, under the label's
        // text.
        final ArrayDeque<Float> saved = new ArrayDeque<>();
        final Map<String, Float> labelTurn = new HashMap<>();
        content.draw(new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
            @Override public void rotate(float degrees) { turn[0] += degrees; }
            @Override public int save() { saved.push(turn[0]); return saved.size(); }
            @Override public void restore() { turn[0] = saved.pop(); }
            @Override public void drawText(String text, float x, float y, Paint paint) { labelTurn.put(text, turn[0] % 360); }
        });
        // 0 holds only if every rotation made before North was drawn was undone by a restore or
        // added up to whole turns.
        assertEquals(0f, labelTurn.get("North"), 0f);
    }

    @Test
    public void myTabRowsOpenTheirScreens() {
        tab(R.id.tab_my);
        View my = main.fragments.get(1).getView();
        my.findViewById(R.id.userInfoView).performClick();
        Intent profile = nextStarted(main);
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The default of 1 makes a missing extra fail; only an explicit flag of 2 passes.
        assertEquals(2, profile.getIntExtra("flag", 1));
        // rows and screens are parallel: clicking rows[i] must start screens[i]. Each nextStarted
        // call pops one intent, so every click is checked against its own launch.
        int[] rows = {R.id.changePsdView, R.id.appIntroduceView, R.id.settingsView, R.id.bleConnectBt};
        Class<?>[] screens = {PswActivity.class, AppIntroduceActivity.class, SettingsActivity.class, BleListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void compassIconTurnsWithTheOrientationSensor() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The sensor is added before the second MainActivity is built so that it finds one to
        // listen to; the listener count is taken first as the baseline the destroyed screen must
        // return to.
        shadowOf(sensors).addSensor(orientation);
        int listeners = shadowOf(sensors).getListeners().size();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TestState.idle(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{90f, 0f, 0f}).build());
        View icon = screen.get().fragments.get(0).getView().findViewById(R.id.compassIcon);
        // RotateAnimation keeps its angles in private fields, so they are read by reflection from
        // the animation set on the icon.
        Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
        to.setAccessible(true);
        assertEquals(90f, to.getFloat(icon.getAnimation()), 0f);
        // the next turn starts where this one ended
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{120f, 0f, 0f}).build());
        Field from = RotateAnimation.class.getDeclaredField("mFromDegrees");
        from.setAccessible(true);
        assertEquals(90f, from.getFloat(icon.getAnimation()), 0f);

        screen.destroy();
        // Equal counts show the destroyed screen unregistered its sensor listener.
        assertEquals(listeners, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void screenStaysOnWhenSet() {
        // Set before the second activity is built; main from setUp was created with the default
        // and must not hold its wake lock.
        SharedPreferencesHelper.getInstance(context).setScreenOn(1);
        MainActivity kept = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(kept.wakeLock.isHeld());
        assertFalse(main.wakeLock.isHeld());
    }

    @Test
    public void firstBackPressAsksForASecond() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(context.getString(R.string.pass_again), ShadowToast.getTextOfLatestToast());
        // A single back press only warns; the activity keeps running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void introductionShowsTheRawPageAndSpeedScreenOpens() {
        Activity intro = Robolectric.buildActivity(AppIntroduceActivity.class).setup().get();
        String page = context.getString(R.string.app_introduce_html);
        // The string names a raw resource; a non-zero id proves the page file exists under that
        // name.
        assertTrue(context.getResources().getIdentifier(page, "raw", context.getPackageName()) != 0);
        WebView webView = intro.findViewById(R.id.webview);
        assertEquals("file:///android_res/raw/" + page + ".html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(Robolectric.buildActivity(SpeedActivity.class).setup().get().findViewById(android.R.id.content));
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        // Idles so the tab's fragment transaction commits before the caller checks visibility.
        TestState.idle(100);
    }

    private int topIcon(int id) {
        // Compound drawables come as left, top, right, bottom, so index 1 is the icon above the
        // button's text; the shadow tells which resource it was created from.
        return shadowOf(((RadioButton) main.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static Intent nextStarted(Activity activity) {
        // Removes and returns the oldest recorded launch, or null if none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
