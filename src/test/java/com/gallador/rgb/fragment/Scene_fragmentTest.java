/*
 * Checks the scene tab of the control screen against StandInLight devices under Robolectric: which
 * fragment is visible, which scene button is highlighted, and what mode and scene reach the light.
 * Fragment_Activity.sence is static, so the tests read it as the current scene and set it
 * directly. The open helper keeps the last light it created in a field that the tests query.
 * tearDown closes every screen and removes every light, so each test starts with none.
 */
package com.gallador.rgb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.gallador.rgb.ControlScreen;
import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Fragment_Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.StandInLight;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Scene_fragmentTest {
    private StandInLight light;

    @After
    public void tearDown() {
        ControlScreen.closeAll();
        StandInLight.removeAll();
    }

    /**
     * Creates the light before the screen opens and records it in light. A second call replaces
     * that field, so a caller that needs an earlier light must keep its own reference.
     */
    private ActivityController<Fragment_Activity> open(String addr, int type, int cmd, int value) throws Exception {
        light = new StandInLight(addr, type, "1234", "Lamp");
        return ControlScreen.open(addr, type, cmd, value);
    }

    /**
     * Returns the class of the first fragment in the manager that is not hidden, or null when
     * every one is hidden or there are none; the tests use it as the visible tab.
     */
    private static Object shown(Fragment_Activity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (!f.isHidden()) return f.getClass();
        return null;
    }

    /**
     * A scene button's frame has a background only while that scene is highlighted, so null here
     * means the button is not highlighted.
     */
    private static Object lit(Fragment_Activity a, int scene) {
        return a.findViewById(scene).findViewById(R.id.frame).getBackground();
    }

    @Test
    public void sceneTapOnType1LightSendsItsSceneAndMovesTheHighlight() throws Exception {
        Fragment_Activity a = open("C8:FD:19:00:00:11", 1, 4, 3).get();
        assertEquals(Scene_fragment.class, shown(a));
        assertEquals(3, Fragment_Activity.sence);
        assertNotNull(lit(a, R.id.buttonScene3Id));

        a.findViewById(R.id.buttonScene9Id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(5, light.getMode());
        assertEquals(9, light.getScene());
        assertEquals(9, Fragment_Activity.sence);
        assertNull(lit(a, R.id.buttonScene3Id));
        assertNotNull(lit(a, R.id.buttonScene9Id));
    }

    @Test
    public void type1AndType5LightsOpenOnEveryTabAndEachTabReachesTheLight() throws Exception {
        for (int type : new int[] { 1, 5 }) {
            Fragment_Activity a = open("C8:FD:19:00:00:2" + type, type, 1, 200).get();
            assertEquals(Color_Fragment.class, shown(a));
            // The colour the light held on opening, kept so that the later return to the colour
            // tab can be checked to leave it unchanged.
            String colour = type + ":1," + light.getRed() + "," + light.getGreen();
            // Set before switching tabs, so the scene tab has 7 to send; the light must then
            // report mode 5 with scene 7.
            Fragment_Activity.sence = 7;
            a.findViewById(R.id.btn_g).performClick();
            ControlScreen.settle();
            assertEquals(type == 1 ? Scene_fragment.class : Scene_fragment_6.class, shown(a));
            assertEquals(type + ":5,7", type + ":" + light.getMode() + "," + light.getScene());
            a.findViewById(R.id.btn_b).performClick();
            ControlScreen.settle();
            assertEquals(Hot_clod_Fragment.class, shown(a));
            assertEquals(2, light.getMode());
            a.findViewById(R.id.btn_r).performClick();
            ControlScreen.settle();
            assertEquals(Color_Fragment.class, shown(a));
            assertEquals(colour, type + ":" + light.getMode() + "," + light.getRed() + "," + light.getGreen());
            ControlScreen.closeAll();
        }
    }

    @Test
    public void groupScreenSendsTheTappedSceneToEveryLight() throws Exception {
        open("C8:FD:19:00:00:41", 1, 1, 255);
        StandInLight first = light;
        open("C8:FD:19:00:00:42", 1, 1, 255);
        // Both lights now have ids in LeService. The group screen is then opened from an intent
        // that lists both addresses and their ids, so one scene tap must reach both lights.
        ControlScreen.closeAll();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ArrayList<String> addresses = new ArrayList<>(Arrays.asList("C8:FD:19:00:00:41", "C8:FD:19:00:00:42"));
        ArrayList<Integer> ids = new ArrayList<>();
        for (String addr : addresses) ids.add(app.mLeService.getmMapAddressId(addr));
        Intent intent = new Intent(app, Fragment_Activity.class).putExtra("Action", "all")
                .putStringArrayListExtra("Address", addresses).putIntegerArrayListExtra("ids", ids).putExtra("type", 1);
        Fragment_Activity a = ControlScreen.open(intent).get();
        a.findViewById(R.id.btn_g).performClick();
        ControlScreen.settle();
        a.findViewById(R.id.buttonScene2Id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (StandInLight l : new StandInLight[] { first, light })
            assertEquals("5,2", l.getMode() + "," + l.getScene());
    }
}
