// Stand-in for the light hardware (a "SKLight" Bluetooth LE light), for Robolectric runs: it
// advertises to the app's scans, serves the GATT service LeService uses, applies every command
// written to it to its own state and notifies the resulting status back.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gallador.rgb.service.LeService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class StandInLight {
    /** Time between two advertisements while the light is not connected. */
    public static final int ADVERTISING_INTERVAL_MS = 250;
    private static final int MANUFACTURER_PSW = 12561;
    private static final int MANUFACTURER_NAME = 17248;
    private static final int GATT_ERROR = 133;
    private static final int GATT_INVALID_ATTRIBUTE_LENGTH = 13;
    private static final int GATT_CONN_TIMEOUT = 8;

    private static final List<StandInLight> lights = new ArrayList<>();

    private final String address;
    private final int type;
    private String password;
    private String name;
    private int mode = 2;
    private int modeBeforeOff = 2;
    private int red = 0xFF;
    private int green = 0xFF;
    private int blue = 0xFF;
    private int white = 0xFF;
    private int scene = 1;
    private byte[] timer;
    private byte[] time;

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic statusCharacteristic;
    private final BluetoothGattCharacteristic nameCharacteristic;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private boolean advertising;
    private boolean connected;
    private boolean notifying;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;

    public StandInLight(String address, int type, String password, String name) {
        this.address = address;
        this.type = type;
        this.password = password;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("SKLight");

        service = new BluetoothGattService(LeService.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(LeService.UUID_COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        statusCharacteristic = new BluetoothGattCharacteristic(LeService.UUID_STATUS,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        statusCharacteristic.addDescriptor(new BluetoothGattDescriptor(LeService.UUID_CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(statusCharacteristic);
        nameCharacteristic = new BluetoothGattCharacteristic(LeService.UUID_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        nameCharacteristic.setValue(name.getBytes(StandardCharsets.UTF_8));
        service.addCharacteristic(nameCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(LeService.UUID_TIME,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));

        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        lights.add(this);
        startAdvertising();
    }

    /** Switches every light off: no more advertising, no more connections. */
    public static void removeAll() {
        for (StandInLight light : lights) {
            light.stopAdvertising();
            shadowOf(light.device).setGattConnectionInterceptor(null);
        }
        lights.clear();
    }

    /** Loses power or range: its link ends with status 8, then it advertises again as when back in range. */
    public void drop() {
        if (gatt != null) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    // ---- advertising ----

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!advertising) {
                return;
            }
            advertise();
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private void startAdvertising() {
        if (!advertising) {
            advertising = true;
            handler.post(advertiser);
        }
    }

    private void stopAdvertising() {
        advertising = false;
        handler.removeCallbacks(advertiser);
    }

    /** One advertisement (with its scan response) heard by every scan running whose filters it matches. */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingBytes()), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
            if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Flags, service UUID fff4 and the password record, then the scan response: local name and name record. */
    private byte[] advertisingBytes() {
        byte[] key = new byte[4];
        random.nextBytes(key);
        byte[] psw = password.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[12];
        data[6] = (byte) type;
        for (int i = 0; i < 4; i++) {
            data[8 + i] = key[i];
            data[2 + i] = (byte) (psw[i] ^ key[i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, 0x01, new byte[]{0x06});
        record(out, 0x03, new byte[]{(byte) 0xF4, (byte) 0xFF});
        record(out, 0xFF, manufacturer(MANUFACTURER_PSW, data));
        record(out, 0x09, "SKLight".getBytes(StandardCharsets.UTF_8));
        record(out, 0xFF, manufacturer(MANUFACTURER_NAME, name.getBytes(StandardCharsets.UTF_8)));
        return out.toByteArray();
    }

    private static byte[] manufacturer(int id, byte[] data) {
        byte[] bytes = new byte[data.length + 2];
        bytes[0] = (byte) id;
        bytes[1] = (byte) (id >> 8);
        System.arraycopy(data, 0, bytes, 2, data.length);
        return bytes;
    }

    private static void record(ByteArrayOutputStream out, int adType, byte[] data) {
        out.write(data.length + 1);
        out.write(adType);
        out.write(data, 0, data.length);
    }

    // ---- GATT ----

    /** A connection attempt to this light: accepted when it is free, refused (status 133) while connected. */
    private void onNewGattConnection(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        final BluetoothGattCallback callback = shadowGatt.getGattCallback();
        if (connected) {
            handler.post(() -> callback.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        shadowGatt.setGattCallback(new Link(callback));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(statusCharacteristic);
        handler.post(() -> {
            if (!shadowGatt.isClosed() && !connected && lights.contains(this)) {
                shadowGatt.notifyConnection(address);
            }
        });
    }

    /** Sits between the app's gatt and its callback: the light sees what the app does on the link. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                gatt = g;
                appCallback = app;
                stopAdvertising();
            } else if (g == gatt) {
                connected = false;
                notifying = false;
                gatt = null;
                appCallback = null;
                if (lights.contains(StandInLight.this)) {
                    startAdvertising();
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            int result = onWrite(characteristic);
            app.onCharacteristicWrite(g, characteristic, result);
            if (result == BluetoothGatt.GATT_SUCCESS && LeService.UUID_COMMAND.equals(characteristic.getUuid())) {
                handler.post(StandInLight.this::notifyStatus);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (LeService.UUID_CCC.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
            if (notifying) {
                handler.post(StandInLight.this::notifyStatus);
            }
        }
    }

    /** Applies a value the app wrote; returns the GATT status the light answers the write with. */
    private int onWrite(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (LeService.UUID_COMMAND.equals(characteristic.getUuid())) {
            return applyCommand(value);
        }
        if (LeService.UUID_NAME.equals(characteristic.getUuid())) {
            if (value == null || value.length == 0) {
                nameCharacteristic.setValue(name.getBytes(StandardCharsets.UTF_8));
                return GATT_INVALID_ATTRIBUTE_LENGTH;
            }
            name = new String(value, StandardCharsets.UTF_8);
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (LeService.UUID_TIME.equals(characteristic.getUuid())) {
            if (value == null || value.length != 4) {
                return GATT_INVALID_ATTRIBUTE_LENGTH;
            }
            time = value.clone();
            return BluetoothGatt.GATT_SUCCESS;
        }
        return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
    }

    private int applyCommand(byte[] v) {
        if (v != null && v.length == 9 && (v[0] & 0xFF) == 0xFB) {
            timer = v.clone();
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (v == null || v.length != 7 || (v[0] & 0xFF) != 0xFA) {
            return GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        switch (v[1]) {
            case 1:
                mode = 1;
                red = v[2] & 0xFF;
                green = v[3] & 0xFF;
                blue = v[4] & 0xFF;
                break;
            case 2:
                mode = 2;
                white = v[2] & 0xFF;
                break;
            case 3:
                if (v[2] == 0 && mode != 3) {
                    modeBeforeOff = mode;
                    mode = 3;
                } else if (v[2] != 0 && mode == 3) {
                    mode = modeBeforeOff;
                }
                break;
            case 4:
                mode = 5;
                scene = v[2] & 0xFF;
                break;
            case 5:
                password = new String(v, 2, 4, StandardCharsets.UTF_8);
                break;
            default:
                return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Status as the light reports it: mode first, then what that mode shows. */
    private byte[] status() {
        switch (mode) {
            case 1:
                return new byte[]{1, (byte) red, (byte) green, (byte) blue};
            case 2:
                return new byte[]{2, (byte) white, 0, 0};
            case 5:
                return new byte[]{5, (byte) scene, 0, 0};
            default:
                return new byte[]{(byte) mode, 0, 0, 0};
        }
    }

    private void notifyStatus() {
        if (!connected || !notifying) {
            return;
        }
        byte[] value = status();
        statusCharacteristic.setValue(value);
        appCallback.onCharacteristicChanged(gatt, statusCharacteristic, value);
    }

    public int getMode() {
        return mode;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getWhite() {
        return white;
    }

    public int getScene() {
        return scene;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public byte[] getTimer() {
        return timer;
    }

    public byte[] getTime() {
        return time;
    }

    public boolean isConnected() {
        return connected;
    }
}
