package com.gallador.rgb.Interface;

import android.widget.EditText;

/**
 * What MyDialog reports: its cancel button, or its save button with the text field.
 */
public interface DialogInterface {
    void cancel();

    void save(EditText ed);
}
