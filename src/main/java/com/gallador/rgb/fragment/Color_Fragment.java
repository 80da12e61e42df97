/*
 * Lets the user pick a color with a ColorPickerView and a SeekBar, shows it as a tinted copy of an
 * image, and sends it to one LED (action "one", by id) or to several (action "all", by address)
 * through the application's LeService. A SeekBar callback calls onStopTrackingTouch, which stores
 * the boosted r, g and b fields, redraws the preview and raises flagOfColorChange. A background
 * thread polls that flag and posts COLOR_CHANGE to mColorhandler, which builds the packet and
 * writes it. On resume, handler restores the SeekBar once from the LED's stored state, guarded by
 * run_one. Three preset buttons save a color on long press and recall it on click, using the
 * "led_info" preferences, where the slider max is also kept.
 */
package com.gallador.rgb.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Fragment_Activity;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.ColorPickerView;
import com.gallador.rgb.view.SeekBar;

import java.util.ArrayList;

/** 变色界面 Fragment
 *
 */
public class Color_Fragment extends Fragment implements OnClickListener,OnLongClickListener {
    private final static String TAG = "MyLog";
    private final static int COLOR_CHANGE = 1; //变色
    /**
     * Static and volatile because the UI thread sets it and the polling thread reads and clears
     * it; being static, it is shared by every instance of this fragment.
     */
    public static volatile boolean flagOfColorChange = false; // 判断是否变色，为真则会不断发送变色命令
    /**
     * Set true by the SeekBar callback and set false by a preset click and by each run of handler
     * past its guard.
     */
    public static boolean first = false;
    /**
     * Volatile so that the polling thread sees the false written by onDestroy and leaves its loop.
     */
    volatile boolean run = true;
    Context context;
    Paint paint;
    ColorPickerView cpv;
    Canvas canvas;
    private SeekBar seekBar = null;
    /**
     * Floor value passed to seekBar.setColor0 and subtracted from the brightness when the slider
     * position is computed.
     */
    int min =  15;
    /**
     * Equals 241 and is used as the divisor for the slider position in the branch for modes other
     * than 1 and 4.
     */
    int end = 255 - 14;

    ImageView imaa;

    String  device_mac;
    String name = "";
    /**
     * Key into LeService.ledinfo; in "all" mode, onStopTrackingTouch overwrites it with the id
     * mapped from each address in turn.
     */
    private int imgVid;
    Bitmap bitmap;
    Bitmap bitmap1;
    /**
     * Last applied color with its brightest channel boosted; mColorhandler reads these on the main
     * thread to build the packet.
     */
    float r = 0,g = 0,b = 0;
    float rr,gg,bb;
    Button btn_c1, btn_c2, btn_c3;

    /**
     * Only the first three slots are filled, so the W slot stays 0.
     */
    int[] rgbwData = new int[4]; //数据符号，0代表R,1代表G，2代表B,3代表W
    boolean isRgbMode = true;
    SharedPreferences sp;
    MyApplication application;
    /**
     * Loaded from preferences and 0 until a value has been saved; while it is 0, getS returns 0
     * and the slider position is never restored.
     */
    float max = 0;
    /**
     * 0 means handler should restore the SeekBar on its next message; it becomes 1 after a
     * restore, and update() sets it back to 0.
     */
    int run_one = 0;

    @SuppressLint("HandlerLeak")
    Handler mColorhandler = new Handler(){

        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == COLOR_CHANGE){
                isRgbMode = true;

                float max = (r > g)? r:g;
                max = (max < b)? b:max;
                max = (max > 240) ? 255 : max;
                max = (max == 240) ? 255 : max;

                int min =  Color_Fragment.this.min;
                //rgb 模式
                rgbwData[0] = (int) r;
                rgbwData[1] = (int) g;
                rgbwData[2] = (int) b;
                Log.d(TAG, "r=" + rgbwData[0] + ","
                        + "g=" + rgbwData[1] + ","
                        + "b=" + rgbwData[2]);
                // Packet: 0xFA, 0x01, R, G, B and two zero bytes; the byte casts keep the low 8
                // bits, so r=200 is sent as 0xC8.
                byte[] tempP = new byte[] { (byte) 0xFA, 0x01, (byte) rgbwData[0],
                        (byte) rgbwData[1], (byte) rgbwData[2], 00, 00 };
                if (action!=null&&action.equals("one"))
                {
                    // Single mode addresses the LED by its numeric id; the "all" branch below
                    // writes the same packet to each address string.
                    application.mLeService.writeValueToPeripheral(imgVid, tempP);


                }
                else if(action.equals("all")){

                    for(String str : address)
                        application.mLeService.writeValueToPeripheral(str, tempP);

                }


            }
        }
    };
    String action = "";
    int type = 0;
    boolean rgbtag= false;
    ArrayList<String> address = new ArrayList<String>();
    float xx = 0;
    /**
     * Rebuilds the SeekBar display from the LED's stored state; the message code is ignored, so
     * any message triggers it.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Stops repeated restores after the first run, until update() resets run_one.
            if (run_one == 1)
                return;
            seekBar.setColor0( min, min, min);
            if(action.equals("all")){

                // For a group there is no per-device state, so it shows red with a factor of 1 and
                // marks the restore done.
                seekBar.setColors2( 255, 0 , 0,1, false);
                run_one = 1;
            }else {
                Led_info led =  LeService.ledinfo.get(imgVid);
                byte[] rgb = led.getRgb();
                // Mode 1 and the last branch share the same math and differ only in the divisor
                // used for the slider position.
                if(led.getMode()==1){
                    if(rgb==null)
                         return ;

                    // S is the brightest of stored bytes 1 to 3, read unsigned.
                    int RealTemLightVlue = getS(rgb);
                    System.out.println("测试到第一种情况" + RealTemLightVlue);

                    if (max != 0) {

                        // The slider is positioned only when the brightest channel is below 255:
                        // it uses the last dragged x when that is not negative, or else derives x
                        // from S.
                        if ((RealTemLightVlue&0xff)!=0xff) {
                            System.out.println("11111");
                            if (Fragment_Activity.color_x >= 0) {
                                System.out.println("22222");
                                seekBar.setBtn_XX(Fragment_Activity.color_x);
                            } else {
                                System.out.println("333333");
                                // Slider position is S - min scaled by max/255. For S=135 and
                                // min=15 this is 120*max/255. S below min gives 0.
                                seekBar.setBtn_XX(Math.max(RealTemLightVlue - min, 0) * max / 255f);
                            }
                        }
                    }

                    // No usable brightness, so it falls back to red with a factor of 255.
                    if (RealTemLightVlue == 0) {
                        System.out.println("444444");
                        seekBar.setColors2(255, 0, 0,255, false);
                    } else {
                        System.out.println("55555");
                        // Rescales so the brightest channel becomes 255: bytes (60,120,30) give
                        // S=120, factor 2.125 and colors 127.5, 255 and 63.75.
                        seekBar.setColors2((rgb[1] & 0xff) * (255d / (RealTemLightVlue & 0xff)),
                                (rgb[2] & 0xff) * (255d / (RealTemLightVlue & 0xff)),
                                (rgb[3] & 0xff) * (255d / (RealTemLightVlue & 0xff)), (255d / (RealTemLightVlue & 0xff)), false);
                    }




                }
                else if(led.getMode()==4){

                    System.out.println("测试到第4种情况");

                    // Mode 4 puts the slider at 0 and shows plain red.
                    seekBar.setBtn_X(0);
                    seekBar.setColors2(255, 0, 0,255, false);

                }

                else if(rgb!=null){
                     int RealTemLightVlue = getS(rgb);
                     System.out.println("测试到第二种情况" + RealTemLightVlue);
                     if (max != 0) {
                         if ((RealTemLightVlue & 0xff) != 0xff) {
                             if (Fragment_Activity.color_x >= 0) {
                                 seekBar.setBtn_XX( Fragment_Activity.color_x);
                             } else {
                                 // Divides by end (241) instead of 255: for S=135 and max=241 this
                                 // gives 120*241/241=120.
                                 seekBar.setBtn_XX(Math.max(RealTemLightVlue - min, 0) * max / end);
                             }
                         }
                     }
                     if (RealTemLightVlue == 0) {
                         seekBar.setColors2(255, 0, 0,255, false);
                     } else {
                         seekBar.setColors2((rgb[1] & 0xff) * (255d / (RealTemLightVlue& 0xff)),
                                 (rgb[2] & 0xff) * (255d / (RealTemLightVlue & 0xff)),
                                 (rgb[3] & 0xff) * (255d / (RealTemLightVlue & 0xff)),  (255d / (RealTemLightVlue & 0xff)), false);
                     }

                }
                else{
                    // Mode other than 1 or 4 with no stored bytes: red with a factor of 1.
                    seekBar.setColors2(255, 0, 0,1, false);

                }
                run_one = 1;
                super.handleMessage(msg);
            }

            System.out.println("开始设置了");
            // Runs for both actions once the run_one guard is passed.
            first = false;

        };
    };

    @SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_picker, null);
        sp = getActivity().getSharedPreferences("led_info", Context.MODE_PRIVATE);
        // Slider max saved by onDestroyView, or 0 on first use.
        max = sp.getFloat("max", 0);


        context = getActivity();
        application = (MyApplication)getActivity().getApplication();
        Intent intent =getActivity().getIntent();
        Bundle extras = intent.getExtras();
        imgVid = extras.getInt(Main2Activity.IMGVIEW_ID, 0);
        action = extras.getString("Action",null);
        // finish() only schedules the activity's end, so the rest of this method still runs.
        if(action==null)
            getActivity().finish();
        type = extras.getInt("type",0);
        if(type==0)
            getActivity().finish();
        System.out.println("Action"+action);
        device_mac =  extras.getString("device", "no");
        if ("one".equals(action))
        {
            name = extras.getString("name","");
            Log.d(TAG, "imgVid---->" + imgVid);
            if(imgVid == 0)
                getActivity().finish();
        }
        else if("all".equals(action))
        {
            // Replaces the empty list with the addresses passed in the intent.
            address  = extras.getStringArrayList("Address");

        }

        System.out.println("MainActivity onCreate........");

        // Polling loop: when the flag is set it clears it, posts one COLOR_CHANGE and sleeps 100
        // ms, so at most one packet goes out per 100 ms, and changes made during the sleep merge
        // into one send.
        new Thread(new Runnable() {
            int time = 100;		//变色命令命令间隔为   100毫秒
            @Override
            public void run() {
                while (run) {
                    if (flagOfColorChange == true) {
                        System.out.println("color change!!!");
                        flagOfColorChange = false;
                        System.out.println("100毫秒一次");
                        mColorhandler.sendEmptyMessage(COLOR_CHANGE);
                        try {
                            Thread.sleep(time);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }).start();

        cpv = (ColorPickerView) view.findViewById(R.id.cpv);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);

        btn_c1 = (Button) view.findViewById(R.id.btn_n1);
        btn_c2 = (Button) view.findViewById(R.id.btn_n2);
        btn_c3 = (Button) view.findViewById(R.id.btn_n3);

        btn_c1.setOnClickListener(this);
        btn_c2.setOnClickListener(this);
        btn_c3.setOnClickListener(this);

        btn_c1.setOnLongClickListener(this);
        btn_c2.setOnLongClickListener(this);
        btn_c3.setOnLongClickListener(this);

        imaa = (ImageView) cpv.findViewById(R.id.imaa);
        // The drawable's bitmap stays as the untouched source; the ARGB_8888 copy is the canvas
        // target, so each tint starts from the original pixels.
        bitmap = ((BitmapDrawable) imaa.getDrawable()).getBitmap();
        bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap1);
        paint = new Paint();





        // RGB颜色选取器
        cpv.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(final int r, final int g, final int b) {
                // An all-zero pick is ignored, so the SeekBar keeps its previous color.
                if (r != 0 || g != 0 || b != 0){
                    seekBar.setColor3(r, g, b);
                }
            }
            @Override
            public void onMoveColor(final int r, final int g, final int b) {
                if (r != 0 || g != 0 || b != 0){
                    seekBar.setColor3(r, g, b);
                }
            }
        });

        // 变色SeekBar
        seekBar.setColorChanger(new SeekBar.ColorChanger() {

            @Override
            public void colorchanger(int r, int g, int b, float max,boolean isrgb,float x) {
                System.out.println("R:"+r+" G:"+g+" B:"+b+" 状态="+isrgb);
                // Stores the slider x in a static field, which handler and onLongClick read.
                Fragment_Activity.color_x = x;
                first = true;
                onStopTrackingTouch(r, g, b,  isrgb);
            }//end colorchanger

        });//end setColorChanger

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        System.out.println("----------onResume");

        super.onResume();
        // Posts message 11 to handler after 50 ms from a background thread; Handler delivers it on
        // the main thread, where the views may be touched.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                    handler.sendEmptyMessage(11);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Resets run_one so that the next message to handler restores the SeekBar again; the thread it
     * starts only sleeps.
     */
    public void update()
    {
        run_one = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(50);

                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            }
        }).start();

    }
    /**
     * Returns the brightest unsigned channel from bytes 1 to 3, such as 200 for (10,200,50), or 0
     * whenever the field max is 0.
     */
    public int getS(byte[] rgb)
    {
        int RealTemLightVlue ;
        int r = rgb[1] & 0xff;
        int g = rgb[2] & 0xff;
        int b = rgb[3] & 0xff;

        System.out.println("R=" + (rgb[1] & 0xff) + "  G=" + (rgb[2] & 0xff) + "   B=" + (rgb[3] & 0xff));
        if (max != 0) {
            RealTemLightVlue = (r >g) ? r : g;
            RealTemLightVlue = (RealTemLightVlue < b) ? b : RealTemLightVlue;

            System.out.println("max="+max+"---------W="+(RealTemLightVlue));

        } else
            RealTemLightVlue = 0;
        return RealTemLightVlue;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        run = false;
    }

    /** 停止调节颜色
     * @param rr		红色
     * @param gg		绿色
     * @param bb		蓝色
     * @param isrgb	为真时标记单灯已改变
     */
    public void onStopTrackingTouch(float rr, float gg, float bb, boolean isrgb) {
        // The comparisons are strict, so on a tie r loses to g and g loses to b only when b is
        // larger: (250,100,100) picks r.
        this.rr = rr;
        this.gg = gg;
        this.bb = bb;

        System.out.println("实际状态=" + isrgb +   "R=" + rr + "  G=" + gg +   "   B=" + bb);
        float maxRGB = rr > gg? rr : gg;
        int order = rr > gg? 1 : 2;  // 判定rgb的最大值时r还是g
        order = maxRGB < bb? 3 : order;
        maxRGB = maxRGB < bb? bb : maxRGB;

        // Snaps the brightest channel up to 255 at 240 or above, so (250,100,100) becomes
        // (255,100,100).
        maxRGB = maxRGB >= 240 ? 255 : maxRGB;

        // 此时，maxRGB为rgb中的最大值
        switch (order) {
            case 1 : rr = maxRGB;
                break;
            case 2 : gg = maxRGB;
                break;
            case 3 : bb = maxRGB;
                break;
        }

        r = rr;
        g = gg;
        b = bb;

        // Scales each channel by value/127 and keeps alpha as is: 127 keeps the source level, 255
        // about doubles it (clamped) and 0 removes the channel.
        float[] array = {
                rr/127f,0f,0f, 0f, 0f,
                0f,gg/127f,0f, 0f, 0f,
                0f,0f,bb/127f, 0f, 0f,
                0f,0f,0f,      1f, 0f
        };
        paint.setColorFilter(new ColorMatrixColorFilter(array)); // 设置滤镜矩阵


        canvas.drawBitmap(bitmap, new Matrix(), paint);
        System.out.println("这事是一个测试而已");
        imaa.setImageBitmap(bitmap1);    //设置ImageView展示的为已经绘制的图片
        System.out.println("跑到这里");

        // Always raised here, so the polling thread sends this color whatever isrgb is.
        flagOfColorChange = true;
        // Marks LEDs as changed in ledinfo; in "all" mode the loop returns at the first address
        // mapped to id 0, leaving later addresses unmarked.
        if(isrgb == true && action.equals("one"))
        {
            Led_info led = LeService.ledinfo.get(imgVid);
            led.setChange(true);
            LeService.ledinfo.put(imgVid, led);
        }else if(action.equals("all"))
        {
            for(String str : address) {
                imgVid = application.mLeService.getmMapAddressId(str);
                if (imgVid == 0)
                    return ;
                Led_info led = LeService.ledinfo.get(imgVid);
                if (led != null) {
                    led.setChange(true);
                    LeService.ledinfo.put(imgVid, led);
                }

            }
        }
    }

    /**
     * Same as the four-argument version, except that the flag follows isrgb (false sends nothing)
     * and unmapped addresses are skipped instead of ending the loop.
     */
    public void onStopTrackingTouch(float rr, float gg, float bb, boolean isrgb, boolean show) {
        this.rr = rr;
        this.gg = gg;
        this.bb = bb;


        float maxRGB = rr > gg? rr : gg;
        int order = rr > gg? 1 : 2;  // 判定rgb的最大值时r还是g
        order = maxRGB < bb? 3 : order;
        maxRGB = maxRGB < bb? bb : maxRGB;

        maxRGB = maxRGB >= 240 ? 255 : maxRGB;

        // 此时，maxRGB为rgb中的最大值
        switch (order)
        {
            case 1 : rr = maxRGB; break;
            case 2 : gg = maxRGB; break;
            case 3 : bb = maxRGB; break;
        }


        r = rr;
        g = gg;
        b = bb;

        float[] array = {
                rr/127f,0f,0f, 0f, 0f,
                0f,gg/127f,0f, 0f, 0f,
                0f,0f,bb/127f, 0f, 0f,
                0f,0f,0f,      1f, 0f
        };
        paint.setColorFilter(new ColorMatrixColorFilter(array)); // 设置滤镜矩阵


        canvas.drawBitmap(bitmap, new Matrix(), paint);
        System.out.println("这事是一个测试而已");
        imaa.setImageBitmap(bitmap1);    //设置ImageView展示的为已经绘制的图片
        System.out.println("跑到这里");

        flagOfColorChange = isrgb;
        if(flagOfColorChange == true && action.equals("one"))
        {
            Led_info led = LeService.ledinfo.get(imgVid);
            led.setChange(true);
            LeService.ledinfo.put(imgVid, led);
        }else if(action.equals("all"))
        {
            for(String str : address) {
                imgVid = application.mLeService.getmMapAddressId(str);
                if (imgVid == 0)
                    continue ;
                Led_info led = LeService.ledinfo.get(imgVid);
                if (led != null) {
                    led.setChange(true);
                    LeService.ledinfo.put(imgVid, led);
                }

            }
        }
    }

    @SuppressLint("Recycle")
    @Override
    public void onClick(View v) {


        // Loads the chosen preset slot; a slot that was never saved reads as zeros.
        switch (v.getId()) {
            case R.id.btn_n1:
                rr = sp.getFloat("btn_n1rr", 0);
                gg = sp.getFloat("btn_n1gg", 0);
                bb = sp.getFloat("btn_n1bb", 0);
                xx = sp.getFloat("btn_n1xx", 0);
                break;
            case R.id.btn_n2:
                rr = sp.getFloat("btn_n2rr", 0);
                gg = sp.getFloat("btn_n2gg", 0);
                bb = sp.getFloat("btn_n2bb", 0);
                xx = sp.getFloat("btn_n2xx", 0);
                break;
            case R.id.btn_n3:
                rr = sp.getFloat("btn_n3rr", 0);
                gg = sp.getFloat("btn_n3gg", 0);
                bb = sp.getFloat("btn_n3bb", 0);
                xx = sp.getFloat("btn_n3xx", 0);

        }

        System.out.println("开始读取数据R=" + rr + "  G=" + gg + "  B=" + bb );
        // All zeros means the slot is empty, so a toast is shown and nothing is applied.
        if (rr == 0 && gg == 0 && bb == 0) {
            Toast toast = Toast.makeText(context, this.getResources().getString(R.string.nocolor), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 500);
            toast.show();
        }
        else {
            // Applies with isrgb true, which sends the color, and then restores the text and the
            // slider position that were saved with it.
            onStopTrackingTouch(rr, gg, bb, true, false);
            first = false;
            seekBar.setColorText((int)(rr), (int)(gg), (int)(bb));

            seekBar.setBtn_XX(xx);


        }

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        Log.d("Fragment 1", "onDestroyView");
        // Saves the slider max, which onCreateView reads back as the field max.
        SharedPreferences sp =getActivity().getSharedPreferences("led_info", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putFloat("max", seekBar.getMax());
        edit.commit();
    }

    @Override
    public boolean onLongClick(View v) {
        // Saves the last applied (boosted) color and color_x; returning false leaves the long
        // press unconsumed, so the button's click also runs on release and recalls the slot just
        // saved.
        Editor edit = sp.edit();

        // All-zero colors are refused, so a saved slot always holds a nonzero color.
        if (rr == 0 && bb == 0 && gg == 0) {
            Toast toast = Toast.makeText(context, this.getResources().getString(R.string.invalidvalue), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 500);
            toast.show();
            return false;
        }
        switch (v.getId()) {
            case R.id.btn_n1:

                edit.putFloat("btn_n1rr", rr);
                edit.putFloat("btn_n1gg", gg);
                edit.putFloat("btn_n1bb", bb);
                edit.putFloat("btn_n1xx", Fragment_Activity.color_x);
                break;
            case R.id.btn_n2:
                edit.putFloat("btn_n2rr", rr);
                edit.putFloat("btn_n2gg", gg);
                edit.putFloat("btn_n2bb", bb);
                edit.putFloat("btn_n2xx", Fragment_Activity.color_x);
                break;
            case R.id.btn_n3:
                edit.putFloat("btn_n3rr", rr);
                edit.putFloat("btn_n3gg", gg);
                edit.putFloat("btn_n3bb", bb);
                edit.putFloat("btn_n3xx", Fragment_Activity.color_x);
                break;
        }
        edit.commit();
        Toast toast = Toast.makeText(context, this.getResources().getString(R.string.custom_color), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 500);
        toast.show();

        return false;
    }
}
