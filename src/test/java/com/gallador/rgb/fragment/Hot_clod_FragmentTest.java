/*
 * Drives the white-level slider of the control screen under Robolectric and checks that its
 * touches reach the light. A touch further right must leave the light at a higher white level, and
 * the light must be in mode 2 afterwards. LeService's shared ledinfo entry for the light's id must
 * hold the same level the light reports.
 */
package com.gallador.rgb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.gallador.rgb.ControlScreen;
import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Fragment_Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInLight;

/** Native graphics: the slider samples the level it sends from a drawn gradient. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Hot_clod_FragmentTest {
    private static final String ADDR = "C8:FD:19:00:00:31";

    @After
    public void tearDown() {
        ControlScreen.closeAll();
        StandInLight.removeAll();
    }

    /**
     * Touches the bar at x and gives the write time to leave the other thread. It then lets the
     * main looper deliver half a second of callbacks before reading the light's white level, so
     * the result is whatever the light last applied.
     */
    private static int slideTo(SeekBar bar, StandInLight light, int x) throws InterruptedException {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 12, 0));
        Thread.sleep(300); // the fragment's sender thread
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return light.getWhite();
    }

    @Test
    public void whiteSliderSetsTheLightsWhiteLevel() throws Exception {
        StandInLight light = new StandInLight(ADDR, 5, "1234", "Lamp");
        ActivityController<Fragment_Activity> c = ControlScreen.open(ADDR, 5, 2, 200);
        int id = ((MyApplication) RuntimeEnvironment.getApplication()).mLeService.getmMapAddressId(ADDR);
        SeekBar bar = c.get().findViewById(R.id.seekbar_hot);

        int dim = slideTo(bar, light, 60);
        int bright = slideTo(bar, light, 250);
        assertTrue(dim + " < " + bright, dim < bright && dim < 200);
        assertEquals(2, light.getMode());
        // ledinfo is static and keyed by the id LeService maps the address to, so this shows that
        // the level the app recorded from the light's status matches the light's own.
        assertEquals(bright, LeService.ledinfo.get(id).getW());
    }
}
