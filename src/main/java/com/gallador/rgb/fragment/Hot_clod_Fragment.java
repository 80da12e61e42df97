/*
 * Drives a single white-level slider for one LED device or a list of them, shows the level on a
 * preview image and sends it through the LE service. Slider moves reach onStopTrackingTouch, which
 * tints the preview, copies the level into r/g/b/w and raises flagOfColorChange. A background loop
 * started in onCreateView sees the flag and posts to mColorhandler, which clamps w and writes a
 * 7-byte packet. The handler field restores the slider from the stored LED state once per arming,
 * and onResume or update arm it only while Fragment_Activity.white is true. The slider width saved
 * in onDestroyView is read back as max to place the thumb.
 */
package com.gallador.rgb.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Fragment_Activity;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.SeekBar;

import java.util.ArrayList;

public class Hot_clod_Fragment  extends Fragment {
    MyApplication application;
    SeekBar seekbar ;
    ImageView ima;
    Bitmap bitmap,bitmap1;
    Canvas canvas;
    Paint paint;
    /**
     * Slider width last saved by onDestroyView; while it is 0 the thumb is not positioned from
     * device state.
     */
    float max = 0;
    float[] rgbwData = new float[3];
    /**
     * Shared by the UI thread and the polling thread, hence volatile; onStopTrackingTouch sets it
     * and the loop clears it before posting.
     */
    volatile boolean flagOfColorChange =  false;
    /**
     * Keeps the polling loop alive; onDestroy clears it to end that thread.
     */
    volatile boolean run = true;
    float r=0,g=0,b=0,w=0;
    int imgVid = 0;
    String action = "" ,device_mac;
    ArrayList<String> address = null;
    boolean wrgb = false;

    /**
     * Becomes 1 once the slider has been restored from device state; update resets it to 0 so
     * handler restores again.
     */
    int run_one = 0 ;
    /**
     * Lowest level ever sent (w is raised to it) and the offset taken from a stored W when placing
     * the thumb; end is the divisor for that offset.
     */
    int min = 86;
    int end = 170;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hot_cold, null);

        seekbar = (SeekBar)view.findViewById(R.id.seekbar_hot);

        ima = (ImageView) view.findViewById(R.id.led) ;

        application = (MyApplication)getActivity().getApplication();

        // The drawable's bitmap stays as the untouched source and a mutable ARGB_8888 copy backs
        // the canvas, since a Canvas can only draw into a mutable bitmap; each tint redraws the
        // source into the copy.
        bitmap = ((BitmapDrawable)ima.getDrawable()).getBitmap();
        bitmap1=  bitmap. copy (Bitmap. Config.ARGB_8888 ,true);

        canvas = new Canvas(bitmap1);
        paint = new Paint();

        //获取数据传递
        Bundle bundle = getActivity().getIntent().getExtras();
        action = bundle.getString("Action", null);
        SharedPreferences sp = getActivity().getSharedPreferences("led_info", getActivity().MODE_PRIVATE);
        max = sp.getFloat("max", 0);
        // Without an Action extra the host activity is closed; "one" takes the device id and mac
        // from the extras, "all" takes the address list.
        if(action==null){
            getActivity().finish();
        }
        else if (action.equals("one")){
            imgVid = bundle.getInt(Main2Activity.IMGVIEW_ID, 0);
            device_mac = bundle.getString("device", "no");
        }
        else if (action.equals("all")){
            address = bundle.getStringArrayList("Address");
        }

        //颜色变化监听
        seekbar.setColorChanger(new SeekBar.ColorChanger() {
            @Override
            public void colorchanger(int R, int G, int B, float W, boolean Changed,float R_position) {
                // Only the four channel values and the changed flag are forwarded; R_position is
                // not passed on.
                onStopTrackingTouch(R, G, B, W, Changed);
            }
        });

        // This thread runs until onDestroy clears run.
        new Thread(mStatus_runnable).start();


        return view ;
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The static flag works as a one-shot token: only a resume that finds it set goes on, and
        // it is consumed here.
        if(Fragment_Activity.white)
            Fragment_Activity.white = false;
        else return;

        System.out.println("onResume");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The restore message is posted from a short-lived thread after 50 ms, so
                    // handler runs it on its own thread after this resume returns.
                    Thread.sleep(50L);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    // 轮询颜色变化标志，有变化时通知 mColorhandler 发送数据
    private Runnable mStatus_runnable = new Runnable() {

        @Override
        public void run() {

            // The flag is checked with no pause while it is unset; after each send the thread
            // sleeps 150 ms, so sends are at least 150 ms apart however fast the slider moves.
            while (run) {

                if (flagOfColorChange) {
                    System.out.println("color change!!!");
                    flagOfColorChange = false;
                    mColorhandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(150L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    //初始邦定点滑块位置监听
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Restores at most once per arming whatever msg.what is (onResume sends 1, update
            // sends 11).
            if (run_one == 1) return;

            System.out.println("\u6bcf\u6b21\u8fdb\u6765\u6267\u884c");

            seekbar.setColor0(min,min,min);

            if(action.equals("all")){
                seekbar.setColors(255, 255, 255, 255.0F, true);

                run_one = 1;
            }
            else if(action.equals("one")&&imgVid!=0){
                System.out.println("\u8fdb\u5165\u8fd9\u91cc1111111111");
                // The thumb goes to ((W - min) & 0xFF) * max / end unless W is 0xFF: with W = 128
                // and max = 340, 128 - 86 = 42 and 42 * 340 / 170 = 84.
                if(LeService.ledinfo.get(imgVid).getMode()==2) {
                    System.out.println("\u8fdb\u5165\u8fd9\u91cc222222222222");
                    if (max != 0) {
                        System.out.println("max=" + max + "---------W=" + (LeService.ledinfo.get(imgVid).getW() & 0xFF));
                        if ((LeService.ledinfo.get(imgVid).getW() & 0xFF) != 0xFF)
                            seekbar.setBtn_X(((LeService.ledinfo.get(imgVid).getW() - min) & 0xFF) * max / (end));
                    }
                    seekbar.setColorsforHOT(255, 255, 255, LeService.ledinfo.get(imgVid).getW() & 0xFF, false);
                }else{
                    System.out.println("\u8fdb\u5165\u8fd9\u91cc333333333");
                    if (max != 0) {
                        System.out.println("max=" + max + "---------W=" + (LeService.ledinfo.get(imgVid).getW() & 0xFF));
                        if ((LeService.ledinfo.get(imgVid).getW() & 0xFF) != 0xFF)
                            seekbar.setBtn_X(((LeService.ledinfo.get(imgVid).getW() - min) & 0xFF) * max / (end));
                    }
                    // Mode 4 overrides the computed position: the thumb goes to 0 and the slider
                    // shows level 1.
                    if(LeService.ledinfo.get(imgVid).getMode()==4){
                        seekbar.setBtn_X(0);
                        seekbar.setColorsforHOT(255, 255, 255,  1, false);
                    }else
                        seekbar.setColorsforHOT(255, 255, 255, LeService.ledinfo.get(imgVid).getW() & 0xFF, false);
                }
                run_one = 1;
            }
        }
    };

    /**
     * 圆滑值颜色改变
     */
    Handler mColorhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // A single target without an id has no device to write to.
            if (action.equals("one")&&imgVid == 0) return;

            if (msg.what == 1) {
                rgbwData[0] = (int)r;
                rgbwData[1] = (int)g;
                rgbwData[2] = (int)b;
                byte[] datas = new byte[7];
                //边界值
                if(w<min) w = min;
                if(w>=247) w = 255;
                // Two fixed header bytes, then the level, then four zero bytes.
                datas[0] = (byte) 0xFA;
                datas[1] = 0x02;
                datas[2] = (byte) w;
                datas[3] = 0;
                datas[4] = 0;
                datas[5] = 0;
                datas[6] = 0;
                // One device is addressed by its id, a group by each address in turn, all with the
                // same packet.
                if(action.equals("one"))
                    application.mLeService.writeValueToPeripheral(imgVid, datas);
                else if(action.equals("all"))
                    for (String addr:address) {
                        System.out.println(action+"\u5b9e\u9645\u4eae\u5ea6="+w);
                        application.mLeService.writeValueToPeripheral(addr, datas);
                    }
                if (address != null)
                    System.out.println("\u957f\u5ea6" + address.size());
                else
                    System.out.println("\u957f\u5ea6\u7a7a\u503c");
            }
        }
    };
    public void update(){

        // Same one-shot token as onResume, but run_one is cleared first so the restore repeats
        // even after it already ran.
        if(Fragment_Activity.white)
            Fragment_Activity.white = false;
        else return;
        run_one = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50L);
                    handler.sendEmptyMessage(11);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void onStopTrackingTouch(float R, float G, float B, float W, boolean f) {
        // This local max hides the field of the same name; it becomes the largest of the four
        // channels.
        float max = G;
        if(R>G) max = R;
        if(max<B) max = B;
        if(max<W) max = W;

        float m2 = 220;
        float m1 = 10;

        // Levels of 10 or below collapse to 0; anything above 10 is kept, including 220 and up,
        // since the inner check only runs below 220.
        if(max<m2)
            if(max>m1);
            else max = 0;

        // All four channels take the same level, so the w later sent by mColorhandler equals this
        // maximum.
        r = max;  g = max;  b = max;  w = max;
        System.out.println("R=="+ R + "      G="+G + "       b ="+B + "           W===" +max);



        // RGB is scaled by max/127 and alpha is left alone: 127 shows the image unchanged, 254
        // doubles each channel (clamped at 255), 0 turns it black but keeps its alpha.
        float a = max / 127.0F;
        float[] mat = new float[] { a, 0, 0, 0, 0, 0, a, 0,
                0, 0, 0, 0, a, 0, 0, 0, 0, 0, 1, 0
        };//这里的20个数字就是颜色矩阵

        // mat内是什么数值，决定我们显示的是什么图像

        // 创建颜色过滤器对象
        paint.setColorFilter(new ColorMatrixColorFilter(mat));

        // 使用颜色过滤器渲染位图
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        // The tinted copy is shown while the source stays unchanged, so each new tint starts from
        // the original pixels.
        ima.setImageBitmap(bitmap1);

        // Setting the flag here is what triggers a send; when f is false the flag is cleared
        // instead.
        flagOfColorChange = f;
        // The device record keeps R truncated to int.
        if(action.equals("one"))
            LeService.ledinfo.get(imgVid).setR((int) R);
        // The record is marked changed and put back; with "all" every mapped address is marked
        // whether or not f is set.
        if (f&&action.equals("one")){
            Led_info info = LeService.ledinfo.get(imgVid);
            info.setChange(true);
            LeService.ledinfo.put(imgVid,info);
        } else if (action.equals("all")){
            for (String addr:address) {
                // imgVid is overwritten with each mapped id. An unmapped address is skipped.
                imgVid = application.mLeService.getmMapAddressId(addr);
                if(imgVid!=0) {
                    Led_info info = LeService.ledinfo.get(imgVid);
                    info.setChange(true);
                    LeService.ledinfo.put(imgVid, info);
                }
                else
                    continue;
            }
        }



    }

    @Override
    public void onDestroy() {
        Log.d("Fragment 1", "onDestroy"); super.onDestroy();
        // Ends the polling loop and re-arms the white token so the next onResume or update
        // restores the slider.
        run = false;

        Fragment_Activity.white = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Fragment 1", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment 1", "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment 1", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment 1", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment 1", "onDestroyView");

        SharedPreferences preferences = getActivity().getSharedPreferences("led_info", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor pf_edit = preferences.edit();
        // Saves the slider width so the next onCreateView can turn a stored W into a thumb
        // position.
        pf_edit.putFloat("max", seekbar.getMax());
        pf_edit.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment 1", "onDetach");
    }
}
