/*
 * Tests the colour wheel and the brightness SeekBar, both on the control screen and on their own.
 * On the screen, a wheel pick and the bar position together decide the RGB the light receives,
 * which assertSent recomputes from the bar's geometry. A long press on a preset stores the current
 * colour, and a click sends it back. On their own, the bar must report brightness on a tap after a
 * single layout, and the wheel must ignore a touch that starts outside it.
 */
package com.gallador.rgb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.gallador.rgb.ControlScreen;
import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Fragment_Activity;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.service.LeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInLight;

/** Native graphics: SeekBar samples the colour it sends from a drawn gradient, which legacy graphics leave blank. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerViewTest {
    private static final String ADDR = "C8:FD:19:00:00:05";

    @After
    public void tearDown() {
        ControlScreen.closeAll();
        StandInLight.removeAll();
    }

    private static MotionEvent touch(int action, double x, double y) {
        return MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0);
    }

    /**
     * Waits for the send made off the main thread, then runs the main looper so the light's write
     * result and status reach the app.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(250);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** SeekBar's sample on the bottom row of its bottom-left to top-right gradient from start to end. */
    private static void assertSent(StandInLight light, SeekBar bar, int[] start, int[] end) {
        float w = bar.ima.getWidth(), h = bar.ima.getHeight();
        // t is how far the sampled pixel lies along the gradient. Take the centre of the
        // bottom-row pixel under the button, measured from the bottom-left corner as (x + 0.5,
        // 0.5). Dot it with the diagonal (w, h) and divide by the diagonal's squared length. With
        // w 300, h 48 and x 150: t = (150.5·300 + 24) / 92304 ≈ 0.489.
        float t = ((bar.btn.getX() + bar.quarterButtonWidth - bar.ima.getX() + 0.5f) * w + 0.5f * h) / (w * w + h * h);
        int[] got = { light.getRed(), light.getGreen(), light.getBlue() };
        // Each channel must lie within 1 of the linear blend start + (end − start)·t, which allows
        // for rounding in the drawn pixel.
        for (int i = 0; i < 3; i++) assertEquals(start[i] + (end[i] - start[i]) * t, got[i], 1);
    }

    @Test
    public void dragReachesLightAsPickedColourAtSliderBrightnessAndPresetBringsItBack() throws Exception {
        StandInLight light = new StandInLight(ADDR, 1, "1234", "Lamp");
        ActivityController<Fragment_Activity> c = ControlScreen.open(ADDR, 1, 1, 255);
        SeekBar bar = c.get().findViewById(R.id.seekBar1);
        ColorPickerView cpv = c.get().findViewById(R.id.cpv);

        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 12)); // brightness slider, red from the stored colour
        settle();
        assertSent(light, bar, new int[] { 15, 0, 0 }, new int[] { 255, 0, 0 });

        double a = Math.toRadians(200), r = cpv.getWidth() / 2.0;
        cpv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, r, r));
        // The press is at the centre, the move at 0.3 of the radius and the lift at 0.6, all at
        // 200 degrees counter-clockwise, since y is subtracted. The lift decides the colour: hue
        // 200 at saturation 0.6.
        cpv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, r + 0.3 * r * Math.cos(a), r - 0.3 * r * Math.sin(a)));
        cpv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, r + 0.6 * r * Math.cos(a), r - 0.6 * r * Math.sin(a)));
        settle();
        int picked = Color.HSVToColor(new float[] { 200f, 0.6f, 1f }); // blue is largest: start is (5%, 5%, 15)
        int[] end = { Color.red(picked), Color.green(picked), Color.blue(picked) };
        int[] start = { (int) (end[0] * 0.05), (int) (end[1] * 0.05), 15 };
        assertSent(light, bar, start, end);
        String sent = light.getRed() + "," + light.getGreen() + "," + light.getBlue();

        c.get().findViewById(R.id.btn_n1).performLongClick();
        // Between storing and recalling, a lift near the wheel's right edge sends a different
        // colour, so the recall is seen to change it back.
        cpv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 2 * r - 1, r));
        settle();
        assertNotEquals(sent, light.getRed() + "," + light.getGreen() + "," + light.getBlue());
        c.get().findViewById(R.id.btn_n1).performClick();
        settle();
        assertEquals(sent, light.getRed() + "," + light.getGreen() + "," + light.getBlue());

        float x = bar.btn.getX(); // a drag: the button keeps its place under the finger, the bar's margin aside
        bar.btn.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, bar.getX() + x + 40 + bar.halfButtonWidth + bar.quarterButtonWidth, 12));
        assertEquals(x + 40, bar.btn.getX(), 0.5);
    }

    @Test
    public void aColourLightWithoutItsColourOpensAndAScreenWithoutActionCloses() throws Exception {
        new StandInLight(ADDR, 1, "1234", "Lamp");
        Intent intent = ControlScreen.open(ADDR, 1, 1, 255).get().getIntent();
        ControlScreen.closeAll();
        // Clearing rgb leaves this light's stored entry without a colour; the screen must still
        // open for a colour light.
        LeService.ledinfo.get(intent.getIntExtra(Main2Activity.IMGVIEW_ID, 0)).setRgb(null); // a short mode 1 status
        assertFalse(ControlScreen.open(intent).get().isFinishing());

        intent.removeExtra("Action");
        // Built only through create and start, so it can be stopped and destroyed by hand; without
        // an Action extra the activity must finish during start-up.
        ActivityController<Fragment_Activity> none = Robolectric.buildActivity(Fragment_Activity.class, intent).create().start();
        assertTrue(none.get().isFinishing());
        none.stop().destroy();
    }

    @Test
    public void aFreshSliderTakesATapAfterItsFirstLayout() {
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
        int exactly = View.MeasureSpec.EXACTLY;
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, exactly), View.MeasureSpec.makeMeasureSpec(48, exactly));
        bar.layout(0, 0, 300, 48);
        bar.setColor(255, 0, 0);
        final float[] brightness = { -1 };
        bar.setColorChanger((r, g, b, w, isrgb, x) -> brightness[0] = w);
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 24));
        // The reported brightness is the button's x as a fraction of the 300 px width, scaled to
        // 255; a button at x 150, for example, gives 127.5.
        assertEquals(bar.btn.getX() / 300 * 255, brightness[0], 0.01);
    }

    @Test
    public void touchOutsideWheelGivesNothingAndLiftGivesFinalColour() {
        ColorPickerView cpv = new ColorPickerView(RuntimeEnvironment.getApplication(), null);
        cpv.layout(0, 0, 200, 200);
        final List<String> got = new ArrayList<>();
        cpv.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
            public void onColorChanged(int r, int g, int b) { got.add("up " + r + "," + g + "," + b); }
            public void onMoveColor(int r, int g, int b) { got.add("move " + r + "," + g + "," + b); }
        });
        // (5, 5) lies outside the wheel's circle, so the down is not consumed and the following up
        // reports nothing.
        assertFalse(cpv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5)));
        cpv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 199, 199));
        assertEquals(0, got.size());

        cpv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100)); // centre: white
        cpv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 0)); // top edge: hue 90
        // The expected colour comes from Android's own HSV conversion rather than fixed numbers,
        // so the check follows Color.HSVToColor's rounding.
        int top = Color.HSVToColor(new float[] { 90f, 1f, 1f });
        assertEquals("[move 255,255,255, up " + Color.red(top) + "," + Color.green(top) + "," + Color.blue(top) + "]",
                got.toString());
    }
}
