/*
 * Builds the main screen as a ViewPager whose adapter makes a placeholder section at position 0
 * and blank sections at positions 1 to 3.
 */
package com.belvelia.freecalldialer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belvelia.freecalldialer.fragments.BlankFragment;
import com.belvelia.freecalldialer.fragments.PlaceholderFragment;

/**
 * The launcher: four sections reached by swiping, the dialpad first.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps each fragment it makes in the fragment manager under a tag
        // built from the pager id and the position, and it asks getItem only when no fragment with
        // that tag exists yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return PlaceholderFragment.newInstance(1);
                }
                // Each blank section is numbered one past its position, so position 2 gives
                // newInstance(3).
                return BlankFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                // The adapter asks getItem only for positions 0 to getCount() - 1, so this count
                // and the cases in getItem must agree.
                return 4;
            }
        });
    }
}
