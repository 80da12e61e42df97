package com.gallador.rgb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// PLACEHOLDER: replaced by the real picker (issue 5)
public class ColorPickerView extends FrameLayout {
    public ColorPickerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public interface OnColorChangedListener {
        void onColorChanged(int r, int g, int b);
        void onMoveColor(int r, int g, int b);
    }
    public void setOnColorChangedListenner(OnColorChangedListener listener) {}
}
