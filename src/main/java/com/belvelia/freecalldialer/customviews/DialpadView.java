/*
 * Inflates the dialpad layout into itself and reports each key press to a single listener as the
 * key's label string. The digits field, delete button and overflow button get no behaviour here.
 * They are handed out through the getters, so the code that holds this view decides what they do.
 * Presses made before a listener is set are dropped.
 */
package com.belvelia.freecalldialer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelia.freecalldialer.R;
import com.belvelia.freecalldialer.customlisteners.OnKeypadButtonPressListener;

/**
 * The dialpad: the digits field with its delete and overflow buttons above the keys 1 to 9, *, 0
 * and #. Each key hands its label to the OnKeypadButtonPressListener when pressed.
 */
public class DialpadView extends LinearLayout implements View.OnClickListener {

    private EditText mDigits;
    private View mDeleteButton;
    private View mOverflowMenuButton;
    private OnKeypadButtonPressListener mOnKeyPressListener;

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with true attaches the layout's views as children of this LinearLayout, so
        // the findViewById calls below can only find them after this line.
        LayoutInflater.from(context).inflate(R.layout.dialpad_view, this, true);
        mDigits = (EditText) findViewById(R.id.digits);
        mDeleteButton = findViewById(R.id.deleteButton);
        mOverflowMenuButton = findViewById(R.id.dialpad_overflow);

        ViewGroup keys = (ViewGroup) findViewById(R.id.dialpad_keys);
        // Every direct child of the keys group reports its clicks here. onClick casts the clicked
        // view to TextView, so each child must be a TextView.
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View key) {
        // With no listener set, a press does nothing instead of failing.
        if (mOnKeyPressListener != null) {
            mOnKeyPressListener.onKeyPress(((TextView) key).getText().toString());
        }
    }

    public void setOnKeyPressListener(OnKeypadButtonPressListener listener) {
        mOnKeyPressListener = listener;
    }

    /**
     * Whether the digits field takes focus and shows a cursor for editing in place.
     */
    public void setCanDigitsBeEdited(boolean canBeEdited) {
        // Both flags move together, so the field either takes touch focus with a visible cursor or
        // has neither.
        mDigits.setFocusableInTouchMode(canBeEdited);
        mDigits.setCursorVisible(canBeEdited);
    }

    public EditText getDigits() {
        return mDigits;
    }

    public View getDeleteButton() {
        return mDeleteButton;
    }

    public View getOverflowMenuButton() {
        return mOverflowMenuButton;
    }
}
