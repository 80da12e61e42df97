/*
 * Checks MainActivity3's type tiles against three StandInLight devices: two of type 1 and one of
 * type 5 give badge counts of 2 and 1 on the first two tiles and 0 on the other two. An empty tile
 * starts nothing, while the type 5 tile starts Main2Activity with type 5 and the tile's text as
 * type_name.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gallador.rgb.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInLight;

@RunWith(RobolectricTestRunner.class)
public class MainActivity3Test {

    @After
    public void tearDown() {
        StandInLight.removeAll();
    }

    @Test
    public void countsTheLightsHeardByTypeAndOpensOnlyATileWithLights() {
        new StandInLight("C8:FD:19:00:00:01", 1, "1234", "Porch");
        new StandInLight("C8:FD:19:00:00:02", 1, "1234", "Gate");
        new StandInLight("C8:FD:19:00:00:03", 5, "1234", "Light");
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // setup() runs only up to resume; ten seconds of looper time let the lights be heard
        // before the badges are read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals(2, activity.badgev1.getBadgeCount());
        assertEquals(1, activity.badgev2.getBadgeCount());
        assertEquals(0, activity.badgev3.getBadgeCount());
        assertEquals(0, activity.badgev4.getBadgeCount());

        // Type 3 has no light, so no activity starts.
        activity.findViewById(R.id.type3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.type2).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("type", 0));
        assertEquals(((TextView) activity.findViewById(R.id.txt_type2)).getText().toString(),
                opened.getStringExtra("type_name"));
    }
}
