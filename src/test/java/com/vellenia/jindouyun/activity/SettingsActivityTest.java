/*
 * Drives SettingsActivity with no Bluetooth link. It checks that the controller row opens
 * ControllerSetActivity, that stored unit and screen choices come back as checked buttons and are
 * written on click, and that options needing the device only raise the not-connected toast. Each
 * test starts from TestState.reset and reads values through the same SharedPreferencesHelper the
 * screen uses, so values set before launch are what the screen loads.
 */
package com.vellenia.jindouyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioButton;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.TestState;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Context context;
    private SharedPreferencesHelper prefs;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = SharedPreferencesHelper.getInstance(context);
    }

    @Test
    public void controllerRowOpensControllerSettings() {
        // The activity is fully set up before the click, so the row's click handler is attached
        // when performClick runs.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.controller_set).performClick();
        assertEquals(ControllerSetActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localChoicesAreStoredAndLinkedOnesNeedALink() {
        // Unit "01" and screen-on 1 are stored before the activity is built, because the radio
        // buttons are checked from preferences when the screen sets up.
        prefs.setUnit("01");
        prefs.setScreenOn(1);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.mileBt)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.screen_on)).isChecked());

        // Clicking kimometreBt stores "00" and screen_off stores 0 at once, with no separate save
        // step.
        settings.findViewById(R.id.kimometreBt).performClick();
        settings.findViewById(R.id.screen_off).performClick();
        assertEquals("00", prefs.getUnit());
        assertEquals(0, prefs.getScreenOn());

        // With no device connected, the light switch is refused: the toast names the missing link
        // and the stored flag stays false.
        settings.findViewById(R.id.rb_light_on).performClick();
        assertEquals(context.getString(R.string.ble_is_unconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(false, prefs.getControllerLigth());

        settings.findViewById(R.id.xiansuView).performClick();
        TestState.idle(100);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sureBt).performClick();
        assertEquals(context.getString(R.string.ble_is_unconnect), ShadowToast.getTextOfLatestToast());
        // Confirming the limit dialog without a link gives the same toast, and the stored limit
        // still reads "100".
        assertEquals("100", prefs.getXiansu());
    }
}
