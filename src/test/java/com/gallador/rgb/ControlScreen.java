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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Fragment_Activity for one stand-in light connected through LeService, as a long press opens it. */
public final class ControlScreen {
    private static final List<ActivityController<Fragment_Activity>> opened = new ArrayList<>();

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
        return open(new Intent(app, Fragment_Activity.class).putExtra("Action", "one")
                .putExtra(Main2Activity.IMGVIEW_ID, id).putExtra("device", addr).putExtra("name", "Lamp")
                .putExtra("type", type));
    }

    /** Opens the control screen for these extras; closeAll() closes it. */
    public static ActivityController<Fragment_Activity> open(Intent intent) throws InterruptedException {
        // laid out before the fragments set their sliders up, 50 ms after onResume, as on a device
        ActivityController<Fragment_Activity> controller = Robolectric.buildActivity(Fragment_Activity.class, intent)
                .create().start().postCreate(null).visible().resume();
        opened.add(controller);
        settle();
        return controller;
    }

    /**
     * Closes the screens still open. Their fragments share static state (Fragment_Activity.white,
     * Color_Fragment.flagOfColorChange) that a screen left open would hold on to.
     */
    public static void closeAll() {
        for (ActivityController<Fragment_Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /**
     * Lets the screen's threads and the main looper take turns until their chains end: a tab
     * sends three times, 200 ms apart, from a thread; a fragment sets its slider up from a thread
     * and its sender thread then posts the command.
     */
    public static void settle() throws InterruptedException {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
