/*
 * Clients bind through LocalBinder and call connectPeripheral for each device. Each address gets
 * an id it keeps, and later writes go by id or by address through mMapGatt to the command, name or
 * time characteristic. One callback serves every link: a connection starts service discovery, and
 * discovery turns on status notifications. Each status updates ledinfo before it is broadcast, and
 * name reads and time writes are broadcast when they complete. Ids start at 1 and skip 100, and 0
 * stands for an unknown address in every broadcast.
 */
package com.gallador.rgb.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gallador.rgb.data.Led_info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Owns the GATT connections to the lights. Every light serves one service with a command, a
 * status (notify), a name and a time characteristic. What happens on a connection goes out as
 * local broadcasts; the last status of each light is kept in ledinfo under its id.
 */
public class LeService extends Service {
    private static final String TAG = "MyLog";

    /**
     * fff1 to fff5 are 16-bit ids in the Bluetooth base UUID. All four characteristics sit under
     * UUID_SERVICE.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_COMMAND = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_STATUS = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NAME = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_TIME = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which switches
     * notifications on.
     */
    public static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final static String ACTION_CONNECTED = "com.gallador.rgb.LeService.ACTION_CONNECTED";
    public final static String ACTION_DISCONNECTED = "com.gallador.rgb.LeService.ACTION_DISCONNECTED";
    public final static String ACTION_CONNECT_FAIL = "com.gallador.rgb.LeService.ACTION_CONNECT_FAIL";
    public final static String ACTION_NOTIFICATION = "com.gallador.rgb.LeService.ACTION_NOTIFICATION";
    public final static String ACTION_CONNECTED_BY_ADDR = "com.gallador.rgb.LeService.ACTION_CONNECTED_BY_ADDR";
    public final static String ACTION_AETTIME = "com.gallador.rgb.LeService.ACTION_AETTIME";
    public final static String ACTION_NAME = "com.gallador.rgb.LeService.ACTION_NAME";
    /**
     * Plain "address", the key Main2Activity reads.
     */
    public final static String EXTRA_ADDRESS = "address";
    public final static String EXTRA_IMGVID = "com.gallador.rgb.LeService.EXTRA_IMGVID";
    public final static String EXTRA_STATUS = "com.gallador.rgb.LeService.EXTRA_STATUS";
    public final static String EXTRA_DATA = "com.gallador.rgb.LeService.EXTRA_DATA";
    public final static String EXTRA_NAME = "com.gallador.rgb.LeService.EXTRA_NAME";

    /** id 100 marks a locked slot on the screens, so no light gets it. */
    private final static int LOCKED_ID = 100;

    /**
     * Static, so activities read it without binding. It is keyed by the same ids as mMapAddressId
     * and gets a fresh Led_info on every connect.
     */
    public static Map<Integer, Led_info> ledinfo = new HashMap<>();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Nothing here removes entries, so an address keeps its id across reconnects for the life of
     * the service.
     */
    private Map<String, Integer> mMapAddressId = new HashMap<>();
    /**
     * Holds the newest BluetoothGatt per address; every read and write looks it up here.
     */
    private Map<String, BluetoothGatt> mMapGatt = new HashMap<>();
    /** Links that reached STATE_CONNECTED: when one of them ends it is a disconnect, whatever the status. */
    private Set<BluetoothGatt> mConnectedGatts = new HashSet<>();
    /**
     * Starts at 1 so that 0 can mean "no id".
     */
    private int nextId = 1;

    public class LocalBinder extends Binder {
        public LeService getService() {
            return LeService.this;
        }
    }

    /**
     * A local binder, so only callers in the same process can use getService().
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The manager is fetched once and kept, while the adapter is read again on every call. False
     * means Bluetooth LE can't be used.
     */
    public boolean initializeLeSerivce() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "LeService->Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "LeService->Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public BluetoothGatt connectPeripheral(BluetoothDevice device) {
        String address = device.getAddress();
        // autoConnect false asks for a direct connection now. Every link shares mGattCallback,
        // which tells them apart by device address.
        BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
        if (gatt == null) {
            Log.e(TAG, "LeService->connectGatt fail " + address);
            return null;
        }
        Integer id = mMapAddressId.get(address);
        // Only a new address takes an id. Example: with nextId at 100, the next address skips 100
        // and gets 101, and nextId becomes 102.
        if (id == null) {
            id = nextId++;
            if (id == LOCKED_ID) {
                id = nextId++;
            }
            mMapAddressId.put(address, id);
        }
        // Replaces any earlier gatt for this address. The disconnect branch checks this map, so an
        // older link can't remove the newer one.
        mMapGatt.put(address, gatt);
        // The status starts empty, with mode 0, until the first notification arrives.
        ledinfo.put(id, new Led_info());
        System.out.println("连接设备" + address + "id=" + id);
        return gatt;
    }

    public int getmMapAddressId(String address) {
        Integer id = mMapAddressId.get(address);
        return id == null ? 0 : id;
    }

    public void disConectedAll() {
        // Iterates a snapshot of the values, then empties the map. mMapAddressId and ledinfo keep
        // their entries.
        for (BluetoothGatt gatt : new ArrayList<>(mMapGatt.values())) {
            gatt.disconnect();
            gatt.close();
        }
        mMapGatt.clear();
    }

    public void writeValueToPeripheral(int id, byte[] value) {
        // An unknown id gives a null address, which getCharacteristic logs as not connected.
        writeValueToPeripheral(getAddress(id), value);
    }

    public void writeValueToPeripheral(String address, byte[] value) {
        writeCharacteristic(address, UUID_COMMAND, value);
    }

    public void writeNameToPeripheral(String address, byte[] value) {
        writeCharacteristic(address, UUID_NAME, value);
    }

    public void readName_status(String address) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(address, UUID_NAME);
        if (characteristic == null) {
            return;
        }
        // The value arrives in onCharacteristicRead, which broadcasts it as ACTION_NAME.
        mMapGatt.get(address).readCharacteristic(characteristic);
    }

    public void writeValueTosetTime(int id, byte[] time) {
        // Completion comes back through onCharacteristicWrite as ACTION_AETTIME.
        writeCharacteristic(getAddress(id), UUID_TIME, time);
    }

    /**
     * Linear search of mMapAddressId. Ids are unique, so the first match is the only one.
     */
    private String getAddress(int id) {
        for (Map.Entry<String, Integer> entry : mMapAddressId.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns null when the address has no gatt, when the service hasn't been discovered, or when
     * the service lacks that characteristic.
     */
    private BluetoothGattCharacteristic getCharacteristic(String address, UUID uuid) {
        BluetoothGatt gatt = address == null ? null : mMapGatt.get(address);
        if (gatt == null) {
            Log.e(TAG, "LeService->not connected " + address);
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID_SERVICE);
        if (service == null) {
            Log.e(TAG, "LeService->service not found " + address);
            return null;
        }
        return service.getCharacteristic(uuid);
    }

    private void writeCharacteristic(String address, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(address, uuid);
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(value);
        // writeCharacteristic returns false when Android can't start the write, for instance while
        // another operation on the same gatt is pending. Here that is only logged, and the caller
        // isn't told.
        if (!mMapGatt.get(address).writeCharacteristic(characteristic)) {
            Log.e(TAG, "LeService->write fail " + address);
        }
    }

    private void broadcastUpdate(String action, String address) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        // The id is looked up at send time, and it is 0 for an address never connected through
        // connectPeripheral.
        intent.putExtra(EXTRA_IMGVID, getmMapAddressId(address));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            Log.d(TAG, "LeService->onConnectionStateChange " + address + " status=" + status + " newState=" + newState);
            // Removed on every state change and re-added only on STATE_CONNECTED, so the set holds
            // just the links that are up.
            boolean wasConnected = mConnectedGatts.remove(gatt);
            // An attempt that fails without ever connecting is closed and reported as
            // CONNECT_FAIL. An error on a link that was up falls through to the state checks and
            // is reported as a disconnect.
            if (status != BluetoothGatt.GATT_SUCCESS && !wasConnected) {
                mMapGatt.remove(address);
                gatt.close();
                broadcastUpdate(ACTION_CONNECT_FAIL, address);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectedGatts.add(gatt);
                broadcastUpdate(ACTION_CONNECTED, address);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The entry is removed only if the map still points to this gatt, because a newer
                // connectPeripheral for the same address must keep its entry.
                if (mMapGatt.get(address) == gatt) {
                    mMapGatt.remove(address);
                }
                // The id stays in mMapAddressId for a later reconnect.
                gatt.close();
                broadcastUpdate(ACTION_DISCONNECTED, address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            BluetoothGattService service = gatt.getService(UUID_SERVICE);
            // On failure nothing is enabled and ACTION_CONNECTED_BY_ADDR isn't sent, so
            // Main2Activity never sends this light the time.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.e(TAG, "LeService->onServicesDiscovered fail " + address);
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_STATUS);
            // This only enables delivery on the phone. Writing ENABLE_NOTIFICATION_VALUE to the
            // CCC descriptor is what makes the light send.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCC);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            // Sent once the descriptor write has been issued. Main2Activity answers it by writing
            // the phone's time.
            broadcastUpdate(ACTION_CONNECTED_BY_ADDR, address);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the status characteristic is handled here.
            if (!UUID_STATUS.equals(characteristic.getUuid())) {
                return;
            }
            String address = gatt.getDevice().getAddress();
            byte[] data = characteristic.getValue();
            int id = getmMapAddressId(address);
            Led_info info = ledinfo.get(id);
            if (info != null && data != null && data.length > 0) {
                // Byte 0 is the mode. Mode 1 carries R, G and B in bytes 1 to 3; modes 2 and 5
                // carry a level or a scene in byte 1, read unsigned. Example: 01 FF 00 80 stores
                // rgb {1, -1, 0, -128}, and 05 03 stores scene 3.
                info.setMode(data[0]);
                if (data[0] == 1 && data.length >= 4) {
                    info.setRgb(new byte[]{1, data[1], data[2], data[3]});
                } else if (data[0] == 2 && data.length >= 2) {
                    info.setW(data[1] & 0xFF);
                } else if (data[0] == 5 && data.length >= 2) {
                    info.setScene(data[1] & 0xFF);
                }
            }
            // Broadcast even when nothing could be stored, for an unknown id or empty data.
            // Receivers check the bytes themselves.
            Intent intent = new Intent(ACTION_NOTIFICATION);
            intent.putExtra(EXTRA_ADDRESS, address);
            intent.putExtra(EXTRA_IMGVID, id);
            intent.putExtra(EXTRA_DATA, data);
            LocalBroadcastManager.getInstance(LeService.this).sendBroadcast(intent);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || !UUID_NAME.equals(characteristic.getUuid())) {
                return;
            }
            String address = gatt.getDevice().getAddress();
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra(EXTRA_ADDRESS, address);
            intent.putExtra(EXTRA_IMGVID, getmMapAddressId(address));
            // The bytes are decoded with the platform's default charset.
            intent.putExtra(EXTRA_NAME, new String(characteristic.getValue()));
            LocalBroadcastManager.getInstance(LeService.this).sendBroadcast(intent);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String address = gatt.getDevice().getAddress();
            System.out.println("写入回调" + address + "status=" + status);
            // Only time writes are broadcast; other writes are only logged.
            if (UUID_TIME.equals(characteristic.getUuid())) {
                Intent intent = new Intent(ACTION_AETTIME);
                intent.putExtra(EXTRA_ADDRESS, address);
                intent.putExtra(EXTRA_STATUS, status);
                intent.putExtra(EXTRA_IMGVID, getmMapAddressId(address));
                LocalBroadcastManager.getInstance(LeService.this).sendBroadcast(intent);
            }
        }
    };
}
