/*
 * Checks the path from the setup screen to the show screen and onward, under Robolectric. The show
 * button on SetupActivity must start ShowActivity. That screen must be titled with the show
 * string, start MenuActivity from its menu button and finish from its back button.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gallador.rgb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

    @Test
    public void showButtonOpensShowPageWhoseMenuAndBackWork() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.btn_show).performClick();
        Intent opened = shadowOf(setup).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), opened.getComponent().getClassName());

        // The started intent is passed on, so ShowActivity is built exactly as SetupActivity
        // launched it, extras included.
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, opened).setup().get();
        assertEquals(show.getString(R.string.show), ((TextView) show.findViewById(R.id.title_txt)).getText().toString());
        show.findViewById(R.id.btn_menu).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        show.findViewById(R.id.btn_back_new).performClick();
        assertTrue(show.isFinishing());
    }
}
