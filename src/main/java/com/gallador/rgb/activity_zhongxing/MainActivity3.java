/*
 * Shows how many nearby Bluetooth LE lights of four types are advertising, and opens a type's
 * control screen when its tile is tapped. A scan filtered to one service UUID feeds results into
 * scanCallback, which keeps only records with the expected local name and manufacturer payload. It
 * stores each device's type byte in devAddrTotype, keyed by address. RefreshView turns that map
 * into badge counts and bright or dimmed tile images. onResume starts the scan and a 10 s
 * redraw-and-clear loop, and onPause stops both, so the map only ever holds devices heard
 * recently.
 */
package com.gallador.rgb.activity_zhongxing;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.util.ParseLeAdvData;
import com.gallador.rgb.view.BaseActivity;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Every tile, badge and the menu and back buttons route clicks to this activity's onClick, and all
 * scan work shares one Handler, one scanner and one callback.
 */
public class MainActivity3 extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyLog";
    /**
     * Badge n sits on tile imav n and shows the count of devices whose type byte RefreshView maps
     * to that tile.
     */
    BadgeView badgev1, badgev2, badgev3, badgev4;
    TextView txt_type1, txt_type2, txt_type3, txt_type4;
    ImageButton btn_back, btn_menu;
    Canvas canvas;
    /**
     * Holds the same five permissions that openBle requests and can be passed to lacksPermissions.
     */
    public static String permissionsREAD[] = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_PRIVILEGED,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION

    };
    Paint paint;
    ImageView imav1, imav2, imav3, imav4;
    public final String IMGVIEW_ID = "com.gallador.rgb.MainActivity.IMGVIEW_ID";
    private BluetoothAdapter mBluetoothAdapter;
    private final int REQUEST_ENABLE_BT = 1;
    private final long SCAN_LE_PERIOD = 10000;
    BluetoothLeScannerCompat scanner = null;
    /**
     * Each key is a Bluetooth address, so a device advertising many times still counts once. The
     * value is byte 6 of its manufacturer payload. The map is emptied by show_runable, by the
     * batch path and by onScanFailed.
     */
    public HashMap<String, Integer> devAddrTotype = new HashMap();//通过地址和类型存放数据
    /**
     * Built while the activity is constructed on the main thread, so its runnables run on the UI
     * thread and may touch views.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content view is set, which is why it comes before super.onCreate and
        // initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        super.onCreate(savedInstanceState);
        initView(R.layout.led_type);
        // The same scanner instance must be used by startScan and stopScan, because stopping is
        // matched by the callback object.
        scanner = BluetoothLeScannerCompat.getScanner();
        TextView textView = (TextView) findViewById(R.id.textView8);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HoneywellSans-Book.otf");
        textView.setTypeface(font);//添加字体

        //获取本地蓝牙适配器，如果没有蓝牙模块，则返回null.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Runs after initView so the findViewById lookups in init find the layout's views.
        init();
        Log.d(TAG, "MainActivity->Start Activity..");
    }
    /**
     * Asks the adapter to switch on when it is off, and on matching Android releases also asks for
     * the Bluetooth and location permissions under request code 100. It does nothing when
     * Bluetooth is already on.
     */
    public void openBle(){
        System.out.println("执行到这里");

        if (!mBluetoothAdapter.isEnabled()) {
            // enable() returns at once; true only means the switch-on started, not that the
            // adapter is ready.
            boolean success = mBluetoothAdapter.enable();
            System.out.println("尝试开启蓝牙"+success);
            String version= getSystemVersion();
            System.out.println("系统版本号"+getSystemVersion());
            // Tests the release string's prefix, e.g. "8.1" and "10" match while "5.1" and "11" do
            // not.
            if (version.startsWith("6") || version.startsWith("7") || version.startsWith("8") || version.startsWith("9") || version.startsWith("10")) {
                System.out.println("输出日志");
                PermissionGen.with(MainActivity3.this)
                        .addRequestCode(100)
                        .permissions(
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_PRIVILEGED,
                                Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION

                        )
                        .request();
            }
        }
    }

    /**
     * Returns the user-visible release string such as "9" or "8.1", not the numeric API level.
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int... grantResults) {
        // Hands the result to PermissionGen, which then calls the method annotated for the
        // matching request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Called by PermissionGen when request 100 is granted; it takes no further action.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {

    }

    private void init() {

        imav1 = (ImageView) findViewById(R.id.type1);
        imav2 = (ImageView) findViewById(R.id.type2);
        imav3 = (ImageView) findViewById(R.id.type3);
        imav4 = (ImageView) findViewById(R.id.type4);
        // The first tint of each tile caches its original bitmap in the view tag, so later tints
        // start from that and do not compound.
        tint(imav1, false);
        tint(imav2, false);
        tint(imav3, false);
        tint(imav4, false);


        badgev1 = new BadgeView(this);//创建一个BadgeView对象，view为你需要显示提醒的控件,使用方法见下
        badgev1.setTargetView(imav1);

        //设置显示的内容大小  可以不设置
        badgev1.setTextSize(15);
        //设置内容距离控件边缘上下左右的距离
        badgev1.setPadding(0, 0, 30, 30);
        //设置位置  有8个方向可以上设置
        badgev1.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);

        //设置背景  样式有设置
        badgev1.setBackground(null);

        badgev2 = new BadgeView(this);
        badgev2.setTargetView(imav2);
        badgev2.setTextSize(15);
        badgev2.setPadding(0, 0, 30, 30);
        badgev2.setBackground(null);
        badgev2.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);


        badgev3 = new BadgeView(this);
        badgev3.setTextSize(15);
        badgev3.setPadding(0, 0, 30, 30);
        badgev3.setTargetView(imav3);
        badgev3.setBackground(null);
        badgev3.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);


        badgev4 = new BadgeView(this);
        badgev4.setTargetView(imav4);
        badgev4.setTextSize(15);
        badgev4.setPadding(0, 0, 30, 30);
        badgev4.setBackground(null);
        badgev4.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);


        txt_type1 = (TextView) findViewById(R.id.txt_type1);
        txt_type2 = (TextView) findViewById(R.id.txt_type2);
        txt_type3 = (TextView) findViewById(R.id.txt_type3);
        txt_type4 = (TextView) findViewById(R.id.txt_type4);

        // Only taps are wired here; whether a tap opens anything depends on the badge count
        // checked in onClick.
        imav4.setOnClickListener(this);
        imav3.setOnClickListener(this);
        imav2.setOnClickListener(this);
        imav1.setOnClickListener(this);

        btn_menu = (ImageButton) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        btn_back = (ImageButton) findViewById(R.id.btn_back_new);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("回调函数");
        // On REQUEST_ENABLE_BT, success leads to the permission request and the repeating scan
        // cycle, and refusal falls back to openBle.
        if (requestCode == REQUEST_ENABLE_BT) {
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                System.out.println("系统版本号" + getSystemVersion());
                String version = getSystemVersion();
                if (version.startsWith("6") || version.startsWith("7") || version.startsWith("8") || version.startsWith("9") || version.startsWith("10")) {
                    System.out.println("输出日志");
                    PermissionGen.with(this)
                            .addRequestCode(100)
                            .permissions(
                                    Manifest.permission.BLUETOOTH,
                                    Manifest.permission.BLUETOOTH_PRIVILEGED,
                                    Manifest.permission.BLUETOOTH_ADMIN,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION

                            )
                            .request();
                }
                // Starts the self-repeating stop-and-restart cycle driven by
                // appAutoConnStopScanLeThread.
                appAutoConnScannerCall(true);
            } else {

                openBle();
            }


        }
    }


    /**
     * With true it starts scanning and schedules a stop 10 s later; with false it only stops.
     */
    private void appAutoConnScannerCall(boolean start) {
        if (start == true) {
            startScan();
            // Removing first keeps at most one pending stop, so repeated calls do not stack
            // restarts.
            mHandler.removeCallbacks(appAutoConnStopScanLeThread);
            mHandler.postDelayed(appAutoConnStopScanLeThread, SCAN_LE_PERIOD);
            Log.d(TAG, "MainActivity->scanning BLE......");
        } else {
            stopScan();
        }
    }

    /**
     * Stops the scan and starts it again through appAutoConnScannerCall(true), which posts this
     * runnable again. The cycle repeats every 10 s until onDestroy removes the callback.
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
     * Redraws from the last 10 s of results, empties the map and reposts itself, so each window
     * starts empty. A device that stops advertising drops off after at most one period.
     */
    private Runnable show_runable = new Runnable() {

        public void run() {
            RefreshView();
            // Clearing after the redraw, not before, keeps the devices just counted visible until
            // the next period.
            devAddrTotype.clear();

            mHandler.postDelayed(this, SCAN_LE_PERIOD);//发送定时信息
        }
    };

    /**
     * Returns without scanning when the adapter is off. Otherwise it scans in low-latency mode
     * with a single service-UUID filter.
     */
    public void startScan() {

        if (mBluetoothAdapter.isEnabled() == false) {
            return;
        }

        // Only devices advertising LeService.UUID_SERVICE pass the filter. With hardware filtering
        // turned off, the compat library applies this filter in software.
        ParcelUuid parcelUuid = new ParcelUuid(LeService.UUID_SERVICE);

        // 扫描配置
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        //设置不使用硬件过滤
                .setUseHardwareFilteringIfSupported(false)
                .build();

        List<ScanFilter> filters = new ArrayList<ScanFilter>();

        // 尝试过滤设备
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(parcelUuid)
                .build();
        filters.add(filter);

        // If the first start throws, the scan is stopped and started once more. A second failure
        // is reported through onScanFailed, as if the scanner had failed.
        try {
            System.out.println("执行扫描");
            scanner.startScan(filters, settings, scanCallback);

            System.out.println("执行扫描成功");

        } catch (Exception e) {
            System.out.println("已经运行,重新运行");//已经运行，重新运行
            stopScan();
            try {
                scanner.startScan(filters, settings, scanCallback);
            } catch (Exception again) {
                scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
        }
    }

    /**
     * Uses the same callback instance that startScan registered.
     */
    public void stopScan() {
        System.out.println("停止了扫描");
        scanner.stopScan(scanCallback);
    }

    /**
     * Shared by onScanResult and onBatchScanResults, so both paths advance the same counter.
     */
    int count = 0;
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
       public void onScanResult(int callbackType, final ScanResult result) {
            // Counts every result, including rejected ones, so the early redraw below can fire on
            // the first accepted result after several rejected ones.
            count++;
            System.out.println("第几次" + count);
            String adv = "";
            byte[] localName = {};
            try {
                // Extracts the AD field of type 9 from the raw record. If parsing throws, adv
                // stays empty and the name test below rejects the device.
                localName = ParseLeAdvData.adv_report_parse((short) 9, result.getScanRecord().getBytes());

                adv = new String(localName);
            } catch (Exception e) {

            }
            // Returns null when the record carries no data for this manufacturer ID, which the
            // null check below handles.
            byte[] data =result.getScanRecord().getManufacturerSpecificData(12561);
            // Accepts only a 12-byte payload with the expected name; anything else is logged and
            // skipped.
            if (data!=null&& data.length==12){
            if (adv.equals("SKLight")) {
                // The byte is signed, so values above 127 become negative ints and fall to
                // RefreshView's default case.
                devAddrTotype.put(result.getDevice().getAddress(), (int) data[6]);



                // Redraws early when the result counter stands at 3 or more on an accepted result,
                // and then resets the counter.
                if (count >= 3) {
                    RefreshView();
                    count = 0;
                }
            }}
            else {
                System.out.print("数据类型不符合");
            }

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // The counter rises once per batch. The redraw and clear happen only when it reaches
            // exactly 6.
            count++;
            System.out.println("第几次" + count);
            for (ScanResult result : results) {
                String adv = new String(ParseLeAdvData.adv_report_parse((short) 9, result.getScanRecord().getBytes()));
                System.out.println("名字" + adv);
                byte[] data =result.getScanRecord().getManufacturerSpecificData(12561);
                System.out.println("输出数据" + result.getTimestampNanos());
                // In this path only an 8-byte payload is accepted.
                if (data!=null&& data.length==8){

                if (adv.equals("SKLight")) {
                    System.out.println("扫描到新设备");
                    devAddrTotype.put(result.getDevice().getAddress(), (int) data[6]);

                } else {
                    // This return leaves the whole method, so later results in the batch and the
                    // count check below are skipped.
                    return;
                }}
                else {
                    System.out.print("数据类型不符合");
                    return;
                }
            }
            if (count == 6) {
                RefreshView();
                devAddrTotype.clear();
                count = 0;
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Clearing before RefreshView dims all four tiles and sets every badge count to zero.
            devAddrTotype.clear();

            Toast.makeText(MainActivity3.this, "Cannot start Bluetooth scan", Toast.LENGTH_SHORT).show();
            RefreshView();
        }
    };

    /**
     * Counts map values per tile: 1 goes to tile 1, 5 to tile 2, 3 to tile 3 and 4 to tile 4, and
     * anything else is ignored. For example, {A:1, B:5, C:5, D:7} gives counts 1, 2, 0 and 0.
     */
    public void RefreshView(){
            int type1 = 0, type2 = 0, type3 = 0, type4 = 0;
            for (Map.Entry<String, Integer> entry : devAddrTotype.entrySet()) {
                switch (entry.getValue()) {
                    case 1:
                        type1++;
                        break;
                    case 5:
                        type2++;
                        break;
                    case 3:
                        type3++;
                        break;
                    case 4:
                        type4++;
                        break;
                    default:break;
                }
            }
            badgev1.setBadgeCount(type1);
            badgev2.setBadgeCount(type2);
            badgev3.setBadgeCount(type3);
            badgev4.setBadgeCount(type4);
            // Tiles with at least one device are brightened and the rest dimmed.
            show(imav1, type1);
            show(imav2, type2);
            show(imav3, type3);
            show(imav4, type4);
    }
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("MainActivity3----------------------------------回调的名字");
        // Starts a single scan here; the repeating stop-and-restart cycle only runs from
        // onActivityResult.
        startScan();
        // First redraw comes one full period after resuming, and show_runable then keeps reposting
        // itself.
        mHandler.postDelayed(show_runable,SCAN_LE_PERIOD);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the scan and the redraw loop together leaves no callbacks touching views while
        // the activity is paused.
        stopScan();
        mHandler.removeCallbacks(show_runable);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending stop-and-restart runnable so it cannot restart scanning after the
        // activity is gone.
        mHandler.removeCallbacks(appAutoConnStopScanLeThread);
        super.onDestroy();
    }
    /**
     * Shows a short Toast with the given text.
     */
    private void showDebugMsgOnScreen(String str) {
        Toast toast=Toast.makeText(MainActivity3.this, str,Toast.LENGTH_SHORT);
          toast.show();

    }
    @Override
    public void onClick(View v) {

        // Records which tile was opened so the matching badge can be reset after the switch.
        int driver = 0, bedlight = 0, downlight = 0, amazing = 0;
        // Built for every click; only the tile cases use it, and the menu case replaces it.
        Intent intent = new Intent(MainActivity3.this, Main2Activity.class);
        switch (v.getId()) {
            case R.id.btn_back_new:
                finish();
                break;
            case R.id.type4:
                // A tile opens Main2Activity only while its badge shows at least one device,
                // passing the type byte value and the tile label.
                if (badgev4.getBadgeCount() > 0) {
                    intent.putExtra("type", 4);
                    intent.putExtra("type_name", txt_type4.getText().toString());
                    amazing = 4;
                    startActivity(intent);
                }
                break;
            case R.id.type3:
                if (badgev3.getBadgeCount() > 0) {
                    intent.putExtra("type_name", txt_type3.getText().toString());
                    intent.putExtra("type", 3);
                    downlight = 3;
                    startActivity(intent);
                }
                break;
            case R.id.type2:
                if (badgev2.getBadgeCount() > 0) {
                    intent.putExtra("type_name", txt_type2.getText().toString());
                    // Tile 2 passes 5, the same value RefreshView counts for this tile, so the
                    // extra matches the advertised type byte.
                    intent.putExtra("type", 5);
                    bedlight = 5;
                    startActivity(intent);
                }
                break;
            case R.id.type1:
                if (badgev1.getBadgeCount() > 0) {
                    intent.putExtra("type_name", txt_type1.getText().toString());
                    intent.putExtra("type", 1);
                    driver = 1;
                    startActivity(intent);
                }
                break;
            case R.id.btn_menu:
                intent = new Intent(MainActivity3.this, MenuActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Reset the badge of the type that was opened
        if (driver != 0 || bedlight != 0 || downlight != 0 || amazing != 0) {
            // At most one flag is set per click, so this chain resets exactly the badge of the
            // tile that was opened.
            if (driver == 1)
                badgev1.setBadgeCount(0);
            else if (bedlight == 5) {
                badgev2.setBadgeCount(0);
            } else if (downlight == 3)
                badgev3.setBadgeCount(0);
            else if (amazing == 4)
                badgev4.setBadgeCount(0);
        }
    }

    // Tints the view's original image: brighter when dark is false, darker when dark is true
    public void tint(ImageView v, boolean dark) {
        float r = 0, g = 0, b = 0;
        if (!dark) {
            r = 200;
            g = 200;
            b = 200;

        } else {
            r = 100;
            g = 100;
            b = 100;
        }

        // Each colour channel is scaled by value/127, leaving alpha unchanged. 200 gives about
        // 1.57 (brighter, clamped at 255) and 100 gives about 0.79 (darker).
        float[] colorMatrix = new float[]
                {
                        r / 127, 0, 0, 0, 0,
                        0, g / 127, 0, 0, 0,
                        0, 0, b / 127, 0, 0,
                        0, 0, 0, 1, 0
                };
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        Bitmap bitmap;
        // The tag holds the untinted original. Without it, a dimmed tile would be brightened from
        // its dimmed image instead of the source.
        bitmap = (Bitmap) v.getTag();
        if (bitmap == null) {
            bitmap = ((BitmapDrawable) v.getDrawable()).getBitmap();
            v.setTag(bitmap);
        }
        // A mutable copy is needed to draw into. The filtered original is drawn over it and then
        // shown, while the tagged original stays untouched.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(copy);
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        v.setImageBitmap(copy);
    }

    /**
     * Picks the bright tint for a positive count and the dark tint for zero.
     */
    private void show(ImageView v, int i) {
        if (i > 0) {
            tint(v, false);
        } else {
            tint(v, true);
        }
    }

    /**
     * Returns true only if every listed permission is denied, and false as soon as one is granted.
     * An empty array returns true.
     */
    public static boolean lacksPermissions(Context context, String[] permission) {
        for (String per : permission) {
            if (!lacksPermission(context, per)) {
                return false;
            }
        }
        return true;
    }

    private static boolean lacksPermission(Context context, String permission) {
        // Denied is the check here, so a granted permission yields false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

}
