/*
 * Runs a Bluetooth LE auto-connect loop for the app's light devices, shared by the whole process.
 * onCreate binds LeService, and onResume registers a local receiver for LeService broadcasts and
 * starts a scan that restarts every ten seconds. A scan result that passes the UUID, name and
 * password-block checks and whose type byte equals type is connected through LeService when its
 * decoded password matches the one saved for that address. Otherwise it is reported with an
 * ACTION_UPDATE broadcast and remembered in map, so it is skipped afterwards. A state flag blocks
 * further matches while a connection is pending, and any LeService broadcast seen in that state
 * returns to scanning one second later.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.gallador.rgb.service.LeService;
import com.gallador.rgb.util.ParseLeAdvData;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class MyApplication extends Application {
    private static final String TAG = "MyLog";
    private BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager bluetoothManager;
    private boolean bServiceConnected = false;
    public final String IMGVIEW_ID = "com.gallador.rgb.MainActivity.IMGVIEW_ID";
    /**
     * Length of one scan window in milliseconds, 10 * 1000 = 10000; appAutoConnStopScanLeThread
     * fires after it and starts the next window.
     */
    private final long SCAN_LE_PERIOD = 10 * 1000;
    /**
     * Preferences file "led_info": the scan callback writes each device name under address +
     * "_name" and reads the saved password from address + "psw".
     */
    SharedPreferences sp;
    /**
     * Counts the time-setting retries already sent after a non-zero ACTION_AETTIME status; it is
     * reset to 0 on success or after the fourth retry.
     */
    int send_count = 0;

    //RGBW Device auto connect stat flow
    private int appAutoConnRgbwDevStepState = 1;
    /**
     * The state starts at 1, the scanning value. Scan results are acted on only in this state, and
     * the connecting value (2) blocks them until the receiver or a failed connect start puts it
     * back.
     */
    private final int APP_AUTOCONN_STATE_SCANNING = 1;
    private final int APP_AUTOCONN_STATE_CONNECTING = 2;
    /**
     * Four-byte payload resent with writeValueTosetTime when a time-setting reply reports failure.
     */
    byte[] time = new byte[4];
    /**
     * Password read from preferences for the current candidate device, compared with the one
     * decoded from its advertisement.
     */
    String this_psw = "";
    /**
     * Advertised name per address, kept as received even when the preferences get a localized
     * name.
     */
    Map<String, String> address_name = new HashMap<>();
    /**
     * Decoded password per address for every named device with at least 12 password bytes,
     * whatever its type byte.
     */
    Map<String, String> address_psw = new HashMap<>();
    /**
     * Locale language code read in onCreate; the activities read it to pick es or fr images and
     * names.
     */
    public String language = "";

    @Override
    public void onCreate() {
        super.onCreate();
        language = Locale.getDefault().getLanguage();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        System.out.println("系统语言="+language);
        System.out.println("穿件");
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        sp = getSharedPreferences("led_info", Context.MODE_PRIVATE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // getAdapter returns null when the device has no Bluetooth; the process then shows a toast
        // and exits, so the service is never bound.
        if (mBluetoothAdapter == null) {
            showDebugMsgOnScreen("mBluetoothAdapter error..");
            System.exit(0);
            return;
        }
        // Binding is asynchronous: mLeService stays null until onServiceConnected runs, and
        // leStartConnByAddr exits the process if a match arrives before that.
        leService_Init();


        Log.d(TAG, "MainActivity->Start Activity..");
    }

    /**
     * true starts a scan and schedules its stop after SCAN_LE_PERIOD. false stops it and cancels
     * that pending stop, which also ends the cycle, because only the stop runnable restarts the
     * scan.
     */
    private void appAutoConnScannerCall(boolean enable) {
        if (enable)
        {
            startScan();
            mHandler.postDelayed(appAutoConnStopScanLeThread, SCAN_LE_PERIOD);
        }
        else
        {
            stopScan();
            mHandler.removeCallbacks(appAutoConnStopScanLeThread);
        }
    }
    public BluetoothAdapter getBle() {
        return mBluetoothAdapter;
    }

    /**
     * Scans in low-latency mode for advertisements carrying LeService.UUID_SERVICE; hardware
     * filtering is off, so the library applies the UUID filter itself.
     */
    public void startScan() {
        ParcelUuid Scan_Service_UUID = new ParcelUuid(LeService.UUID_SERVICE);
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareFilteringIfSupported(false)
                .build();
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(Scan_Service_UUID).build());
        // If startScan throws, the code stops this callback's scan and tries once more; a second
        // failure is passed to the callback's onScanFailed as an internal error.
        try {
            scanner.startScan(filters, settings, scanCallback);
        }catch (Exception e){
            System.out.println("已经处于扫描状态哦");
            stopScan();
            try {
                scanner.startScan(filters, settings, scanCallback);
            } catch (Exception again) {
                scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
        }
    }

    public void stopScan() {
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
    }

    int type = 0;

    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Holding the lock on the callback object makes concurrent results run one at a time,
            // so the state checks and map writes do not interleave.
            synchronized (this) {
                BluetoothDevice bluetoothDevice = result.getDevice();
                String this_name = "";

                System.out.println("回调的名字" + result.getDevice().getName() + "状态" + appAutoConnRgbwDevStepState);
                // Addresses recorded in map after a password mismatch are skipped until removeMap
                // or removeMapAll clears them.
                if (map.get(bluetoothDevice.getAddress()) != null) {
                    return;
                }
                if (appAutoConnRgbwDevStepState != APP_AUTOCONN_STATE_SCANNING) {
                    return;
                }
                byte[] bytes = result.getScanRecord().getBytes();
                // 9 = AD type "complete local name"
                byte[] localName = ParseLeAdvData.adv_report_parse((short) 9, bytes);
                //对广播包进行分析 获取 广播包的标识
                String name = new String(localName);//广播包标识名称为蓝牙广播名称
                // Only advertisements whose complete local name is exactly SKLight go on.
                if (!name.equals("SKLight")) {
                    return;
                }
                // A result without name data leaves at the else branch below, even if it carries
                // password data.
                byte[] pswData = result.getScanRecord().getManufacturerSpecificData(12561);//Psw
                byte[] nameData = result.getScanRecord().getManufacturerSpecificData(17248);//名字
                if (nameData!=null&&nameData.length!=0){
                    this_name = new String(nameData);
                    //判断系统语言是否为西班牙语
                    if (language.equals("es")){

                    }
                    //更改白色LED名字
                    if (this_name.equals("Light")){
                        // For es or fr the default name Light is replaced by a localized one; any
                        // other name or language keeps the advertised text.
                        if (language.equals("es")){
                            System.out.println("");
                            this_name = "Serie de Luces";
                        }else if (language.equals("fr")){
                            this_name = "Guirlande Lumineuse";
                        }
                    }
                    address_name.put(bluetoothDevice.getAddress(), new String(nameData));
                    // commit writes synchronously, so the name is stored before the callback
                    // continues.
                    sp.edit().putString(bluetoothDevice.getAddress() + "_name", this_name).commit();
                    // Password bytes are cached for any length of at least 12, before the
                    // exact-length check below.
                    if (pswData != null && pswData.length >= 12) {
                        address_psw.put(bluetoothDevice.getAddress(), getPsw(pswData));
                    }
                }else {
                    return;
                }
                // getPsw reads indexes 2 through 11, so exactly 12 bytes are required before going
                // further.
                if (pswData == null || pswData.length != 12) {
                    System.out.print("数据类型不符合");
                    return;
                }else {
                    // Byte 6 of the password block must equal the value set through setType;
                    // devices with another value are neither connected nor reported.
                    if (pswData[6]==type){
                        //当前的type
                        String address = result.getDevice().getAddress();
                        this_psw = getSharedPreferences("led_info", Context.MODE_PRIVATE)
                                .getString(address+"psw","");
                        System.out.println("当前设备"+address+"当前设备密码"+this_psw);
                        // If the decoded password equals the one saved under address + "psw",
                        // scanning stops and a connection starts; otherwise the device is
                        // reported.
                        if (getPsw(pswData).equals(this_psw) ){
                            //直接链接
                            System.out.println("连接当前设备"+address+"当前设备密码"+this_psw);
                            // The state moves to connecting before scanning stops, so results
                            // still being delivered are rejected by the state check.
                            appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_CONNECTING;
                            appAutoConnScannerCall(false);
                            connectDevGattTmp = leStartConnByAddr(result.getDevice());
                            // A null Gatt means the connection could not start; the state returns
                            // to scanning and a new scan window begins.
                            if(connectDevGattTmp == null) {
                                appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_SCANNING;
                                appAutoConnScannerCall(true);
                            }
                            else {
                                //保存后面用与取消gatt
                                gattlist.add(connectDevGattTmp);
                            }
                        }else {
                            //反馈到主界面：密码对不上
                            RefreshView(100, result.getDevice().getAddress(),getPsw(pswData));
                            // Recording the address stops repeated mismatch reports for the same
                            // device until its map entry is removed.
                            map.put(result.getDevice().getAddress(), "1");
                        }
                    }
                }
            }
        }
        @Override
        public void onBatchScanResults(List<ScanResult> results) {}

        @Override
        public void onScanFailed(int errorCode) {
        }
    };

    /**
     * Addresses already reported with a mismatched password; the value is always "1", and only the
     * key matters.
     */
    Map<String, String> map = new HashMap<>();

    /**
     * Sends a local broadcast carrying the address, the image id (100 from the scan callback), the
     * decoded password and the current type, for any local receiver of ACTION_UPDATE.
     */
    public void RefreshView(int img, String address,String psw) {
        Log.d(TAG, "MyApplication->psw." + psw);
        Intent intent = new Intent("com.gallador.rgb.LeService.ACTION_UPDATE");
        intent.putExtra("address", address);
        intent.putExtra("id", img);
        intent.putExtra("psw", psw);
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(MyApplication.this).sendBroadcast(intent);
        System.out.println("发送广播包");
    }

    private void leService_Init() {
        Intent gattServiceIntent = new Intent(MyApplication.this, LeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.d(TAG, "MainActivity->Service Init...");
    }

    /**
     * Passes the device to LeService.connectPeripheral and returns its Gatt, or null when the
     * service could not start the connection; if the service is not bound yet, the process exits.
     */
    private BluetoothGatt leStartConnByAddr(BluetoothDevice device) {
        BluetoothGatt bluetoothGatt = null;
        System.out.println("在这里连接");
        if(mLeService == null)
        {
            System.out.println("死机了");
            System.exit(0);
        }
        bluetoothGatt = mLeService.connectPeripheral(device);
        if(bluetoothGatt != null)
            Log.e(TAG, "MainActivity-> Connecting to " + device.getAddress());
        else
            Log.d(TAG, "MainActivity->connection fail to"+ device.getAddress());
        return bluetoothGatt;
    }

    private void registerLeSerivceBroadcastReceiver() {
        LocalBroadcastManager.getInstance(MyApplication.this)
                .registerReceiver(leSerivceBroadcastReceiver, makeLeServiceUpdateIntentFilter());
    }
    /**
     * Lists the six LeService actions the receiver handles; ACTION_UPDATE, which RefreshView
     * sends, is not among them.
     */
    private IntentFilter makeLeServiceUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_CONNECTED");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_DISCONNECTED");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_CONNECT_FAIL");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_NOTIFICATION");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_CONNECTED_BY_ADDR");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_AETTIME");

        return intentFilter;
    }

    /**
     * Any exception from unregistering is logged and swallowed, so pausing does not crash.
     */
    private void unregisterLeSerivceBroadcastReceiver() {
        try {
            LocalBroadcastManager.getInstance(MyApplication.this).unregisterReceiver(leSerivceBroadcastReceiver);
            System.out.println("进行注销广播");
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Decodes four password bytes by XORing bytes 2 to 5 with the key in bytes 8 to 11. For
     * example, byte 2 = 0x35 and byte 8 = 0x04 give 0x35 ^ 0x04 = 0x31. The string uses the
     * platform default charset, and the caller must pass at least 12 bytes.
     */
    private String getPsw(byte[] pswData) {
        byte[] key = new byte[4];
        byte[] psw = new byte[4];
        key[0] = pswData[8];
        key[1] = pswData[9];
        key[2] = pswData[10];
        key[3] = pswData[11];
        for (int i = 0; i < 4; i++) {
            psw[i] = (byte) (key[i] ^ pswData[i + 2]);
        }
        return new String(psw);
    }

    /**
     * Built with the application object, so it posts to the main thread's looper; it runs the
     * scan-stop runnable and the delayed restart after a connection event.
     */
    Handler mHandler = new Handler();
    /**
     * Ends a scan window and immediately starts the next one, so scanning runs in back-to-back
     * ten-second windows until appAutoConnScannerCall(false) removes it.
     */
    private Runnable appAutoConnStopScanLeThread = new Runnable() {
        @Override
        public void run() {
            stopScan();
            Log.d(TAG, "MainActivity->appAutoConnStopScanLeThread.....");
            appAutoConnScannerCall(true);
        }
    };

    /**
     * Application has no onPause callback, so this runs only when called. It stops scanning before
     * unregistering the receiver.
     */
    public void onPause()
    {
        appAutoConnScannerCall(false);
        unregisterLeSerivceBroadcastReceiver();
    }
    public void removeMap(String address){
        map.remove(address);
    }
    public void removeMapAll(){
        map.clear();
    }
    /**
     * Also a plain method. The receiver is registered before scanning starts, so broadcasts from a
     * connection begun by the first result are received.
     */
    public void onResume()
    {
        registerLeSerivceBroadcastReceiver();
        appAutoConnScannerCall(true);
    }

    /**
     * A plain method, not a framework callback. The service is unbound and stopped only when
     * bound, and mLeService is cleared either way.
     */
    public void onDestroy()
    {
        mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter = null;
        bluetoothManager = null;
        if(bServiceConnected) {
            unbindService(mServiceConnection);
            mLeService.stopSelf();
        }
        mLeService = null;
        Log.d(TAG, "mLeService.stopSelf....");
        Log.d(TAG, "onDestroy");
    }

    private void showDebugMsgOnScreen(String debug_msg) {
        Toast.makeText(MyApplication.this, debug_msg, Toast.LENGTH_SHORT).show();
    }

    private BluetoothGatt connectDevGattTmp = null;

    public void setType(int type){
        this.type = type;
    }
    public int getType(){
        return type;
    }
    /**
     * Resets the state to scanning but leaves scanning off, then drops all connections: the
     * service's own through disConectedAll and each Gatt this class started, before clearing
     * gattlist. This needs the service to be bound.
     */
    public void stopscan(){
        appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_SCANNING;
        appAutoConnScannerCall(false);
        mLeService.disConectedAll();
        for (BluetoothGatt gatt : gattlist) {
            gatt.disconnect();
        }
        gattlist.clear();
    }
    /**
     * Gatt handles from successful connect starts, kept so stopscan can disconnect them.
     */
    private List<BluetoothGatt> gattlist = new ArrayList<>();


    public LeService mLeService = null;
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {

        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // onServiceConnected 函数在服务连接上之后由android系统调用执行
            Log.d(TAG, "MainActivity->onServiceConnected");
            // If initializeLeSerivce fails, the process exits; bServiceConnected is set only after
            // it succeeds.
            mLeService = ((LeService.LocalBinder) service).getService();
            if ( !mLeService.initializeLeSerivce() ) {
                Log.e(TAG, "MainActivity->Unable to initialize Bluetooth");
                System.exit(0);
            }
            bServiceConnected = true;
        }

        public void onServiceDisconnected(ComponentName componentName)
        {
            Log.d(TAG, "MainActivity->onServiceDisconnected");
            // With the flag cleared, onDestroy skips unbinding.
            mLeService = null;
            bServiceConnected = false;
            System.out.println("断开连接");
        }
    };

    private BroadcastReceiver leSerivceBroadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String addr = null;
            // CONNECTED and CONNECT_FAIL need no extra work here; like every other action, they
            // fall through to the state check below.
            if (action.equals("com.gallador.rgb.LeService.ACTION_CONNECTED")
                    || action.equals("com.gallador.rgb.LeService.ACTION_CONNECT_FAIL")) {


            }else if (action.equals("com.gallador.rgb.LeService.ACTION_CONNECTED_BY_ADDR")) {

                addr = intent.getStringExtra("address");
            }
            else if (action.equals("com.gallador.rgb.LeService.ACTION_DISCONNECTED")) {
                addr = intent.getStringExtra("address");

            }
            else if (action.equals("com.gallador.rgb.LeService.ACTION_AETTIME")){
                System.out.println("设置时间回调");
                // A non-zero status counts as failure, and the time is resent up to four times
                // before the counter resets. For example, five failures in a row send retries 1 to
                // 4, and the fifth resets send_count to 0 without sending.
                int response_status = intent.getIntExtra("com.gallador.rgb.LeService.EXTRA_STATUS",0);
                int imgvid = intent.getIntExtra("com.gallador.rgb.LeService.EXTRA_IMGVID",0);

                if (response_status == 0){
                    send_count = 0;
                }else {
                    if (send_count<4){
                        send_count++;
                        mLeService.writeValueTosetTime(imgvid,time);
                    }else {
                        send_count = 0;
                    }
                }
            }
            System.out.println("当前状态"+appAutoConnRgbwDevStepState);
            // Any handled broadcast during a pending connection, whether connected, failed or
            // disconnected, returns to scanning after one second, so auto-connect looks for
            // further devices.
            if(appAutoConnRgbwDevStepState == APP_AUTOCONN_STATE_CONNECTING) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_SCANNING;
                        appAutoConnScannerCall(true);
                    }
                }, 1000);
            }
        }
    };
}
