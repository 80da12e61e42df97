/*
 * Tests LeService against StandInLight devices under Robolectric: auto-connect, ids per address,
 * status notifications copied into the static ledinfo map, name and time writes, and failure
 * broadcasts. setUp clears ledinfo and registers one local receiver for LeService's broadcast
 * actions, collecting every intent in arrival order into broadcasts. last picks the latest of
 * these for an action and address. The light helper stores each password in the led_info
 * preferences under the address followed by psw, then creates the light with that same password.
 */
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
        // Drains what start-up left on the main looper first, so clearing ledinfo comes after it
        // rather than being undone by it later.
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
        LocalBroadcastManager.getInstance(application).unregisterReceiver(receiver);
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
        // Five seconds of main-looper time lets the lights' advertisements, posted every 250 ms,
        // reach the scan and lets the connections complete.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /**
     * Walks every broadcast and overwrites the match each time, so the result is the latest intent
     * with that action and address extra, or null when there is none.
     */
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
        // The two ids sum to 3, as 1 and 2 do in either order, whichever light connected first.
        assertEquals(3, idA + idB);
        assertEquals(idA, last(LeService.ACTION_CONNECTED_BY_ADDR, A).getIntExtra(LeService.EXTRA_IMGVID, 0));
        // B has only notified the status it starts with, white at 255.
        assertEquals(255, LeService.ledinfo.get(idB).getW());

        // A 7-byte command starting 0xFA with mode byte 1 sets the colour, here red 10, green 20
        // and blue 200; the light does not read the last two bytes.
        service.writeValueToPeripheral(idA, new byte[]{(byte) 0xFA, 1, 10, 20, (byte) 200, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, a.getMode());
        assertEquals(200, a.getBlue());
        Led_info info = LeService.ledinfo.get(idA);
        assertEquals(1, info.getMode());
        // The notified status is the mode followed by red, green and blue; ledinfo keeps those
        // four bytes as rgb, and the notification broadcast carries the same bytes.
        assertArrayEquals(new byte[]{1, 10, 20, (byte) 200}, info.getRgb());
        assertArrayEquals(new byte[]{1, 10, 20, (byte) 200},
                last(LeService.ACTION_NOTIFICATION, A).getByteArrayExtra(LeService.EXTRA_DATA));
    }

    @Test
    public void disconnectIsBroadcastAndTheAddressKeepsItsIdOnRejoin() {
        StandInLight a = light(A, "1234");
        join();
        int id = application.mLeService.getmMapAddressId(A);

        application.stopscan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, last(LeService.ACTION_DISCONNECTED, A).getIntExtra(LeService.EXTRA_IMGVID, 0));
        assertTrue(!a.isConnected());

        light(B, "abcd");
        join();
        assertTrue(a.isConnected());
        // Rejoining with a second light present keeps A's earlier id and gives B a different one,
        // so ids follow addresses, not connection order.
        assertEquals(id, application.mLeService.getmMapAddressId(A));
        assertNotEquals(id, application.mLeService.getmMapAddressId(B));
    }

    /**
     * Connects a hundred addresses whose last byte runs from 1 to 100, none of which may get id
     * 100; the hundredth, with last byte 0x64, gets 101 instead. An address never connected reads
     * as id 0.
     */
    @Test
    public void idsSkip100() {
        LeService service = application.mLeService;
        for (int i = 1; i <= 100; i++) {
            String address = String.format("00:11:22:33:44:%02X", i);
            service.connectPeripheral(application.getBle().getRemoteDevice(address));
            assertNotEquals(100, service.getmMapAddressId(address));
        }
        assertEquals(101, service.getmMapAddressId("00:11:22:33:44:64"));
        assertEquals(0, service.getmMapAddressId(A));
    }

    @Test
    public void nameIsReadBackAndTheTimeWriteAnswersWithItsStatus() {
        StandInLight a = light(A, "1234");
        join();
        LeService service = application.mLeService;
        int id = service.getmMapAddressId(A);

        service.writeNameToPeripheral(A, "Garden".getBytes());
        service.readName_status(A);
        // The light accepts a four-byte time and refuses the later two-byte one. The first
        // ACTION_AETTIME broadcast must therefore carry status 0 and the second a non-zero status,
        // both with this light's id.
        service.writeValueTosetTime(id, new byte[]{21, 30, 5, 3});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Garden", a.getName());
        assertEquals("Garden", last(LeService.ACTION_NAME, A).getStringExtra(LeService.EXTRA_NAME));
        assertArrayEquals(new byte[]{21, 30, 5, 3}, a.getTime());
        service.writeValueTosetTime(id, new byte[]{21, 30}); // refused: the app then sends its own time again
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> statuses = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(LeService.ACTION_AETTIME)) {
                assertEquals(id, intent.getIntExtra(LeService.EXTRA_IMGVID, 0));
                statuses.add(intent.getIntExtra(LeService.EXTRA_STATUS, -1));
            }
        }
        assertEquals(0, (int) statuses.get(0));
        assertNotEquals(0, (int) statuses.get(1));
    }

    @Test
    public void aRefusedConnectIsBroadcastAsConnectFail() {
        StandInLight a = light(A, "1234");
        join();

        // A second connect to an already connected light is refused by the light with status 133.
        // The service must broadcast ACTION_CONNECT_FAIL for it while the first link stays up.
        application.mLeService.connectPeripheral(application.getBle().getRemoteDevice(A));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(last(LeService.ACTION_CONNECT_FAIL, A) != null);
        assertTrue(a.isConnected());
    }
}
