/*
 * Runs the real main activity under Robolectric and checks its screens from the outside: the pager
 * sections, the dialpad keys and delete button, the floating button's web link, and the ad banner
 * setup. Each test gets a freshly set-up activity. It reaches the sections through the tags that
 * FragmentPagerAdapter gives its fragments. The helpers at the end hold the lookups the tests
 * share.
 */
package com.belvelia.freecalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelia.freecalldialer.customviews.DialpadView;
import com.belvelia.freecalldialer.fragments.BlankFragment;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerScreensTest {

    private MainActivity activity;
    private DialpadView dialpad;

    @Before
    public void startApp() {
        // setup() drives the activity through create, start and resume, so the pager has already
        // made its first fragments.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialpad = (DialpadView) activity.findViewById(R.id.dialpad_view);
    }

    @Test
    public void swipingReachesTheBlankSectionsAndEachSectionAsksForAnAd() {
        // Section 0 exists straight after setup. The others are looked up only after the pager has
        // moved to them.
        assertTrue(((AdView) section(0).findViewById(R.id.adView)).isLoading());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // These are the expected status texts for positions 1, 2 and 3. Each is read at position -
        // 1, so position 2 expects the empty string.
        String[] statuses = {"No call history", "", "Compose"};
        for (int position = 1; position <= 3; position++) {
            pager.setCurrentItem(position);
            // Idling the main looper lets the page change finish, so the fragment at the new
            // position exists before section looks it up.
            shadowOf(Looper.getMainLooper()).idle();
            View section = section(position);
            assertEquals(statuses[position - 1],
                    ((TextView) section.findViewById(R.id.tv_status)).getText().toString());
            assertTrue(((AdView) section.findViewById(R.id.adView)).isLoading());
        }
    }

    @Test
    public void eachKeyAppendsItsLabel() {
        press("1");
        press("2");
        press("#");
        assertEquals("12#", digits());
    }

    @Test
    public void deleteDropsTheLastDigitAndLongPressClearsTheNumber() {
        press("1");
        press("2");
        View delete = dialpad.getDeleteButton();
        // From "12" one press leaves "1". The next two presses show that deleting from an already
        // empty field leaves it empty.
        delete.performClick();
        assertEquals("1", digits());
        delete.performClick();
        delete.performClick();
        assertEquals("", digits());

        press("3");
        press("4");
        // A long press clears both digits at once, and the press after it shows that typing still
        // works once the field is cleared.
        delete.performLongClick();
        assertEquals("", digits());
        press("5");
        assertEquals("5", digits());
    }

    @Test
    public void theFloatingButtonAndItsContainerOpenTheWebPage() {
        View container = section(0).findViewById(R.id.dialpad_floating_action_button_container);
        assertNotNull(container.getAnimation());

        container.findViewById(R.id.dialpad_floating_action_button).performClick();
        assertOpensWebPage(shadowOf(activity).getNextStartedActivity());
        // getNextStartedActivity consumes the intent it returns, so each assertion checks the
        // intent started by the click just before it.
        container.performClick();
        assertOpensWebPage(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void initAdsAddsASmartBannerForTheNamedAdUnit() {
        // Position 1 already exists after setup because ViewPager by default keeps the page next
        // to the current one alive.
        BlankFragment fragment = (BlankFragment) fragment(1);
        LinearLayout layout = (LinearLayout) fragment.getView().findViewById(R.id.main_layout);
        int before = layout.getChildCount();

        fragment.initAds(R.string.banner_ad_unit_id);

        // The banner is appended, so it sits at index before, after all the children that were
        // there earlier.
        assertEquals(before + 1, layout.getChildCount());
        AdView banner = (AdView) layout.getChildAt(before);
        assertSame(AdSize.SMART_BANNER, banner.getAdSize());
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        assertTrue(banner.isLoading());
    }

    private static void assertOpensWebPage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://dialer-web.example"), intent.getData());
    }

    private void press(String label) {
        ViewGroup keys = (ViewGroup) dialpad.findViewById(R.id.dialpad_keys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            TextView key = (TextView) keys.getChildAt(i);
            if (key.getText().toString().equals(label)) {
                key.performClick();
                return;
            }
        }
        // A label with no matching key fails the test instead of silently pressing nothing.
        throw new AssertionError("no key " + label);
    }

    private String digits() {
        return dialpad.getDigits().getText().toString();
    }

    /** The fragment that FragmentPagerAdapter shows at a position, found by the tag it gives. */
    private Fragment fragment(int position) {
        // Returns null for a position whose fragment the pager has not made yet.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private View section(int position) {
        return fragment(position).getView();
    }
}
