package com.gallador.rgb.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInLight;

@RunWith(RobolectricTestRunner.class)
public class LeServiceTest {
    private static final String A = "C8:FD:19:00:00:01";
    private static final String B = "C8:FD:19:00:00:02";

    private MyApplication application;
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        application = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        LeService.ledinfo.clear();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{LeService.ACTION_CONNECTED, LeService.ACTION_CONNECTED_BY_ADDR,
                LeService.ACTION_DISCONNECTED, LeService.ACTION_CONNECT_FAIL, LeService.ACTION_NOTIFICATION,
                LeService.ACTION_NAME, LeService.ACTION_AETTIME}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        StandInLight.removeAll();
    }

    private StandInLight light(String address, String password) {
        application.getSharedPreferences("led_info", Context.MODE_PRIVATE).edit()
                .putString(address + "psw", password).commit();
        return new StandInLight(address, 1, password, "Light");
    }

    /** MyApplication's auto-connect, as Main2Activity starts it. */
    private void join() {
        application.setType(1);
        application.onResume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    private Intent last(String action, String address) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action) && address.equals(intent.getStringExtra("address"))) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void autoConnectJoinsBothLightsAndAColourComesBackInLedinfo() {
        StandInLight a = light(A, "1234");
        StandInLight b = light(B, "abcd");
        join();

        LeService service = application.mLeService;
        assertTrue(a.isConnected());
        assertTrue(b.isConnected());
        int idA = service.getmMapAddressId(A);
        int idB = service.getmMapAddressId(B);
        assertEquals(3, idA + idB);
        assertEquals(idA, last(LeService.ACTION_CONNECTED_BY_ADDR, A).getIntExtra(LeService.EXTRA_IMGVID, 0));
        assertEquals(255, LeService.ledinfo.get(idB).getW());

        service.writeValueToPeripheral(idA, new byte[]{(byte) 0xFA, 1, 10, 20, (byte) 200, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, a.getMode());
        assertEquals(200, a.getBlue());
        Led_info info = LeService.ledinfo.get(idA);
        assertEquals(1, info.getMode());
        assertArrayEquals(new byte[]{1, 10, 20, (byte) 200}, info.getRgb());
        assertArrayEquals(new byte[]{1, 10, 20, (byte) 200},
                last(LeService.ACTION_NOTIFICATION, A).getByteArrayExtra(LeService.EXTRA_DATA));
    }
}
