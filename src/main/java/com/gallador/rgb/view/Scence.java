/*
 * Tile showing an icon over a background frame with a caption, inflated from scence_layout into
 * this FrameLayout; the setters change the caption text and colour, the icon and the frame
 * background by resource.
 */
package com.gallador.rgb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.rgb.R;

public class Scence extends FrameLayout {
    RelativeLayout frame;
    ImageView logo;
    TextView txt_name;
    View view;

    public Scence(Context context) {
        super(context);
        init(context);
    }

    public Scence(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * This constructor needs API 21 or later; NewApi is suppressed, so callers must check the
     * level.
     */
    @SuppressLint("NewApi")
    public Scence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    private void init(Context context){
        // With attachToRoot true the returned view is this FrameLayout itself, so lookups through
        // view or directly find the same children.
        view = LayoutInflater.from(context).inflate(R.layout.scence_layout, this, true);
        this.frame= (RelativeLayout) view.findViewById(R.id.frame);
        this.logo=(ImageView)view.findViewById(R.id.logo);
        this.txt_name=(TextView)findViewById(R.id.txt_name);
    }
    /**
     * Takes a string resource id, not literal text.
     */
    public void setText(int text){
        txt_name.setText(text);
    }
    public void setTextColor(int color){
        txt_name.setTextColor(color);
    }
    public void setSrc(int resid){
        logo.setImageResource(resid);
    }
    @SuppressLint("ResourceAsColor")
    public void setFrameBackground(int resid){
        frame.setBackgroundResource(resid);
    }

}
