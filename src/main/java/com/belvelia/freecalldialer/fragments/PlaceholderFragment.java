/*
 * Dialpad section of the dialer. The number field holds the dialed digits: DialpadView key presses
 * append to it, and the delete button trims or clears it. After each change, the digits field is
 * rewritten from it. A banner ad is loaded on creation. The floating action button and its
 * container both open a fixed web page in a browser, and the container also runs a zoom animation.
 */
package com.belvelia.freecalldialer.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belvelia.freecalldialer.R;
import com.belvelia.freecalldialer.customlisteners.OnKeypadButtonPressListener;
import com.belvelia.freecalldialer.customviews.DialpadView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * A placeholder fragment containing the dialpad.
 */
public class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Digits dialed so far; starts empty and is what the digits field shows after every key press
     * or delete.
     */
    private String number = "";
    private EditText mDigits;
    private DialpadView mDialpadView;
    private View mOverflowMenuButton;
    private boolean mWasEmptyBeforeTextChange;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor needed when Android re-creates the fragment; the section number lives in
     * the arguments bundle.
     */
    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mDialpadView = (DialpadView) rootView.findViewById(R.id.dialpad_view);
        AdView adview = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        // Editing is enabled on the view, but the next key press or delete sets the field back to
        // number, replacing any text typed into it directly.
        mDialpadView.setCanDigitsBeEdited(true);
        mDialpadView.getOverflowMenuButton().setVisibility(View.GONE);
        mDigits = mDialpadView.getDigits();

        mDialpadView.setOnKeyPressListener(new OnKeypadButtonPressListener() {
            @Override
            public void onKeyPress(String digit) {
                updateNumber(digit);
            }
        });

        mDialpadView.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the empty case, where delete only resets the field to empty; otherwise
                // one character goes, e.g. "123" becomes "12".
                if (number.length() >= 1) {
                    number = number.substring(0, number.length() - 1);
                }
                mDigits.setText(number);
            }
        });

        mDialpadView.getDeleteButton().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clears the field and number together so the next key press starts from an empty
                // string; returning true consumes the long click, so no normal click follows.
                mDigits.getText().clear();
                number = "";
                return true;
            }
        });

        // The container and the button inside it get the same handler, so a tap on either opens
        // the page.
        FrameLayout floatingButtonContainer = (FrameLayout) rootView.findViewById(R.id.dialpad_floating_action_button_container);
        floatingButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dialer-web.example"));
                startActivity(browserIntent);
            }
        });

        View floatingButton = rootView.findViewById(R.id.dialpad_floating_action_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dialer-web.example"));
                startActivity(browserIntent);
            }
        });

        Animation animBlink = AnimationUtils.loadAnimation(getContext(), R.anim.blink_animation);
        animBlink.setRepeatMode(Animation.REVERSE);

        Animation animZoom = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_animation);
        // REVERSE makes each repeat run back from end to start; how many repeats happen is set by
        // the animation resource.
        animZoom.setRepeatMode(Animation.REVERSE);

        floatingButtonContainer.startAnimation(animZoom);

        return rootView;

    }


    /**
     * Appends one key's digit and shows the whole result, e.g. "12" plus "3" shows "123".
     */
    public void updateNumber(String digit) {
        number += digit;
        mDigits.setText(number);
    }


}
