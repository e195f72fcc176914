package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the listener of the colour-picker library com.flask.colorpicker (not served to
 * this build). Called by the dialog's positive button with the picked colour.
 */
public interface ColorPickerClickListener {

    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
