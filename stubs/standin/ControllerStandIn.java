// Stand-in for the e-bike controller (a BLE device that can't be had here): advertises service f001, serves f002/f003 through Robolectric's Bluetooth shadows, answers login/password/settings frames, sends telemetry.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The shadows give the GATT plumbing (connectGatt, discoverServices, write/descriptor callbacks); this class is the
 * peripheral: what it advertises, which services it has, when the link comes up or is lost, and what it answers.
 * Everything the controller originates is posted to the main looper (idle it to deliver).
 */
public class ControllerStandIn {
    public static final String MAC = "C0:FF:EE:00:00:01", NAME = "EBIKE-CTRL";
    public static final UUID SERVICE = UUID.fromString("0000f001-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000f002-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000f003-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Status Android reports for a lost link (GATT_CONN_TIMEOUT). */
    public static final int LINK_LOSS_STATUS = 8;

    public volatile String password = "1234";
    public volatile boolean loggedIn;
    /** Every frame written to f002 while the link was up (upper-case hex), and every notification sent on f003. */
    public final List<String> received = new CopyOnWriteArrayList<>(), sent = new CopyOnWriteArrayList<>();
    /** Last accepted settings frame; -1 until one arrives. wheelSize is in tenths of an inch. */
    public volatile int driveModel = -1, powerSet = -1, controllerSet = -1, magnetCount = -1, wheelSize = -1, speedLimit = -1;
    public volatile int settingsAccepted, settingsRefused;

    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    private final ScanResult advert;
    private final byte[] advBytes;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Link> links = new CopyOnWriteArrayList<>();

    public ControllerStandIn(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true); // the phone's radio is on
        device = adapter.getRemoteDevice(MAC); // the adapter caches devices per address: the app gets this one too
        ShadowBluetoothDevice sd = Shadow.extract(device);
        sd.setName(NAME);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setUuids(new ParcelUuid[] {new ParcelUuid(SERVICE)});
        sd.setGattConnectionInterceptor(this::attach);
        for (BluetoothGatt g : new ArrayList<>(sd.getBluetoothGatts())) attach(g); // connectGatt made before we came up
        String n = NAME; // flags, complete 16-bit service list (f001), complete local name
        advBytes = new byte[3 + 4 + 2 + n.length()];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, 0x01, (byte) 0xF0, (byte) (n.length() + 1), 0x09};
        System.arraycopy(head, 0, advBytes, 0, head.length);
        for (int i = 0; i < n.length(); i++) advBytes[head.length + i] = (byte) n.charAt(i);
        advert = new ScanResult(device, ScanRecord.parseFromBytes(advBytes), -55, SystemClock.elapsedRealtimeNanos());
        scanner().addScanResult(advert); // scans started from now on get it at once, filtered by the shadow
    }

    private ShadowBluetoothLeScanner scanner() { return Shadow.extract(adapter.getBluetoothLeScanner()); }

    /** One advertising event: delivered (posted) to every scan running at that moment whose filters match. */
    public void advertise() {
        main.post(() -> {
            for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(scanner().getActiveScans())) {
                List<ScanFilter> fs = p.scanFilters();
                if (p.scanCallback() != null && (fs.isEmpty() || fs.stream().anyMatch(f -> f.matches(advert))))
                    p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
            }
            ShadowBluetoothAdapter sa = Shadow.extract(adapter); // legacy startLeScan path
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(sa.getLeScanCallbacks())) cb.onLeScan(device, -55, advBytes);
        });
    }

    /** Sends the 14-byte telemetry frame (02 0E 01 s1 s2 cur(2) ratio period(2) battery turns(2) xor) to every connected link. */
    public boolean sendTelemetry(int statusOne, int statusTwo, int speedPeriod, int battery, int turns) {
        return sendTelemetry(statusOne, statusTwo, 0, 0, speedPeriod, battery, turns);
    }

    public boolean sendTelemetry(int statusOne, int statusTwo, int current, int ratio, int speedPeriod, int battery, int turns) {
        byte[] f = {2, 14, 1, (byte) statusOne, (byte) statusTwo, (byte) (current >> 8), (byte) current, (byte) ratio,
            (byte) (speedPeriod >> 8), (byte) speedPeriod, (byte) battery, (byte) (turns >> 8), (byte) turns, 0};
        for (int i = 0; i < 13; i++) f[13] ^= f[i];
        boolean any = false;
        for (Link l : links) if (l.up) { notify(l, f); any = true; }
        return any;
    }

    /** Loses the radio link: every connected gatt gets onConnectionStateChange(LINK_LOSS_STATUS, STATE_DISCONNECTED). */
    public void dropLink() {
        main.post(() -> {
            for (Link l : links) if (l.up) {
                l.lossStatus = LINK_LOSS_STATUS;
                ((ShadowBluetoothGatt) Shadow.extract(l.gatt)).notifyDisconnection(MAC);
                l.lossStatus = 0;
            }
        });
    }

    public boolean isConnected() { for (Link l : links) if (l.up) return true; return false; }

    public boolean isNotifying() { for (Link l : links) if (l.up && l.notifying) return true; return false; }

    /** Called by ShadowBluetoothDevice for each connectGatt on our device: offer the service, bring the link up. */
    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = Shadow.extract(gatt);
        if (sg.getGattCallback() instanceof Link || sg.getGattCallback() == null) return;
        Link l = new Link(gatt, sg.getGattCallback());
        sg.addDiscoverableService(l.service);
        sg.allowCharacteristicNotification(l.notify); // so setCharacteristicNotification(f003) returns true
        sg.setGattCallback(l); // sits between the shadow and the app's callback to see what reaches the peripheral
        links.add(l);
        main.post(() -> { if (!sg.isClosed() && !sg.isConnected()) sg.notifyConnection(MAC); });
    }

    private void onFrame(Link l, byte[] f) {
        String hex = hex(f);
        received.add(hex);
        System.out.println("[controller] <- " + hex);
        if (f.length == 9 && u(f[0]) == 0xA1 && u(f[1]) == 0xA2 && u(f[7]) == 0xFE && u(f[8]) == 0xFF) {
            StringBuilder d = new StringBuilder();
            for (int i = 3; i < 7; i++) if (f[i] >= 0 && f[i] <= 9) d.append(f[i]);
            boolean digits = d.length() == 4;
            if (u(f[2]) == 0xF1) {
                loggedIn = digits && d.toString().equals(password);
                reply(l, 0xF1, loggedIn);
            } else if (u(f[2]) == 0xF2) {
                if (digits) password = d.toString();
                reply(l, 0xF2, digits);
            }
        } else if (f.length == 20 && f[0] == 0x03 && f[1] == 0x14 && f[2] == 0x01) {
            byte x = f[0]; // XOR of the 19-byte body
            for (int i = 1; i < 19; i++) x ^= f[i];
            if (x != f[19]) {
                settingsRefused++;
                System.out.println("[controller] settings refused: check " + hex(new byte[] {f[19]}) + " != " + hex(new byte[] {x}));
                return;
            }
            driveModel = u(f[3]); powerSet = u(f[4]); controllerSet = u(f[5]); magnetCount = u(f[6]);
            wheelSize = u(f[7]) << 8 | u(f[8]); speedLimit = u(f[11]) << 8 | u(f[12]);
            settingsAccepted++;
            System.out.println("[controller] settings: drive=" + driveModel + " power=" + powerSet + " controller=0x"
                + Integer.toHexString(controllerSet) + " magnets=" + magnetCount + " wheel=" + wheelSize / 10.0 + " limit=" + speedLimit);
        }
    }

    private void reply(Link l, int cmd, boolean ok) {
        notify(l, new byte[] {(byte) 0xB1, (byte) 0xB2, (byte) cmd, (byte) (ok ? 1 : 0), 0, 0, 0, (byte) 0xFE, (byte) 0xFF});
    }

    /**
     * A notification on f003, posted while the link is up. Like the app's own timing implies (it logs in before it
     * subscribes), this controller notifies whether or not the app has written the CCCD yet.
     */
    private void notify(Link l, byte[] value) {
        main.post(() -> {
            if (!l.up) return;
            l.notify.setValue(value);
            sent.add(hex(value));
            System.out.println("[controller] -> " + hex(value));
            l.app.onCharacteristicChanged(l.gatt, l.notify, value.clone()); // API 33+ form; its default calls the 2-arg one
        });
    }

    private static int u(byte b) { return b & 0xFF; }

    static String hex(byte[] b) { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02X", x)); return s.toString(); }

    /** One gatt client of the controller: its GATT table and link state, and the callback in front of the app's. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        volatile boolean up, notifying;
        int lossStatus;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt; this.app = app;
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            up = state == BluetoothProfile.STATE_CONNECTED;
            if (!up) { notifying = false; loggedIn = false; if (lossStatus != 0) status = lossStatus; }
            System.out.println("[controller] link " + (up ? "up" : "down") + " (status " + status + ")");
            app.onConnectionStateChange(g, status, state);
        }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            byte[] v = d.getValue(); // 01 00 notify, 00 00 off; f003 can't indicate, so 02 00 turns nothing on
            if (up && CCCD.equals(d.getUuid()) && d.getCharacteristic() == notify) notifying = v != null && v.length > 0 && (v[0] & 1) != 0;
            app.onDescriptorWrite(g, d, status);
        }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (up && c == write && c.getValue() != null) onFrame(this, c.getValue().clone());
        }
        @Override public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int s) { app.onCharacteristicRead(g, c, s); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) { app.onCharacteristicChanged(g, c, v); }
    }
}
