package com.gallador.rgb.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gallador.rgb.data.Led_info;

import java.util.HashMap;
import java.util.Map;

// PLACEHOLDER: replaced by the real service (issue 3)
public class LeService extends Service {
    public static Map<Integer, Led_info> ledinfo = new HashMap<>();
    public class LocalBinder extends Binder {
        public LeService getService() { return LeService.this; }
    }
    private final IBinder binder = new LocalBinder();
    @Override public IBinder onBind(Intent intent) { return binder; }
    public boolean initializeLeSerivce() { return true; }
    public BluetoothGatt connectPeripheral(BluetoothDevice device) { return null; }
    public int getmMapAddressId(String address) { return 0; }
    public void disConectedAll() {}
    public void writeValueToPeripheral(int id, byte[] value) {}
    public void writeValueToPeripheral(String address, byte[] value) {}
    public void writeNameToPeripheral(String address, byte[] value) {}
    public void readName_status(String address) {}
    public void writeValueTosetTime(int id, byte[] time) {}
}
