/*
 * Runs the Bluetooth features through the app's activities, which talk via BleManager and
 * DeviceConnectedBus to a ControllerStandIn object. That object advertises, accepts connections
 * and logins, records every frame it receives in received, and can push telemetry or drop the
 * link. Each test resets shared state, makes a fresh controller and drives screens with clicks.
 * TestState.idle lets queued work run before assertions on both the screens and the controller's
 * fields. Login frames carry each password digit as one byte between A1A2F1 and FEFF, so 1234
 * becomes A1A2F101020304FEFF.
 */
package com.vellenia.jindouyun.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.TestState;
import com.vellenia.jindouyun.activity.BleListActivity;
import com.vellenia.jindouyun.activity.ControllerSetActivity;
import com.vellenia.jindouyun.activity.LogActivity;
import com.vellenia.jindouyun.activity.MainActivity;
import com.vellenia.jindouyun.activity.PswActivity;
import com.vellenia.jindouyun.activity.SettingsActivity;
import com.vellenia.jindouyun.bean.Device;
import com.vellenia.jindouyun.bean.UserInfo;
import com.vellenia.jindouyun.ble.demo.SjtyBleFunction;
import com.vellenia.jindouyun.db.UserInfoDB;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.weidget.GradientProgressBar;
import com.vellenia.jindouyun.weidget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ControllerStandIn;

/**
 * The Bluetooth jobs, through the app's own screens, with the controller stand-in at the other
 * end.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerJobsTest {

    private Context context;
    private SharedPreferencesHelper prefs;
    private ControllerStandIn controller;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = SharedPreferencesHelper.getInstance(context);
        // A new controller is made after reset in every test, so no connection, login or received
        // frame carries over between tests.
        controller = new ControllerStandIn(context);
    }

    @Test
    public void deviceListConnectsAndLogsInWithTypedPassword() {
        BleListActivity list = Robolectric.buildActivity(BleListActivity.class).setup().get();
        TestState.idle(100);
        // The controller advertises only after the list screen has started, so the row below comes
        // from what the running screen sees.
        controller.advertise();
        TestState.idle(100);
        ListView devices = list.findViewById(R.id.deviceListView);
        // Exactly one device is listed, carrying the controller's MAC and NAME.
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals(ControllerStandIn.MAC, ((Device) devices.getAdapter().getItem(0)).getMac());
        assertEquals(ControllerStandIn.NAME, ((Device) devices.getAdapter().getItem(0)).getName());

        // A LoadingDialog is shown on its own to check that setText reaches its tv_load label. It
        // plays no part in the connection below.
        LoadingDialog loading = new LoadingDialog(list);
        loading.setText("EBIKE");
        loading.show();
        assertEquals("EBIKE", text(loading.getWindow().getDecorView(), R.id.tv_load));
        loading.dismiss();

        // Clicking row 0 connects to the controller. The 2000 ms idle leaves time for the
        // connection before the password dialog is read.
        devices.performItemClick(null, 0, 0);
        TestState.idle(2000);
        assertTrue(controller.isConnected());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        // An empty entry, a non-digit entry and a three-digit entry are each refused with a toast.
        typePassword(ask, "");
        assertEquals(context.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        typePassword(ask, "12a4");
        assertEquals(context.getString(R.string.newpsw_error), ShadowToast.getTextOfLatestToast());
        typePassword(ask, "123");
        assertEquals(context.getString(R.string.newpsw_error), ShadowToast.getTextOfLatestToast());

        // A wrong four-digit password is rejected by the controller. The app shows the error toast
        // and a new dialog instead of reusing the old one.
        typePassword(ask, "9999");
        TestState.idle(1000);
        assertEquals(context.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(ask, again);
        assertTrue(again.isShowing());

        // The correct password produces the login frame, is saved to preferences and moves the app
        // to MainActivity, finishing the list.
        typePassword(again, "1234");
        TestState.idle(500);
        assertTrue(controller.received.contains("A1A2F101020304FEFF"));
        assertTrue(controller.loggedIn);
        assertEquals("1234", prefs.getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void refreshRescansAndRecoveryCodeResetsThePassword() {
        BleListActivity list = Robolectric.buildActivity(BleListActivity.class).setup().get();
        TestState.idle(100);
        // The right title button restarts the scan and starts its animation. This test never calls
        // advertise, yet one device is listed after the rescan.
        list.findViewById(R.id.rightBt).performClick();
        TestState.idle(100);
        assertTrue(list.findViewById(R.id.rightBt).getAnimation().hasStarted());
        ListView devices = list.findViewById(R.id.deviceListView);
        assertEquals(1, devices.getAdapter().getCount());

        // The controller's password is changed, so the typed code cannot succeed as an ordinary
        // login.
        controller.password = "4321";
        devices.performItemClick(null, 0, 0);
        TestState.idle(2000);
        // The six-digit 661003 acts as a recovery code. The app sends A1A2F206060606FEFF, which
        // sets the controller's password to 6666, and stores 6666 too.
        typePassword(ShadowDialog.getLatestDialog(), "661003");
        TestState.idle(1000);
        assertTrue(controller.received.contains("A1A2F206060606FEFF"));
        assertEquals("6666", controller.password);
        assertEquals(context.getString(R.string.recovery_psw), ShadowToast.getTextOfLatestToast());
        assertEquals("6666", prefs.getPassword());
    }

    @Test
    public void mainScreenLogsInWithSavedPasswordAndShowsTelemetry() {
        // A stored user with weight 80 feeds the calories figure checked below; the new row's id
        // becomes the current user id.
        UserInfo rider = new UserInfo();
        rider.setWeight(80);
        prefs.setUserId((int) new UserInfoDB(context).insertData(rider));
        MainActivity main = connectMain();
        // Login also turns notifications on and sets SjtyApplication.bleStatus.
        assertTrue(controller.isNotifying());
        assertTrue(SjtyApplication.bleStatus);
        // the saved level and speed limit follow the login
        assertEquals(0x05, controller.powerSet);
        assertEquals(100, controller.speedLimit);

        // 3723000 ms is 1 h 2 min 3 s. The prefix check on the time text leaves the last seconds
        // digit free.
        SjtyApplication.startTime = 3723000;
        // Status 0x04 shows zhegnzaixunhang in green, battery 3 shows battery4, and 1000 turns
        // give the distance figures below.
        telemetry(0x04, 0, 287, 3, 1000);
        telemetry(0x04, 0, 287, 3, 1000);
        android.view.View riding = main.fragments.get(0).getView();
        GradientProgressBar gauge = riding.findViewById(R.id.gradient_progress_bar);
        // 287 * 26.0 / 287 = 26 km/h, smoothed from 0 over two frames: 2, then 26
        assertEquals(26, gauge.getCurrCount());
        assertEquals(context.getString(R.string.curr_speed), gauge.getBleStatus());
        assertEquals(R.drawable.battery4, shadowOf(((ImageView) riding.findViewById(R.id.batteryImage)).getDrawable()).getCreatedFromResId());
        // pi * 26 * 2.54 * 1000 / 100000 km; calories = km * 2 * 80 kg * 0.02
        assertEquals("2.07", text(riding, R.id.mileageText));
        assertEquals("6.62", text(riding, R.id.calText));
        assertTrue(text(riding, R.id.timeText).startsWith("01:02:0"));
        TextView fault = riding.findViewById(R.id.guzhangText);
        assertEquals(context.getString(R.string.zhegnzaixunhang) + "\n", fault.getText().toString());
        assertEquals(Color.GREEN, fault.getCurrentTextColor());

        // Status 0x40 is a fault shown in red, replacing the green text, and battery 5 shows
        // battery6. The period is 100, the smallest value still in range.
        telemetry(0x40, 0, 100000 / 1000, 5, 1000);
        assertEquals(context.getString(R.string.huoerguzhang) + "\n", fault.getText().toString());
        assertEquals(Color.RED, fault.getCurrentTextColor());
        assertEquals(R.drawable.battery6, shadowOf(((ImageView) riding.findViewById(R.id.batteryImage)).getDrawable()).getCreatedFromResId());
        // a period under 100 is out of range and shows 0
        telemetry(0, 0, 99, 5, 1000);
        assertEquals(0, gauge.getCurrCount());
    }

    @Test
    public void milesUnitConvertsSpeedAndDistance() {
        // Unit "01" switches to miles. 26 km/h times 0.621 gives 16 on the gauge, and about 2.07
        // km gives "1.29" on the mileage label, whose title also changes.
        prefs.setUnit("01");
        MainActivity main = connectMain();
        telemetry(0, 0, 287, 1, 1000);
        telemetry(0, 0, 287, 1, 1000);
        android.view.View riding = main.fragments.get(0).getView();
        GradientProgressBar gauge = riding.findViewById(R.id.gradient_progress_bar);
        assertEquals((int) (26 * 0.621), gauge.getCurrCount());
        assertEquals(context.getString(R.string.curr_speed_ml), gauge.getBleStatus());
        assertEquals(context.getString(R.string.mileage_ml), text(riding, R.id.mileageTitleText));
        assertEquals("1.29", text(riding, R.id.mileageText));
    }

    @Test
    public void settingsDialogsStoreAndSendTheirValues() {
        // Mode 2 is stored before the screens open, so the mode dialog opens on it.
        prefs.setDrivingMode(2);
        connectMain();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // confirming without a tap keeps the mode the dialog shows
        settings.findViewById(R.id.drivingModeView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBt).performClick();
        TestState.idle(500);
        assertEquals(2, prefs.getDrivingMode());
        assertEquals(2, controller.driveModel);

        settings.findViewById(R.id.drivingModeView).performClick();
        Dialog mode = ShadowDialog.getLatestDialog();
        // dianView selects mode 1, shown with the diandong label and sent to the controller on
        // confirm.
        mode.findViewById(R.id.dianView).performClick();
        mode.findViewById(R.id.sureBt).performClick();
        TestState.idle(500);
        assertEquals(1, controller.driveModel);
        assertEquals(1, prefs.getDrivingMode());
        assertEquals(context.getString(R.string.diandong), text(settings.getWindow().getDecorView(), R.id.drivingText));

        settings.findViewById(R.id.lunjingView).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // One row back on the wheel-size wheel gives "26.5", which the controller receives as 265.
        TestState.drag(wheel.findViewById(R.id.lunjingWheel), -1);
        wheel.findViewById(R.id.sureBt).performClick();
        TestState.idle(500);
        assertEquals(265, controller.wheelSize);
        assertEquals("26.5", prefs.getLunjin());

        settings.findViewById(R.id.cijishuView).performClick();
        Dialog magnets = ShadowDialog.getLatestDialog();
        // Two rows on the magnets wheel give "56", stored as text and received by the controller
        // as 56.
        TestState.drag(magnets.findViewById(R.id.cijishuWheel), 2);
        magnets.findViewById(R.id.sureBt).performClick();
        TestState.idle(500);
        assertEquals(56, controller.magnetCount);
        assertEquals("56", prefs.getCjishu());

        settings.findViewById(R.id.xiansuView).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        // from 100 three rows back to 70
        TestState.drag(limit.findViewById(R.id.cijishuWheel), 3);
        limit.findViewById(R.id.sureBt).performClick();
        TestState.idle(500);
        assertEquals(70, controller.speedLimit);
        // The limit travels in a settings frame that starts like the one SendData builds. 70
        // appears as 0046 at hex characters 22 to 26, which are bytes 11 and 12.
        assertTrue(controller.received.get(controller.received.size() - 1).startsWith("0314010"));
        assertEquals("0046", controller.received.get(controller.received.size() - 1).substring(22, 26));
        assertEquals("70", prefs.getXiansu());
        assertEquals("70", text(settings.getWindow().getDecorView(), R.id.xiansuText));

        // onlockBt stores drive model "03". Turning the zero switch off then leaves bit 6 of the
        // controller's controllerSet clear.
        settings.findViewById(R.id.onlockBt).performClick();
        TestState.idle(500);
        assertEquals("03", prefs.getDriveModel());
        settings.findViewById(R.id.rb_zero_swtich_off).performClick();
        TestState.idle(500);
        assertEquals(0, controller.controllerSet & (1 << 6));
    }

    @Test
    public void levelButtonSendsPowerSetAndIsRemembered() {
        MainActivity main = connectMain();
        // Level 2 sends powerSet 0x0A, where login sent 0x05. The level is stored as 2, and its
        // button takes the selected background.
        main.fragments.get(0).getView().findViewById(R.id.level2Bt).performClick();
        TestState.idle(500);
        assertEquals(0x0A, controller.powerSet);
        assertEquals(2, prefs.getCurrLevel());
        assertEquals(R.drawable.botton_selected, shadowOf(main.fragments.get(0).getView().findViewById(R.id.level2Bt).getBackground()).getCreatedFromResId());
    }

    @Test
    public void controllerSwitchChangesItsBit() {
        connectMain();
        // Bit 5 starts clear. Turning the light on sets it, and turning the controller switch off
        // then clears bit 7 while bit 5 stays set.
        int before = controller.controllerSet;
        assertEquals(0, before & (1 << 5));
        Activity set = Robolectric.buildActivity(ControllerSetActivity.class).setup().get();
        set.findViewById(R.id.rb_light_on).performClick();
        TestState.idle(500);
        assertEquals(before | (1 << 5), controller.controllerSet);
        set.findViewById(R.id.rb_ctlSwtich_off).performClick();
        TestState.idle(500);
        assertEquals((before | (1 << 5)) & ~(1 << 7), controller.controllerSet);
        assertFalse(prefs.getControllerSwitch());
    }

    @Test
    public void passwordChangeChecksThenControllerTakesOnlyTheNewOne() {
        // Before any link exists, the change is refused with the not-connected toast.
        PswActivity offline = Robolectric.buildActivity(PswActivity.class).setup().get();
        offline.findViewById(R.id.sureBt).performClick();
        assertEquals(context.getString(R.string.ble_is_unconnect), ShadowToast.getTextOfLatestToast());

        connectMain();
        PswActivity psw = Robolectric.buildActivity(PswActivity.class).setup().get();
        // Each row is old, new, repeat and the expected toast: empty fields, a wrong old password,
        // a mismatch, and a three-digit password. None of them changes the controller's 1234.
        String[][] cases = {
                {"", "5678", "5678", context.getString(R.string.oldpsw_null)},
                {"1234", "", "5678", context.getString(R.string.newpsw_null)},
                {"1234", "5678", "", context.getString(R.string.newagainpsw_null)},
                {"1111", "5678", "5678", context.getString(R.string.oldpsw_error)},
                {"1234", "5678", "5679", context.getString(R.string.bewagaubpsw_error)},
                {"1234", "567", "567", context.getString(R.string.password_error)},
        };
        for (String[] c : cases) {
            changePassword(psw, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("1234", controller.password);

        // A valid change sends A1A2F205060708FEFF, the digits 5 6 7 8 after A1A2F2. It saves 5678
        // and finishes the screen.
        changePassword(psw, "1234", "5678", "5678");
        TestState.idle(500);
        assertTrue(controller.received.contains("A1A2F205060708FEFF"));
        assertEquals(context.getString(R.string.change_psw_success), ShadowToast.getTextOfLatestToast());
        assertEquals("5678", prefs.getPassword());
        assertTrue(psw.isFinishing());

        // Login frames are then written straight through the connected SjtyBleFunction: the old
        // 1234 no longer logs in, and the new 5678 does.
        SjtyBleFunction device = (SjtyBleFunction) DeviceConnectedBus.getInstance(context).getDevice(ControllerStandIn.MAC);
        device.sendData("A1A2F101020304FEFF");
        TestState.idle(1000);
        assertFalse(controller.loggedIn);
        device.sendData("A1A2F105060708FEFF");
        TestState.idle(500);
        assertTrue(controller.loggedIn);
    }

    @Test
    public void logShowsFramesSentAndReceivedAndClears() {
        connectMain();
        // The log lists the login frame sent during connectMain and the controller's reply
        // B1B2F101000000FEFF. cleanLog empties both views and BleManager's log map.
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        String sent = text(log.getWindow().getDecorView(), R.id.data_send);
        String got = text(log.getWindow().getDecorView(), R.id.data_responed);
        assertTrue(sent, sent.contains("A1A2F101020304FEFF"));
        assertTrue(got, got.contains("B1B2F101000000FEFF"));
        log.findViewById(R.id.cleanLog).performClick();
        assertEquals("", text(log.getWindow().getDecorView(), R.id.data_send));
        assertEquals("", text(log.getWindow().getDecorView(), R.id.data_responed));
        assertTrue(BleManager.getInstance(context).getLogMap().isEmpty());
    }

    @Test
    public void droppedLinkResetsDashboardAndLabelThenReconnects() {
        MainActivity main = connectMain();
        // Telemetry comes first, so the gauge and battery image hold non-default values that the
        // dropped link must reset.
        telemetry(0, 0, 287, 4, 10);
        main.findViewById(R.id.tab_my).performClick();
        TestState.idle(100);
        android.view.View riding = main.fragments.get(0).getView();
        android.view.View my = main.fragments.get(1).getView();
        assertEquals(context.getString(R.string.device_connected), text(my, R.id.bleConnectBt));
        GradientProgressBar gauge = riding.findViewById(R.id.gradient_progress_bar);

        // After the drop, the gauge shows the unconnected label at 0, battery1 is shown, and the
        // My tab's button reads disconnected.
        controller.dropLink();
        TestState.idle(100);
        assertFalse(SjtyApplication.bleStatus);
        assertEquals(context.getString(R.string.ble_is_unconnect1), gauge.getBleStatus());
        assertEquals(0, gauge.getCurrCount());
        assertEquals(R.drawable.battery1, shadowOf(((ImageView) riding.findViewById(R.id.batteryImage)).getDrawable()).getCreatedFromResId());
        assertEquals(context.getString(R.string.device_disconnect), text(my, R.id.bleConnectBt));

        // loggedIn is cleared, so seeing it true again proves the reconnect also logged in anew
        // rather than reusing the old session.
        controller.loggedIn = false;
        TestState.idle(4000);
        assertTrue(controller.isConnected());
        assertTrue(controller.loggedIn);
        assertTrue(SjtyApplication.bleStatus);
        assertEquals(context.getString(R.string.device_connected), text(my, R.id.bleConnectBt));
        assertEquals(context.getString(R.string.curr_speed), gauge.getBleStatus());
    }

    @Test
    public void poolClosesAReplacedGattAndDropsWorkForAClosedOne() {
        MainActivity main = connectMain();
        BleManager ble = BleManager.getInstance(context);
        // Calling connectDevice on an address that is already connected closes the earlier
        // BluetoothGatt and replaces it, and the app logs in again.
        BluetoothGatt first = ble.getBluetoothGatt(ControllerStandIn.MAC);
        ble.connectDevice(ControllerStandIn.MAC);
        TestState.idle(4000);
        assertTrue(shadowOf(first).isClosed());
        assertNotSame(first, ble.getBluetoothGatt(ControllerStandIn.MAC));
        assertTrue(controller.loggedIn);

        // a merged reply reaches every listener: the device answers it with the saved settings
        int settings = controller.settingsAccepted;
        main.getCurrentDevice().sendCommand("A1A2F101020304FEFF", true, null, null);
        TestState.idle(1000);
        assertTrue(controller.settingsAccepted > settings);

        // a queued write and a merged notification whose device closes meanwhile are dropped
        ble.setSplitData(true);
        telemetry(0, 0, 287, 3, 1000);
        // setData names its target by address, service UUID string and write characteristic UUID
        // string.
        ble.setData(new byte[]{1, 2, 3}, ControllerStandIn.MAC, ControllerStandIn.SERVICE.toString(), ControllerStandIn.WRITE.toString());
        TestState.idle(10);
        ble.closeAll();
        TestState.idle(1000);
        assertFalse(controller.received.contains("010203"));
    }

    @Test
    public void writesAndSubscriptionsGoToTheCharacteristicNamed() {
        MainActivity main = connectMain();
        int frames = controller.received.size();
        // Naming the NOTIFY characteristic as the target keeps the frame off the write
        // characteristic, so the controller's received count stays the same.
        main.getCurrentDevice().sendCommand("A1A2F101020304FEFF", null, null, ControllerStandIn.NOTIFY.toString());
        TestState.idle(500);
        assertEquals(frames, controller.received.size());

        BleManager ble = BleManager.getInstance(context);
        BluetoothGatt gatt = ble.getBluetoothGatt(ControllerStandIn.MAC);
        BluetoothGattCharacteristic notify = gatt.getService(ControllerStandIn.SERVICE).getCharacteristic(ControllerStandIn.NOTIFY);
        // Notifications are switched off and back on through BleManager, and the controller's
        // isNotifying follows each call.
        ble.setCharacteristicNotification(gatt, notify, false);
        assertFalse(controller.isNotifying());
        ble.setCharacteristicNotification(gatt, notify, true);
        assertTrue(controller.isNotifying());
    }

    /**
     * Stores 1234, the controller's starting password, before MainActivity opens, because the main
     * screen logs in with the saved password. The 4000 ms idle leaves time to connect and log in,
     * and the assertion stops a test that never got a login.
     */
    private MainActivity connectMain() {
        prefs.setPassword("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestState.idle(4000);
        assertTrue(controller.loggedIn);
        return main;
    }

    /**
     * The assertion fails the test if the controller could not send the frame. The 100 ms idle
     * lets the app handle it before the caller reads the screen.
     */
    private void telemetry(int statusOne, int statusTwo, int period, int battery, int turns) {
        assertTrue(controller.sendTelemetry(statusOne, statusTwo, period, battery, turns));
        TestState.idle(100);
    }

    /**
     * Fills the dialog's password field and confirms with its sure button.
     */
    private static void typePassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.passwordText)).setText(password);
        dialog.findViewById(R.id.sureBt).performClick();
    }

    /**
     * Fills the three PswActivity fields (old, new and repeat) and confirms.
     */
    private static void changePassword(Activity psw, String old, String pass, String again) {
        ((EditText) psw.findViewById(R.id.oldPswText)).setText(old);
        ((EditText) psw.findViewById(R.id.newPswText)).setText(pass);
        ((EditText) psw.findViewById(R.id.newAaginPswText)).setText(again);
        psw.findViewById(R.id.sureBt).performClick();
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
