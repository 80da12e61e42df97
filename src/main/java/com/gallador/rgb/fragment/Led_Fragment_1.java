/*
 * Shows up to four lamp slots, fills them as device reports arrive, tints each slot's image to the
 * reported colour and forwards taps to a Fragment_listener. The host must be a Main2Activity, and
 * setType must be called before the view is built because init reads type to pick the slot image;
 * setListener must be set before any tap arrives. setLight is the entry point for device data: it
 * refreshes a slot that already shows that address, otherwise reuses a slot holding id 100 or
 * fills the first hidden one, and records address and id in the activity's address and ids
 * collections, which deleteLight removes again. Display names and timer strings are read from the
 * led_info preferences.
 */
package com.gallador.rgb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.rgb.Interface.Fragment_listener;
import com.gallador.rgb.Interface.Led_newOnClicklistener;
import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.util.StringUtils;
import com.gallador.rgb.view.Led_New;

import java.util.ArrayList;
import java.util.List;

public class Led_Fragment_1 extends Fragment implements Led_newOnClicklistener{
    View view;
    Context context;
    Main2Activity activity;
    Paint paint;
    Canvas canvas;
    final String errorTag = "LOG_Fragment_E";
    final String warnTag = "LOG_Fragment_W";
    private SharedPreferences sp;
    MyApplication application;
    Led_New led1;
    Led_New led2;
    Led_New led3;
    Led_New led4;
    /**
     * Stays 0 until setType is called; values 1, 3, 4 and 5 choose the slot image in init, and any
     * other value keeps the layout's image and leaves sourceId at 0.
     */
    int type=0;
    /**
     * Slots in layout order light1 to light4; every search loop scans this order, so lower slots
     * are matched and filled first.
     */
    Led_New[] leds =new Led_New[4];
    /**
     * Image handed to Led_New.clean when setLight empties a slot.
     */
    int sourceId=0;

    Fragment_listener listener;

    /**
     * Only addresses placed into a previously hidden slot by setLight are added here; nothing in
     * this class removes them.
     */
    public List<String> list = new ArrayList<String>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the container's layout params are not applied to the root.
        view  = inflater.inflate(R.layout.led_fragment,null);
        application = (MyApplication) getActivity().getApplication();
        activity = (Main2Activity) getActivity();
        context = this.getContext();
        // The same preference file getTimer reads; keys are "<address>_name" for display names and
        // "<address>timer" for timers.
        sp = context.getSharedPreferences("led_info",Context.MODE_PRIVATE);
        led1 = view.findViewById(R.id.light1);
        led2 = view.findViewById(R.id.light2);
        led3 = view.findViewById(R.id.light3);
        led4 = view.findViewById(R.id.light4);
        leds[0]=led1;
        leds[1]=led2;
        leds[2]=led3;
        leds[3]=led4;
        // Runs after the leds array is filled and after setType, because it reads both.
        init();
        return view;
    }
    public void setType(int type){
        this.type=type;
    }

    /**
     * Every slot ends hidden whatever the type; slots become visible only through setLight or
     * lockLight.
     */
    private void init(){
        if(type==1){
            sourceId= R.mipmap.light1;
            led1.setImageView(R.mipmap.light1);
            led2.setImageView(R.mipmap.light1);
            led3.setImageView(R.mipmap.light1);
            led4.setImageView(R.mipmap.light1);
        }else if(type==5){
            sourceId= R.mipmap.type1;
            led1.setImageView(R.mipmap.type1);
            led2.setImageView(R.mipmap.type1);
            led3.setImageView(R.mipmap.type1);
            led4.setImageView(R.mipmap.type1);
            led1.setGone();
            led2.setGone();
            led3.setGone();
            led4.setGone();
        }else if(type==3){
            sourceId= R.mipmap.light3;
            led1.setImageView(R.mipmap.light3);
            led2.setImageView(R.mipmap.light3);
            led3.setImageView(R.mipmap.light3);
            led4.setImageView(R.mipmap.light3);
            led1.setGone();
            led2.setGone();
            led3.setGone();
            led4.setGone();
        }else if(type==4){
            sourceId= R.mipmap.light4;
            led1.setImageView(R.mipmap.light4);
            led2.setImageView(R.mipmap.light4);
            led3.setImageView(R.mipmap.light4);
            led4.setImageView(R.mipmap.light4);
        }
        led1.setVisibility(View.GONE);
        led2.setVisibility(View.GONE);
        led3.setVisibility(View.GONE);
        led4.setVisibility(View.GONE);
        led1.setListener(this);
        led2.setListener(this);
        led3.setListener(this);
        led4.setListener(this);
    }

    public void setListener(Fragment_listener listener) {
        this.listener = listener;
    }

    /**
     * Only the first visible slot matching both the device id and the address is renamed; hidden
     * slots keep their old name.
     */
    public void setName(int id,String address,String name){
        for (Led_New led: leds){
            if(led.getLed_id()==id&&led.getAddress().equals(address)){
                if(led.getVisibility()==View.VISIBLE){
                    led.setName(name);
                    break;
                }
            }
        }
    }


    /**
     * A visible slot with the same address is refreshed and the method returns. Otherwise the
     * second loop, in slot order, either hands a visible id-100 slot showing another address to
     * this device or fills the first hidden slot; whichever comes first wins and at most one slot
     * changes. If all four slots are visible with other addresses and none holds id 100, the
     * report is dropped.
     */
    public void setLight(int id,byte[] data,String address){
        for (Led_New led :leds){
            if(led.getVisibility()==View.VISIBLE){
                if(address.equals(led.getAddress())){
                    led.setRgb(data);
                    // Status 2 is set by deleteLight for a lamp that went away; the first report
                    // afterwards registers it again with the activity under the possibly new id
                    // and restores its icons.
                    if(led.status==2){

                        System.out.println("ledAddress="+led.getAddress()+"Device-ID="+led.getLed_id());
                        led.setLed_id(id);
                        activity.address.add(address);
                        activity.ids.add(id);
                        byte[] mTime = getTimer(address);
                        if(mTime!=null){
                            // getTimer returns only 9-byte timers; a 1 at index 1 or index 5
                            // switches the clock icon to its green image.
                            if(mTime[1]==1||mTime[5]==1){
                                led.setAlarm(R.mipmap.light_clock_g);
                            }
                        }
                        led.setlock(R.mipmap.locker_p);
                        led.status=1;
                    }
                    // data[0] picks the tint: 1 takes bytes 1 to 3 as red, green and blue, 2 uses
                    // byte 1 for all three channels, 3 paints black and 4 pure red; any other
                    // value only passes the bytes to setRgb. The & 0xff turns signed bytes into 0
                    // to 255, so 0xC8 gives 200 rather than -56.
                    if(data[0]==1){
                        float red = data[1]&0xff;
                        float green = data[2]&0xff;
                        float blue = data[3]&0xff;
                        float alpha = 255;
                        tint(red,green,blue,alpha,led);
                    }else if(data[0]==2){
                        System.out.println("暖白界面");
                        tint(data[1]&0xff,data[1]&0xff,data[1]&0xff,255,led);
                    }else if(data[0]==3){
                        tint(0,0,0,255,led);
                    }else if(data[0]==4){
                        tint(255,0,0,255,led);
                    }
                    return;
                }
            }
        }
        for (Led_New led :leds){
            if(led.getVisibility()==View.VISIBLE&&led.getLed_id()==100){
                if(address.equals(led.getAddress())){
                    led.clean(sourceId);
                    led.setVisibility(View.GONE);
                    break;
                }
            }
            if(led.getVisibility()==View.VISIBLE&&led.getLed_id()==100){
                if(!address.equals(led.getAddress())){
                    // a locked slot showing another device is taken over by this one
                    application.removeMap(led.getAddress());
                    led.setLed_id(id);
                    led.setAddress(address);
                    led.setVisibility(View.VISIBLE);
                    led.setName(sp.getString(address+"_name",address));
                    activity.address.add(address);
                    activity.ids.add(id);
                    byte[] mTime = getTimer(address);
                    if(mTime!=null){
                        if(mTime[1]==1||mTime[5]==1){
                            led.setAlarm(R.mipmap.light_clock_g);
                        }
                    }
                    led.setlock(R.mipmap.locker_p);
                    System.out.println("进入之而立"+led.getAddress());
                    break;
                }
            }

            // Only this branch sets status 1 and adds the address to list; the takeover branch
            // above does neither.
            if(led.getVisibility()==View.GONE){
                led.setLed_id(id);
                led.setAddress(address);
                led.setVisibility(View.VISIBLE);
                led.setName(sp.getString(address+"_name",address));
                activity.address.add(address);
                activity.ids.add(id);
                byte[] mTime = getTimer(address);
                if(mTime!=null){
                    if(mTime[1]==1||mTime[5]==1){
                        led.setAlarm(R.mipmap.light_clock_g);
                    }
                }
                led.setlock(R.mipmap.locker_p);
                led.status=1;
                list.add(led.getAddress());
                break;
            }
        }
    }

    /**
     * The slot stays visible and keeps its address; status 2 and the dark tint mark it offline
     * until setLight sees that address again. Every slot carrying this id is affected.
     */
    public void deleteLight(Integer ledId){
        for (Led_New led :leds){

            if(led.getLed_id()==ledId) {

                activity.address.remove(led.getAddress());
                // ledId stays boxed here, so on a List this call resolves to remove(Object) and
                // drops the id value rather than the element at that index.
                activity.ids.remove(ledId);
                led.status=2;

                // 20/127 scales each channel to about 16 percent, dimming the image instead of
                // blacking it out.
                tint(20,20,20,255,led);
                led.setAlarm(R.mipmap.light_clock);

            }
        }

    }


    /**
     * Places a device with its password into the first hidden slot without registering it with the
     * activity or setting status; when all four slots are visible the call changes nothing.
     */
    public void lockLight(int id,String psw,String address){
        Log.e(errorTag,id+"");
        for (Led_New led :leds){
            Log.e(errorTag,"进入循环");
            if(led.getVisibility()==View.GONE){
                led.setVisibility(View.VISIBLE);
                led.setLed_id(id);
                led.setPsw(psw);
                led.setAddress(address);

                led.setName(sp.getString(address+"_name",address));
                Log.e(errorTag,"符合条件"+sp.getString(address+"_name",address));
                break;
            }
        }
    }
    /**
     * Counts visible slots, giving 0 to 4.
     */
    public int getShowSum(){
        int index = 0;
        for (Led_New led :leds){
            if(led.getVisibility()==View.VISIBLE){
                 index++;
            }
        }
        return index;
    }

    /**
     * For id 100 the slot with the same address asks for a password through sendPsw. If no such
     * slot exists, control falls through and show_menu is called once for every slot whose id
     * equals id.
     */
    @Override
    public void LockonClick(int id, String address) {
        if(id==100){
            for (Led_New led :leds){
                if(led.getLed_id()==100&&led.getAddress().equals(address)){
                    Log.w(warnTag,"传达");
                    listener.sendPsw(address,led);
                    return;
                }
            }
        }

        for (Led_New led :leds){
            if(led.getLed_id()==id){
                listener.show_menu(id,address,led);
            }
        }
    }

    @Override
    public void AlarmonClick(int id,String address) {
        if(id==100){
            for (Led_New led :leds){
                if(led.getLed_id()==100&&led.getAddress().equals(address)){
                    Log.w(warnTag,"传达");
                    listener.sendPsw(address,led);
                    return;
                }
            }
        }
        // Reached for any id other than 100, and for id 100 when no slot matches the address.
        listener.setAlarm(id,address);
    }

    @Override
    public void logoonClick(int id,String address) {
        Log.w(warnTag,"点击图标");
        // For id 100 with no matching slot nothing is sent.
        if(id==100){
            for (Led_New led :leds){
                if(led.getLed_id()==100&&led.getAddress().equals(address)){
                    Log.w(warnTag,"传达");
                    listener.sendPsw(address,led);
                    return;
                }
            }
        }else {
            listener.sendOnOffOneLight(id,address);
        }
    }

    @Override
    public void logoonLongClick(int id,String address,String name,byte[]data) {


        if(id==100){
            for (Led_New led :leds){
                if(led.getLed_id()==100&&led.getAddress().equals(address)){
                    Log.w(warnTag,"传达");
                    listener.sendPsw(address,led);
                    return;
                }
            }
        }else {
            listener.onLongClick(id,address,name,data);
        }

    }

    @Override
    public void txt_onClick(int id,String address) {
        if(id==100){
            for (Led_New led :leds){
                if(led.getLed_id()==100&&led.getAddress().equals(address)){
                    Log.w(warnTag,"传达");
                    listener.sendPsw(address,led);
                    return;
                }
            }
        }

        // Only the first slot with this id is offered for renaming, unlike LockonClick, which
        // calls show_menu for every match.
        for (Led_New led :leds){
            if(led.getLed_id()==id){
                listener.txt_changeName(id,address,led);
                return;
            }
        }
    }
    /**
     * Each channel is multiplied by its value over 127: 127 leaves it unchanged, 0 removes it and
     * 255 roughly doubles it, with results capped at 255 by the filter. For example 255, 127, 0
     * keeps green, boosts red and strips blue.
     */
    public void tint(float red, float green, float blue, float alpha,Led_New led) {
        System.out.println("RR="+red+" GG="+green+" BB="+blue);
     float[] change_matrix ={
               red/127, 0, 0, 0, 0,
               0,green/127,0,0,0,
                0,0,blue/127,0,0,
                0,0,0,1,0
       };
     paint = new Paint();
     ColorMatrixColorFilter f = new ColorMatrixColorFilter(change_matrix);

     //设置颜色变化的效果

     paint.setColorFilter(f);

     //利用颜色变化效果的Paint去画原图，使得creatBitmap具有和原图一样的变化
     Bitmap bitmap;
     // The first call caches the untinted image on the slot, and later calls tint from that copy,
     // so colours replace each other instead of stacking. The cast requires the slot's drawable to
     // be a BitmapDrawable.
     if(led.getBitmap()==null){
         BitmapDrawable bd = (BitmapDrawable)led.getImageView().getDrawable();//Drawable转换成Bitmap
         bitmap = bd.getBitmap();
         led.setBitmap(bitmap);
     }else {
         bitmap=led.getBitmap();
     }
     // A blank mutable bitmap of the same size, so the Canvas draws the tinted image alone.
     Bitmap creatBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

     //利用Canvas的方法,将原图画到creatBitmap图上面。达到将原图进行颜色处理后拷贝在creatBitmap上面去
     canvas = new Canvas(creatBitmap);

     canvas.drawBitmap(bitmap, new Matrix(), paint);

     led.setImageBitmap(creatBitmap);

 }

    /**
     * Reads the hex timer stored under "<address>timer", drops spaces and converts it; a missing
     * or empty value, or a result that isn't exactly 9 bytes, gives null, so callers must check
     * for null.
     */
    private byte[] getTimer(String address){
        System.out.println("进入这里s");
        SharedPreferences sharedPreferences = context.getSharedPreferences("led_info",Context.MODE_PRIVATE);
        String timer1 = sharedPreferences.getString(address + "timer", null);
        byte[] mTime;
        if(timer1==null||timer1.length()==0){
            System.out.println("进入这里g");
            return null;
        }else{
            String mString = timer1.replaceAll(" ","");
            System.out.println("定是信息："+mString);
            mTime = StringUtils.HexToByteArr(mString);
            if(mTime.length==9){
                System.out.println("进入这里n");
                return mTime;
            }else {
                System.out.println("进入这里u");
                return null;
            }

        }
    }
    /**
     * Only the first slot with this address changes; id here is a drawable resource passed to
     * setAlarm, not a device id.
     */
    public void setAlarmLogo(String address,int id){
        for (Led_New led :leds){
            if(led.getAddress().equals(address)){
                led.setAlarm(id);
                return;
            }
        }
    }
}
