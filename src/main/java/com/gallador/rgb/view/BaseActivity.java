/*
 * Base screen for the app's activities: onCreate sets a shared layout and keeps the default
 * Bluetooth adapter, and subclasses add their own layout into it through initView. Each onResume
 * checks location providers, Bluetooth power and the coarse location permission in that order.
 * When one is missing it opens a settings screen, switches the radio on or requests the
 * permission. Since onResume runs again when the user returns from Settings, the checks repeat
 * until all three hold.
 */
package com.gallador.rgb.view;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallador.rgb.R;

public class BaseActivity extends Activity {

    BluetoothAdapter bluetoothAdapter;
    final int CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {    //基本创建
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    /**
     * Call only after onCreate has set activity_base, where base_linear lives; the child is
     * inflated without a parent, then added filling base_linear in both directions.
     */
    protected void initView(int container) {   //将子布局加入基础布局
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(container, null);
        LinearLayout base_lineat = (LinearLayout) findViewById(R.id.base_linear);
        base_lineat.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        openGPS(this); //判断是否打开GPS

        checkBlueEnable();//判断蓝牙是否打开

        String permissions = Manifest.permission.ACCESS_COARSE_LOCATION;  //判断是否开启定位权限
        if (!hasPermission(permissions)) {
            requestPermissions(new String[]{permissions}, CODE);
        }

    }

    /**
     * Reports the state found before the call: false when Bluetooth was off, even though enable()
     * has just been asked to turn it on, and true when it was already on.
     */
    public boolean checkBlueEnable() {   //判断手机蓝牙是否打开
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();   //打开蓝牙
            return false;   //未开启
        } else {
            return true;   //已开启
        }

    }
    /**
     * True only if every listed permission is granted; an empty list gives true.
     */
    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE:
                //判断权限的授权状态，如果拒绝就打开应用设置页面
                System.out.println("grantResults.length=" + grantResults.length + "qqqqqqq=" + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : ""));
                // An empty result array and a denial both open this app's details page in
                // Settings; a grant needs no action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Permission Denied
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Checks this activity, not the passed context; when neither provider is on it opens location
     * settings with request code 1000 and shows a short hint.
     */
    public final void openGPS(Context context) {    //判断GPS是否开启
        if (!isOPen(this)) { //判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1000);
            Toast.makeText(this, "Please turn on the GPS", Toast.LENGTH_SHORT).show();
        }
    }

    public static final boolean isOPen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider alone counts, e.g. GPS off with network location on returns true.
        if (gps || network) {
            return true;
        }
        return false;
    }

}
