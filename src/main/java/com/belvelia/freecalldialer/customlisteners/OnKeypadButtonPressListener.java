/*
 * Callback through which the dialpad reports each pressed key as a digit string.
 */
package com.belvelia.freecalldialer.customlisteners;

public interface OnKeypadButtonPressListener {

    void onKeyPress(String digit);

}
