package com.gallador.rgb;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.gallador.rgb.activity_zhongxing.Fragment_Activity;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Fragment_Activity for one stand-in light connected through LeService, as a long press opens it. */
public final class ControlScreen {

    /** Connects the light at addr, sets its state with command cmd (FA cmd value ...), opens its control screen. */
    public static ActivityController<Fragment_Activity> open(String addr, int type, int cmd, int value)
            throws InterruptedException {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(); // LeService bound
        app.mLeService.connectPeripheral(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int id = app.mLeService.getmMapAddressId(addr);
        app.mLeService.writeValueToPeripheral(id, new byte[]{(byte) 0xFA, (byte) cmd, (byte) value, 0, 0, 0, 0});
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent intent = new Intent(app, Fragment_Activity.class).putExtra("Action", "one")
                .putExtra(Main2Activity.IMGVIEW_ID, id).putExtra("device", addr).putExtra("name", "Lamp")
                .putExtra("type", type);
        // laid out before the fragments set their sliders up, 50 ms after onResume, as on a device
        ActivityController<Fragment_Activity> controller = Robolectric.buildActivity(Fragment_Activity.class, intent)
                .create().start().postCreate(null).visible().resume();
        settle();
        return controller;
    }

    /** Lets the screen's sender threads run (tabs send three times, 200 ms apart), then the main looper. */
    public static void settle() throws InterruptedException {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        Thread.sleep(800);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
