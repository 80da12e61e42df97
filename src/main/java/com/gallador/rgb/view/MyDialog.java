/*
 * Content view for an AlertDialog with a title, a text field and save and cancel buttons, inflated
 * from mdialog. The caller builds the dialog, passes it back through setDialog and sets a
 * DialogInterface listener. A button press reports to the listener, save handing over the EditText
 * itself, and then dismisses the dialog.
 */
package com.gallador.rgb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.rgb.Interface.DialogInterface;
import com.gallador.rgb.R;

public class MyDialog extends LinearLayout implements View.OnClickListener {
    EditText ed;
    Button btn_save;
    Button btn_cancel;
    LinearLayout view;
    DialogInterface listener;
    AlertDialog dialog;
    TextView title ;


    public MyDialog(Context context) {
        super(context);
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mdialog, this);
        init();
    }

    public MyDialog(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mdialog, this);
        init();
    }

    public MyDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mdialog, this);
        init();
    }


    private void init() {
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel_dialog);
        btn_save = (Button) view.findViewById(R.id.btn_save_dialog);
        ed = (EditText) view.findViewById(R.id.ed_input);
        title = (TextView)view.findViewById(R.id.txt_title);
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);

    }

    public void setListener(DialogInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_dialog:
                // Dismissal runs only when a listener is set, so without one neither button closes
                // the dialog.
                if (listener != null) {
                    listener.cancel();
                    dialog.dismiss();
                }
                break;
            case R.id.btn_save_dialog:
                if (listener != null) {
                    // The listener gets the field rather than its text and reads the value itself
                    // before the dialog is dismissed.
                    listener.save(ed);
                    dialog.dismiss();
                }
                break;
        }
    }

    public void setTitle(String txt){
        title.setText(txt);
    }

    public void setContent(String string){
        ed.setText(string);
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Hides the input, leaving a title-and-buttons confirmation layout.
     */
    public void setGone(){
        ed.setVisibility(GONE);
    }
    public EditText getEd(){
        return ed;
    }

    public void setInput_Number(){
        // Caps input at four characters and replaces any filters set before; it does not limit
        // which characters can be typed.
        ed.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

}
