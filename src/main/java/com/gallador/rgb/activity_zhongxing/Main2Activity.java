/*
 * Hosts Led_Fragment_1 for one light type and sits between it, LeService and the SharedPreferences
 * file "led_info". onCreate sets the type on MyApplication and on the fragment before the fragment
 * is added, then registers mReceiver. The receiver turns status, disconnect, connect-by-address
 * and name broadcasts into fragment calls, and it answers a new connection with the phone's time.
 * The Fragment_listener callbacks open dialogs. Their save buttons write keys built from the
 * address plus "psw", "timer" or "_name", and send bytes through application.mLeService.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gallador.rgb.Interface.Fragment_listener;
import com.gallador.rgb.R;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.fragment.Led_Fragment_1;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.util.StringUtils;
import com.gallador.rgb.view.BottomMenu;
import com.gallador.rgb.view.Led_New;
import com.gallador.rgb.view.MyDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The lights of one type (extras "type" and "type_name" from MainActivity3) in Led_Fragment_1's
 * four slots. While shown it keeps MyApplication's auto-connect scan running and turns LeService's
 * broadcasts into slot changes; every slot action ends here.
 */
public class Main2Activity extends FragmentActivity implements Fragment_listener, View.OnClickListener {
    private static final String TAG = "MyLog";
    /**
     * Extra key under which a light's id goes to Fragment_Activity. Scene_fragment reads the same
     * key and treats 0 as missing.
     */
    public static final String IMGVIEW_ID = "com.gallador.rgb.MainActivity.IMGVIEW_ID";
    /** Addresses and ids of the connected lights shown; Led_Fragment_1 fills both. */
    public ArrayList<String> address = new ArrayList<String>();
    /**
     * Kept in step with address: setPsw(true) walks ids by index and takes address.get(i) for the
     * same light, so both lists must hold the same lights in the same order.
     */
    public ArrayList<Integer> ids = new ArrayList<Integer>();

    MyApplication application;
    Led_Fragment_1 led_fragment;
    BottomMenu bottomMenu;
    ImageButton btn_back, btn_menu;
    Button btn_all;
    TextView title_txt;
    SharedPreferences sp;
    /**
     * Stays 0 when the intent has no "type" extra.
     */
    int type = 0;
    String type_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        application = (MyApplication) getApplication();
        // One file holds every per-light setting, keyed by address plus "psw", "timer" or "_name".
        sp = getSharedPreferences("led_info", Activity.MODE_PRIVATE);
        type = getIntent().getIntExtra("type", 0);
        type_name = getIntent().getStringExtra("type_name");
        // The scan connects and reports only lights of this type.
        application.setType(type);

        title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText(type_name);
        btn_back = (ImageButton) findViewById(R.id.btn_back_new);
        btn_menu = (ImageButton) findViewById(R.id.btn_menu);
        btn_all = (Button) findViewById(R.id.btn_all);
        btn_back.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
        btn_all.setOnClickListener(this);

        // setType must come before the fragment makes its view: its init() picks the images then.
        led_fragment = new Led_Fragment_1();
        led_fragment.setType(type);
        led_fragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.led_container, led_fragment);
        transaction.commit();
        // Held until onDestroy: a light that drops while a control screen covers this one is dimmed too.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, makeIntentFilter());
        System.out.println("Main2Activity type=" + type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.onResume();
    }

    @Override
    protected void onPause() {
        application.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen stops the scan and drops every connection it made.
        application.stopscan();
        // Pairs with the register call in onCreate, so the receiver is live for the whole time in
        // between.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_new:
                finish();
                break;
            case R.id.btn_menu:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.btn_all:
                // Nothing to control until a light is connected and shown.
                if (address.size() == 0) {
                    return;
                }
                // The control screen gets both lists and the type, so it can write to every shown
                // light.
                Intent intent = new Intent(this, Fragment_Activity.class);
                intent.putExtra("Action", "all");
                intent.putStringArrayListExtra("Address", address);
                intent.putIntegerArrayListExtra("ids", ids);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            // The five buttons of the BottomMenu opened by show_menu.
            case R.id.btn_setone:
                // The menu is dismissed before the dialog opens, but the bottomMenu field stays
                // set, because setPsw and cleanPsw read its id and address when the dialog is
                // saved.
                bottomMenu.dismiss();
                setPsw(false);
                break;
            case R.id.btn_setall:
                bottomMenu.dismiss();
                setPsw(true);
                break;
            case R.id.btn_cleanone:
                bottomMenu.dismiss();
                cleanPsw(false);
                break;
            case R.id.btn_cleanall:
                bottomMenu.dismiss();
                cleanPsw(true);
                break;
            case R.id.btn_showall:
                bottomMenu.dismiss();
                // Locked lights already reported are reported again by the next scan.
                application.removeMapAll();
                break;
            default:
                break;
        }
    }

    /**
     * CONNECTED, CONNECT_FAIL and AETTIME are registered too, but they match no branch in
     * onReceive, so they are only logged there.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_UPDATE");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_CONNECTED");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_DISCONNECTED");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_CONNECT_FAIL");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_NOTIFICATION");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_CONNECTED_BY_ADDR");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_AETTIME");
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_NAME");
        return intentFilter;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // LeService puts the address under "address" and the id under its EXTRA_IMGVID key. An
            // address it has no id for arrives as 0.
            String addr = intent.getStringExtra("address");
            int id = intent.getIntExtra("com.gallador.rgb.LeService.EXTRA_IMGVID", 0);
            System.out.println("Main2Activity收到" + action + " " + addr + " id=" + id);
            if (action.equals("com.gallador.rgb.LeService.ACTION_UPDATE")) {
                // A light of this type whose password is not stored: shown locked (id 100).
                led_fragment.lockLight(100, intent.getStringExtra("psw"), addr);
            } else if (action.equals("com.gallador.rgb.LeService.ACTION_NOTIFICATION")) {
                byte[] data = intent.getByteArrayExtra("com.gallador.rgb.LeService.EXTRA_DATA");
                if (data != null && data.length > 0) {
                    // Read before setLight, because setLight may add addr to address.
                    boolean shown = address.contains(addr);
                    led_fragment.setLight(id, data, addr);
                    // setLight only places a light that takes a slot; the same status colours it.
                    if (!shown && address.contains(addr)) {
                        led_fragment.setLight(id, data, addr);
                    }
                }
            } else if (action.equals("com.gallador.rgb.LeService.ACTION_DISCONNECTED")) {
                // The slot is found by id alone; addr isn't passed.
                led_fragment.deleteLight(id);
            } else if (action.equals("com.gallador.rgb.LeService.ACTION_CONNECTED_BY_ADDR")) {
                // The light keeps its timer by its own clock, so it gets the phone's time.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                // application.time is one shared buffer that is filled and written at once.
                // Example: Tuesday 21:05:30 gives {21, 5, 30, 3}, since DAY_OF_WEEK counts Sunday
                // as 1.
                application.time[0] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                application.time[1] = (byte) calendar.get(Calendar.MINUTE);
                application.time[2] = (byte) calendar.get(Calendar.SECOND);
                application.time[3] = (byte) calendar.get(Calendar.DAY_OF_WEEK);
                // The id comes from the broadcast, so the time goes to the light that has just
                // finished service discovery.
                application.mLeService.writeValueTosetTime(id, application.time);
            } else if (action.equals("com.gallador.rgb.LeService.ACTION_NAME")) {
                String name = intent.getStringExtra("com.gallador.rgb.LeService.EXTRA_NAME");
                // An empty or missing name leaves the slot's label as it is.
                if (name != null && name.length() > 0) {
                    led_fragment.setName(id, addr, name);
                }
            }
        }
    };

    /** Wraps a MyDialog in an AlertDialog; the dialog's buttons close it. */
    private MyDialog showMyDialog(String title, com.gallador.rgb.Interface.DialogInterface listener) {
        // The MyDialog is returned so callers can adjust its input after it is shown. The
        // AlertDialog and the listener are both set on it before show().
        MyDialog myDialog = new MyDialog(this);
        myDialog.setTitle(title);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(myDialog).create();
        myDialog.setDialog(dialog);
        myDialog.setListener(listener);
        dialog.show();
        return myDialog;
    }

    /**
     * A tap on a locked slot. The password the light advertises, typed in, is stored where
     * MyApplication looks for it; the slot is released and the next scan connects the light.
     */
    @Override
    public void sendPsw(final String address, final Led_New led) {
        MyDialog myDialog = showMyDialog(getResources().getString(R.string.psw_input),
                new com.gallador.rgb.Interface.DialogInterface() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void save(EditText ed) {
                        String psw = ed.getText().toString();
                        // The typed text must equal led.getPsw(), and an empty entry never passes.
                        if (psw.length() > 0 && psw.equals(led.getPsw())) {
                            // commit() writes synchronously, so the key already exists when
                            // removeMap is called.
                            sp.edit().putString(address + "psw", psw).commit();
                            led.setVisibility(View.GONE);
                            application.removeMap(address);
                            System.out.println("密码正确" + address);
                        } else {
                            Toast.makeText(Main2Activity.this, R.string.psw_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        myDialog.setInput_Number();
    }

    @Override
    public void show_menu(int id, String address, Led_New led) {
        // A new menu is created on each call. The id and address stored on it are what the five
        // menu buttons, and the dialogs they open, act on.
        bottomMenu = new BottomMenu(this, this);
        bottomMenu.setId(id);
        bottomMenu.setAddress(address);
        bottomMenu.show();
    }

    /** Sends a new 4-character password to the menu's light, or to every shown light. */
    private void setPsw(final boolean all) {
        MyDialog myDialog = showMyDialog(getResources().getString(all ? R.string.set_all : R.string.set_one),
                new com.gallador.rgb.Interface.DialogInterface() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void save(EditText ed) {
                        String psw = ed.getText().toString();
                        // The length check counts characters, and four characters give at least
                        // four bytes, so p[0] to p[3] exist. Example: "1234" sends FA 05 31 32 33
                        // 34 00.
                        if (psw.length() != 4) {
                            Toast.makeText(Main2Activity.this, R.string.psw_length, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        byte[] p = psw.getBytes();
                        byte[] send = new byte[]{(byte) 0xfa, 0x05, p[0], p[1], p[2], p[3], 0x00};
                        if (all) {
                            // Every shown light gets the same bytes, and its stored password is
                            // replaced to match.
                            for (int i = 0; i < ids.size(); i++) {
                                application.mLeService.writeValueToPeripheral(ids.get(i), send);
                                sp.edit().putString(address.get(i) + "psw", psw).commit();
                            }
                        } else {
                            // Reads the menu stored by show_menu. It stays the target until
                            // another slot's menu replaces it.
                            application.mLeService.writeValueToPeripheral(bottomMenu.getId(), send);
                            sp.edit().putString(bottomMenu.getAddress() + "psw", psw).commit();
                        }
                    }
                });
        myDialog.setInput_Number();
    }

    /** Forgets the stored password of the menu's light, or of every shown light, once confirmed. */
    private void cleanPsw(final boolean all) {
        MyDialog myDialog = showMyDialog(getResources().getString(R.string.clean_confirm),
                new com.gallador.rgb.Interface.DialogInterface() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void save(EditText ed) {
                        // All removals go through one editor that is committed once. Nothing is
                        // sent to the lights; only the stored passwords are dropped.
                        SharedPreferences.Editor editor = sp.edit();
                        if (all) {
                            for (String addr : address) {
                                editor.remove(addr + "psw");
                            }
                        } else {
                            editor.remove(bottomMenu.getAddress() + "psw");
                        }
                        editor.commit();
                    }
                });
        myDialog.setGone();
    }

    /** Timer dialog prefilled from "<address>timer"; saving stores it, writes it and sets the icon. */
    @Override
    public void setAlarm(final int id, final String address) {
        View view = LayoutInflater.from(this).inflate(R.layout.timer_dialog, null);
        final CheckBox cb_on = (CheckBox) view.findViewById(R.id.cb_on);
        final CheckBox cb_off = (CheckBox) view.findViewById(R.id.cb_off);
        final TimePicker tp_on = (TimePicker) view.findViewById(R.id.tp_on);
        final TimePicker tp_off = (TimePicker) view.findViewById(R.id.tp_off);
        tp_on.setIs24HourView(true);
        tp_off.setIs24HourView(true);
        // The stored form is byteToHex of the 9 bytes written on save: 18 hex digits with no
        // spaces. Spaces are stripped anyway.
        String timer = sp.getString(address + "timer", "");
        if (timer.length() > 0) {
            byte[] t = StringUtils.HexToByteArr(timer.replaceAll(" ", ""));
            // Any length other than 9 leaves the pickers at their defaults. Layout: [1] on
            // enabled, [2] hour, [3] minute, [5] off enabled, [6] hour, [7] minute.
            if (t.length == 9) {
                cb_on.setChecked(t[1] == 1);
                tp_on.setCurrentHour((int) t[2]);
                tp_on.setCurrentMinute((int) t[3]);
                cb_off.setChecked(t[5] == 1);
                tp_off.setCurrentHour((int) t[6]);
                tp_off.setCurrentMinute((int) t[7]);
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.timer).setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: on enabled at 07:30 and off disabled at 22:00 gives FB 01 07 1E
                        // 00 00 16 00 00, stored as "FB01071E0000160000".
                        byte[] send = new byte[]{(byte) 0xfb,
                                (byte) (cb_on.isChecked() ? 1 : 0), (byte) (int) tp_on.getCurrentHour(), (byte) (int) tp_on.getCurrentMinute(), 0x00,
                                (byte) (cb_off.isChecked() ? 1 : 0), (byte) (int) tp_off.getCurrentHour(), (byte) (int) tp_off.getCurrentMinute(), 0x00};
                        // Saved before the write and kept even if LeService can't send it, so the
                        // dialog reopens with these values.
                        sp.edit().putString(address + "timer", byteToHex(send)).commit();
                        application.mLeService.writeValueToPeripheral(id, send);
                        // The clock icon is green while either timer is enabled.
                        if (cb_on.isChecked() || cb_off.isChecked()) {
                            led_fragment.setAlarmLogo(address, R.mipmap.light_clock_g);
                        } else {
                            led_fragment.setAlarmLogo(address, R.mipmap.light_clock);
                        }
                        Log.d(TAG, "定时" + byteToHex(send));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /** A tap on a logo switches the light off, or on again when it is off (mode 3). */
    @Override
    public void sendOnOffOneLight(int id, String address) {
        // ledinfo holds the last status, and a missing entry counts as not off. Example: mode 3
        // sends FA 03 01 00 00 00 00, and any other mode sends FA 03 00 00 00 00 00.
        Led_info info = LeService.ledinfo.get(id);
        byte[] send = new byte[]{(byte) 0xfa, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00};
        if (info != null && info.getMode() == 3) {
            send[2] = 0x01;
        }
        application.mLeService.writeValueToPeripheral(id, send);
    }

    /** A long press on a logo opens the control screen of that light. */
    @Override
    public void onLongClick(int id, String address, String name, byte[] data) {
        // Scene_fragment reads "Action" and IMGVIEW_ID from this intent to act on this light
        // alone.
        Intent intent = new Intent(this, Fragment_Activity.class);
        intent.putExtra("Action", "one");
        intent.putExtra(IMGVIEW_ID, id);
        intent.putExtra("device", address);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /** A tap on a name renames the light, then reads its name back after 500 ms. */
    @Override
    public void txt_changeName(int id, final String address, final Led_New led) {
        MyDialog myDialog = showMyDialog(getResources().getString(R.string.rename),
                new com.gallador.rgb.Interface.DialogInterface() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void save(EditText ed) {
                        String name = ed.getText().toString();
                        if (name.length() == 0) {
                            return;
                        }
                        // The slot, the prefs, the application's address_name map and the light
                        // all get the new name, in that order.
                        led.setName(name);
                        sp.edit().putString(address + "_name", name).commit();
                        application.address_name.put(address, name);
                        application.mLeService.writeNameToPeripheral(address, name.getBytes());
                        // The wait runs off the UI thread, and the read is then started on the UI
                        // thread. Its answer comes back as ACTION_NAME, which onReceive passes to
                        // setName.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // If the sleep is interrupted, the error is printed and the
                                    // read still happens.
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    System.out.println("---" + e.getMessage());
                                }
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        application.mLeService.readName_status(address);
                                    }
                                });
                            }
                        }).start();
                    }
                });
        // The dialog opens with the slot's current name.
        myDialog.setContent(led.getName());
    }

    /**
     * Writes two upper-case hex digits per byte with no separators. b & 0xff stops negative bytes
     * from sign-extending, so (byte) 0xFB gives "FB".
     */
    private static String byteToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
