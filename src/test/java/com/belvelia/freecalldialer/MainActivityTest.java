/*
 * Starts the main activity under Robolectric and checks that it opens on a visible dialpad and
 * runs under FreeDialerApplication.
 */
package com.belvelia.freecalldialer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvelia.freecalldialer.customviews.DialpadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheDialpad() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DialpadView dialpad = (DialpadView) activity.findViewById(R.id.dialpad_view);
        assertNotNull(dialpad);
        // isShown is true only when the view and every ancestor are visible and attached, so a
        // dialpad on a hidden page would fail here.
        assertTrue(dialpad.isShown());
        assertTrue(activity.getApplication() instanceof FreeDialerApplication);
    }
}
