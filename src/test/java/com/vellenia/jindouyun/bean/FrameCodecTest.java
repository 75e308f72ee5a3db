/*
 * Checks the byte frames built by SendData.objectToBytes and the numbers and fault texts decoded
 * by ReceiveData. SendData takes its first three bytes from the constructor and the rest from its
 * public fields and from stored preferences such as the setCjishu, setLunjin and setDrivingMode
 * values. It returns the frame as a hex string whose last byte is a check byte. ReceiveData holds
 * hex strings per field and converts them on each getter call.
 */
package com.vellenia.jindouyun.bean;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.TestState;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.utils.StringHexUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameCodecTest {

    private Context context;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsFrameCarriesStoredValuesAndCheckByte() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
        prefs.setCjishu("12");
        prefs.setLunjin("26.5");
        prefs.setDrivingMode(1);
        SendData sendData = new SendData("03", "14", "01");
        sendData.powerSet = "0A";
        sendData.controllerSet = "84";
        sendData.xianSuZhi = StringHexUtils.ten2SixteenOfTwoByte(70);

        String frame = sendData.objectToBytes(context);

        // The expected frame is 20 bytes. It opens with 03 14 01 from the constructor and carries
        // powerSet 0A and controllerSet 84. It holds 0C for the stored 12 and 0046 for the limit
        // 70 from ten2SixteenOfTwoByte, and ends with the check byte D0.
        assertEquals("031401010A840C010903050046" + "0c0000000100" + "D0", frame);
        assertEquals(20, StringHexUtils.hexStr2Bytes(frame).length);
    }

    @Test
    public void checkByteCoversTheLastFieldAndIsTwoDigits() {
        SharedPreferencesHelper.getInstance(context).setLunjin("15.0");
        SendData sendData = new SendData("03", "14", "01");
        sendData.controllerSet = "FF";
        sendData.zuliLeixin = "01";
        String frame = sendData.objectToBytes(context);
        byte[] bytes = StringHexUtils.hexStr2Bytes(frame);
        // The check byte is recomputed as the XOR of bytes 0 to 18, which include the zuliLeixin
        // field set above. It must equal byte 19.
        byte check = 0;
        for (int i = 0; i < 19; i++) {
            check ^= bytes[i];
        }
        // 40 hex characters is 20 bytes, the same length as the frame with more fields set, so
        // unset fields still take their places.
        assertEquals(40, frame.length());
        assertEquals(check, bytes[19]);
    }

    @Test
    public void receiveDataDecodesNumbers() {
        ReceiveData data = new ReceiveData();
        // An unset battery field decodes to 0 instead of failing.
        assertEquals(0, data.getBattery());
        data.dianciRongLiang = "05";
        data.suduFankui = "011F";
        data.shengyuLicheng = "03E8";
        // Each field is read as hex: "05" is 5, "011F" is 287 and "03E8" is 1000. With the
        // preferences as reset, getMileage returns the raw 1000.
        assertEquals(5, data.getBattery());
        assertEquals(287, data.getSpeed());
        assertEquals(1000, data.getMileage(context));
    }

    @Test
    public void eachFaultBitGivesItsText() {
        Object[][] cases = {
                {"40", "00", R.string.huoerguzhang},
                {"20", "00", R.string.zhangbaguzhang},
                {"10", "00", R.string.kongzhiqiguzhang},
                {"08", "00", R.string.qianyabaohu},
                {"04", "00", R.string.zhegnzaixunhang},
                {"00", "20", R.string.duandianshabaqidong},
                {"00", "10", R.string.tongxunguzhang},
                // the first fault in the order wins
                {"7C", "30", R.string.huoerguzhang},
        };
        for (Object[] c : cases) {
            ReceiveData data = new ReceiveData();
            data.statusOne = (String) c[0];
            data.statusTow = (String) c[1];
            // Each fault text ends with a newline. The assertion message names the status pair, so
            // a failing case shows which bits it came from.
            assertEquals(c[0] + "/" + c[1], context.getString((Integer) c[2]) + "\n", data.getGuzhang(context));
        }
        ReceiveData none = new ReceiveData();
        assertEquals("", none.getGuzhang(context));
        // 0x83 and 0xCF set none of the bits listed above (7C in the first byte, 30 in the
        // second), so no text results.
        none.statusOne = "83";
        none.statusTow = "CF";
        assertEquals("", none.getGuzhang(context));
    }
}
