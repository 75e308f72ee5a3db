/*
 * Exercises UserInfoActivity, which the launcher intent resolves to: its back button, its
 * registration with SjtyApplication.exit, and the profile form. Saving through the title bar's
 * right button checks nickname, age, height and weight in that order, with one error toast per
 * missing field. It then writes a UserInfo row through UserInfoDB, keyed by the user id in
 * SharedPreferencesHelper. Age, height and weight are picked on wheels that are confirmed or
 * cancelled with their own buttons, and TestState.drag moves a wheel by rows. Opening with extra
 * flag 2 loads the stored profile, and saving then only finishes the screen.
 */
package com.vellenia.jindouyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.TestState;
import com.vellenia.jindouyun.bean.UserInfo;
import com.vellenia.jindouyun.db.UserInfoDB;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private Context context;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherOpensProfileThatRegistersForExitAndBackOpensDeviceList() throws Exception {
        // The launch intent comes from the package manager, so this also checks that
        // UserInfoActivity is the declared entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(UserInfoActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class, launch).setup().get();
        assertEquals(context.getString(R.string.userinfo), text(activity, R.id.titleName));

        activity.findViewById(R.id.back).performClick();
        assertEquals(BleListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second instance is built after the first has finished. This shows exit finishing an
        // activity that is still open, not one already finishing from the back press.
        Activity again = Robolectric.buildActivity(UserInfoActivity.class, launch).setup().get();
        SjtyApplication.getInstance().exit();
        assertTrue(again.isFinishing());
    }

    @Test
    public void saveChecksEachFieldThenStoresAndOpensMain() {
        // An empty form fails on the nickname first; each later save gets one field further down
        // the list.
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        save(activity);
        assertEquals(context.getString(R.string.nickname_error), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.nickNameText)).setText("  Rider  ");
        save(activity);
        assertEquals(context.getString(R.string.age_error), ShadowToast.getTextOfLatestToast());

        // confirming an untouched wheel takes its preselected value
        activity.findViewById(R.id.ageView).performClick();
        activity.findViewById(R.id.ageOkBt).performClick();
        assertEquals("20", text(activity, R.id.ageText));
        save(activity);
        assertEquals(context.getString(R.string.height_error), ShadowToast.getTextOfLatestToast());

        // a drag of two rows upwards moves the wheel two items on
        activity.findViewById(R.id.heightView).performClick();
        TestState.drag(activity.findViewById(R.id.heightWheel), -2);
        activity.findViewById(R.id.heightOkBt).performClick();
        // Two rows on from the start gives "172cm", so the height wheel opens at 170. Height and
        // weight texts carry a unit suffix, while age has none.
        assertEquals("172cm", text(activity, R.id.heightText));
        save(activity);
        assertEquals(context.getString(R.string.weight_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.weightView).performClick();
        // Weight is confirmed untouched and is stored as 80 below. Sex is the one field picked
        // from an AlertDialog list rather than a wheel.
        activity.findViewById(R.id.weightOkBt).performClick();
        activity.findViewById(R.id.sexView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestState.idle(100);
        ListView choices = dialog.getListView();
        // Position 1 is the second choice. It is shown with the woman label and stored as sex 1.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestState.idle(100);
        assertEquals(context.getString(R.string.woman), text(activity, R.id.sexText));
        save(activity);

        assertEquals(context.getString(R.string.opreate_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserInfo stored = new UserInfoDB(context).queryUserInfoById(SharedPreferencesHelper.getInstance(context).getUserId());
        // The nickname was typed with spaces on both sides and is stored trimmed.
        assertEquals("Rider", stored.getNickName());
        assertEquals(1, stored.getSex());
        assertEquals(20, stored.getAge());
        assertEquals(172, stored.getHeight());
        assertEquals(80, stored.getWeight());

        // reopened from the My tab (flag 2): the profile is shown again, and saving only finishes
        Intent fromMyTab = new Intent(context, UserInfoActivity.class).putExtra("flag", 2);
        Activity reopened = Robolectric.buildActivity(UserInfoActivity.class, fromMyTab).setup().get();
        assertEquals("Rider", text(reopened, R.id.nickNameText));
        assertEquals("20", text(reopened, R.id.ageText));
        assertEquals("172cm", text(reopened, R.id.heightText));
        assertEquals("80kg", text(reopened, R.id.weightText));
        assertEquals(context.getString(R.string.woman), text(reopened, R.id.sexText));
        reopened.findViewById(R.id.weightView).performClick();
        // On the weight wheel, a positive drag of one row goes from 80 down to 79, the opposite
        // direction to the negative height drag.
        TestState.drag(reopened.findViewById(R.id.weightWheel), 1);
        reopened.findViewById(R.id.weightOkBt).performClick();
        save(reopened);
        // With flag 2, saving starts no activity and just finishes. The single row in the table
        // shows the profile was updated in place rather than inserted again.
        assertNull(shadowOf(reopened).getNextStartedActivity());
        assertTrue(reopened.isFinishing());
        assertEquals(79, new UserInfoDB(context).queryUserInfoById(stored.getId()).getWeight());
        assertEquals(1, new UserInfoDB(context).queryUserInfo().size());
    }

    @Test
    public void cancelledWheelKeepsTheShownValue() {
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.ageView).performClick();
        TestState.drag(activity.findViewById(R.id.ageWheel), -1);
        activity.findViewById(R.id.ageCancelBt).performClick();
        // Cancel leaves the age text empty even though the wheel was dragged, and it hides the
        // wheel panel.
        assertEquals("", text(activity, R.id.ageText));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.ageWheelView).getVisibility());
    }

    /**
     * The title bar's right button is this screen's save action.
     */
    private static void save(Activity activity) {
        activity.findViewById(R.id.rightBt).performClick();
    }

    /**
     * Reads a view's current text as a String. nickNameText is an EditText, which is also a
     * TextView, so the same cast works for it.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
