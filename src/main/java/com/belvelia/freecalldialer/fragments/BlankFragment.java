/*
 * Fragment for a section other than the dialpad, showing a status line and banner ads. newInstance
 * stores the section number in the arguments bundle. onCreateView reads it back to pick the status
 * text and loads the ad already placed in the layout. initAds can then append a further banner to
 * the same layout.
 */
package com.belvelia.freecalldialer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelia.freecalldialer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Fragment showing a status text and a banner ad for a section.
 */
public class BlankFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set in onCreateView, and initAds adds its banner here, so initAds must not run before the
     * view has been created.
     */
    private LinearLayout layout;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static BlankFragment newInstance(int sectionNumber) {
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through this empty constructor, so the section number travels
     * in the arguments bundle rather than in a field.
     */
    public BlankFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blank, container, false);
        int sectionNum = getArguments().getInt(ARG_SECTION_NUMBER);

        TextView statusView = (TextView) rootView.findViewById(R.id.tv_status);
        layout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        AdView adview = (AdView) rootView.findViewById(R.id.adView);

        // Only sections 2, 3 and 4 get their own text; for example, section 2 reads "No call
        // history", while any other number keeps whatever text the layout defines.
        switch (sectionNum) {
            case 2:
                statusView.setText("No call history");
                break;
            case 3:
                statusView.setText("");
                break;
            case 4:
                statusView.setText("Compose");
                break;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        return rootView;

    }

    public void initAds(int adUnitResId) {

        // Uses getContext and getResources, so the fragment must be attached when this is called.
        AdView adView = new AdView(getContext());
        layout.addView(adView);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(adUnitResId));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
