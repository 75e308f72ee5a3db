/*
 * Checks, on a Robolectric application context, that DeviceDB keeps one row per MAC address. A
 * second insertOrUpdate with a MAC already stored replaces that row rather than adding another.
 * The MAC lookups, the existence check and the full listing must all agree with that.
 */
package com.vellenia.jindouyun.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellenia.jindouyun.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceDBTest {

    @Test
    public void insertOrUpdateKeepsOneRowPerMac() {
        DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());
        // The first two calls share a MAC, so the second must overwrite the name "first" in place.
        db.insertOrUpdate(device("AA:BB:CC:DD:EE:01", "first"));
        db.insertOrUpdate(device("AA:BB:CC:DD:EE:01", "renamed"));
        db.insertOrUpdate(device("AA:BB:CC:DD:EE:02", "other"));

        List<Device> found = db.queryDeviceByMac("AA:BB:CC:DD:EE:01");
        assertEquals(1, found.size());
        assertEquals("renamed", found.get(0).getName());
        // Both inserts carry "1234" from device(), so the password is unchanged after the rename.
        assertEquals("1234", found.get(0).getPsw());
        // Three inserts with two distinct MACs should give two rows.
        assertEquals(2, db.queryDevice().size());
        assertTrue(db.queryMacIsExistByMac("AA:BB:CC:DD:EE:02"));
        assertFalse(db.queryMacIsExistByMac("AA:BB:CC:DD:EE:99"));
        // A null MAC must give false; if the query threw instead, this test would fail.
        assertFalse(db.queryMacIsExistByMac(null));
    }

    /**
     * Every device built here gets the same password, so rows differ only by MAC and name.
     */
    private static Device device(String mac, String name) {
        Device device = new Device();
        device.setMac(mac);
        device.setName(name);
        device.setPsw("1234");
        return device;
    }
}
