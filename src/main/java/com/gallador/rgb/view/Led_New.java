/*
 * Compound view for one LED device: a logo, a name label, and lock and alarm icons, inflated from
 * led_new with a custom font on the name. It holds the device's id, address, password, colour
 * bytes and bitmap for the caller. Taps on the four children and long presses on the logo are
 * forwarded to a Led_newOnClicklistener with the id and address. When status is 2, taps only show
 * a disconnect toast and long presses are ignored.
 */
package com.gallador.rgb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.rgb.Interface.Led_newOnClicklistener;
import com.gallador.rgb.R;

import java.util.Locale;

public class Led_New extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    ImageView btn_alarm;
    ImageView btn_lock;
    ImageView ima_logo;
    Context context;
    TextView txt_ledname;
    /**
     * Starts at 0 and returns to 0 after clean, so listeners receive 0 until setLed_id is called.
     */
    int led_id = 0;
    /**
     * Only the value 2 is tested here; it blocks all listener calls.
     */
    public int status= 0;
    String name;
    String address = "";
    String psw;
    Led_newOnClicklistener listener;
    public boolean tag = false;
    byte[]rgb;
    Bitmap bitmap;

    public Led_New(Context context) {
        super(context);
        init(context);
    }

    public Led_New(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);

    }

    public Led_New(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setName(String name) {
        // Only under a Spanish default locale is the exact English name "Wall Lantern" swapped for
        // the localized string, before both the field and the label are set.
        if (Locale.getDefault().getLanguage().contains("es")){
            if (name.equals("Wall Lantern")){
                name= getResources().getString(R.string.wall_lantern);
            }
        }
        this.name=name;
        txt_ledname.setText(name);
    }
    /**
     * Reads the label, so it returns the possibly localized name on screen, which matches the name
     * field after setName.
     */
    public String getName(){
        return txt_ledname.getText().toString();
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public void setRgb(byte[]rgb){
        this.rgb=rgb;
    }

    public  byte[] getRgb(){
        return this.rgb;
    }

    public String getAddress() {
        return address;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getPsw() {
        return psw;

    }

    public void setListener(Led_newOnClicklistener listener) {
        this.listener = listener;
    }

    public void setLed_id(int led_id) {
        this.led_id = led_id;
    }

    public int getLed_id() {
        return this.led_id;
    }

    public void setImageView(int id){
        ima_logo.setImageResource(id);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.led_new, this);
        this.btn_alarm = (ImageView) findViewById(R.id.btn_alarm);
        this.btn_lock = (ImageView) findViewById(R.id.btn_lock);
        this.ima_logo = (ImageView) findViewById(R.id.ima_logo);
        this.txt_ledname = (TextView) findViewById(R.id.txt_ledname);

        // The font asset is loaded on every construction of this view.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HoneywellSans-Book.otf");
        txt_ledname.setTypeface(typeface);

        btn_lock.setOnClickListener(this);
        btn_alarm.setOnClickListener(this);
        ima_logo.setOnClickListener(this);
        ima_logo.setOnLongClickListener(this);
        txt_ledname.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Without a listener taps do nothing, not even the disconnect toast.
        if (null != listener) {
            if(status==2){
                Toast.makeText(context,context.getResources().getString(R.string.disconnect),Toast.LENGTH_SHORT).show();
            }else {
                switch (v.getId()) {
                    case R.id.btn_lock:
                        listener.LockonClick(led_id, address);
                        break;
                    case R.id.btn_alarm:
                        listener.AlarmonClick(led_id, address);
                        break;
                    case R.id.ima_logo:
                        listener.logoonClick(led_id, address);
                        break;
                    case R.id.txt_ledname:
                        listener.txt_onClick(led_id, address);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so Android may still deliver a normal
        // click when the finger lifts.
        if(status==2){
            return false;
        }
        if (listener != null) {
            // Passes the name field and the colour array as set; either may be null if their
            // setters were never called.
            listener.logoonLongClick(led_id, address,name,rgb);
        }
        return false;

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.ima_logo.setImageBitmap(bitmap);
    }
    public ImageView getImageView() {
        return ima_logo;
    }

    /**
     * Only led_id is reset; address, name and the other fields keep their values.
     */
    public void clean(int id){
            led_id = 0;
    }
    public void setLockbackground(int id){
        btn_lock.setBackgroundResource(id);
    }
    public void setAlarm(int id){
        btn_alarm.setBackgroundResource(id);
    }
    public void setlock(int id){
        btn_lock.setBackgroundResource(id);
    }
    /**
     * Hides the alarm icon without keeping its space.
     */
    public void setGone(){
        btn_alarm.setVisibility(GONE);
    }
}
