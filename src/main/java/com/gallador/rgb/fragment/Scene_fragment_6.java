/*
 * Lets the user pick one of six scenes and sends the choice through the application's mLeService,
 * either to one device or to each address in a list. onCreateView reads the hosting activity's
 * intent extras: "Action" decides the target, "one" with an image-view id or "all" with an
 * "Address" list, and onClick relies on those values. The field view tracks the highlighted
 * button, shared by the mode-5 check at start, the click handler, setbackground and clean.
 */
package com.gallador.rgb.fragment;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Fragment_Activity;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.Scence;

import java.util.ArrayList;

public class Scene_fragment_6 extends Fragment {
    private static final String TAG = "MyLog";
    /**
     * All six buttons in scene order, used to clear every highlight before one is set.
     */
    Scence[] btn = new Scence[6];
    MyApplication application;
    private Scence btnScene1;
    private Scence btnScene2;
    private Scence btnScene3;
    private Scence btnScene4;
    private Scence btnScene5;
    private Scence btnScene6;
    String action = "";
    /**
     * Set only when Action is "all"; stays null otherwise.
     */
    ArrayList<String> address = null;
    /**
     * Device id passed to writeValueToPeripheral in "one" mode; 0 is treated as invalid.
     */
    private int imgVid;
    /**
     * Currently highlighted scene button; null until a scene is read from the device or clicked.
     */
    Scence view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This local shadows the view field, which is why the scene switch below writes this.view.
        View view = inflater.inflate(R.layout.fragment_scene6, null);

        application = (MyApplication) getActivity().getApplication();
        Bundle extras = getActivity().getIntent().getExtras();
        // A missing Action finishes the activity, but the method still goes on to build and return
        // the layout.
        action = extras.getString("Action", null);
        if (action == null)
            getActivity().finish();
        else if (action.equals("one")) {
            imgVid = extras.getInt(Main2Activity.IMGVIEW_ID, 0);
            Log.d(TAG, "imgVid---->" + imgVid);
            if (imgVid == 0) {
                Toast.makeText(getActivity(), "ID 错误", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else if (action.equals("all")) {
            address = extras.getStringArrayList("Address");
        }
        btnScene1 = view.findViewById(R.id.buttonScene1Id);
        btnScene2 = view.findViewById(R.id.buttonScene2Id);
        btnScene3 = view.findViewById(R.id.buttonScene3Id);
        btnScene4 = view.findViewById(R.id.buttonScene4Id);
        btnScene5 = view.findViewById(R.id.buttonScene5Id);
        btnScene6 = view.findViewById(R.id.buttonScene6Id);
        btnScene1.setText(R.string.p1);
        btnScene2.setText(R.string.p2);
        btnScene3.setText(R.string.p6);
        btnScene4.setText(R.string.p7);
        btnScene5.setText(R.string.p8);
        btnScene6.setText(R.string.p9);
        btnScene1.setSrc(R.drawable.line);
        btnScene2.setSrc(R.drawable.line);
        btnScene3.setSrc(R.drawable.line);
        // Buttons 4 to 6 get different line images and black text.
        btnScene4.setSrc(R.drawable.line2);
        btnScene5.setSrc(R.drawable.line3);
        btnScene6.setSrc(R.drawable.line4);
        btn[0] = btnScene1;
        btn[1] = btnScene2;
        btn[2] = btnScene3;
        btn[3] = btnScene4;
        btn[4] = btnScene5;
        btn[5] = btnScene6;
        btnScene1.setOnClickListener(new OnButtonClickListener());
        btnScene2.setOnClickListener(new OnButtonClickListener());
        btnScene3.setOnClickListener(new OnButtonClickListener());
        btnScene4.setOnClickListener(new OnButtonClickListener());
        btnScene5.setOnClickListener(new OnButtonClickListener());
        btnScene6.setOnClickListener(new OnButtonClickListener());
        btnScene4.setTextColor(Color.rgb(0, 0, 0));
        btnScene5.setTextColor(Color.rgb(0, 0, 0));
        btnScene6.setTextColor(Color.rgb(0, 0, 0));
        // The current scene is highlighted only for a single device whose stored mode is 5; scene
        // values outside 1 to 6 highlight nothing.
        if ("one".equals(action)) {
            if (LeService.ledinfo.get(imgVid).getMode() == 5) {
                switch (LeService.ledinfo.get(imgVid).getScene()) {
                    case 1:
                        btnScene1.setFrameBackground(R.drawable.scence_background2);
                        this.view = btnScene1;
                        break;
                    case 2:
                        btnScene2.setFrameBackground(R.drawable.scence_background2);
                        this.view = btnScene2;
                        break;
                    case 3:
                        btnScene3.setFrameBackground(R.drawable.scence_background2);
                        this.view = btnScene3;
                        break;
                    case 4:
                        btnScene4.setFrameBackground(R.drawable.scence_background2);
                        this.view = btnScene4;
                        break;
                    case 5:
                        btnScene5.setFrameBackground(R.drawable.scence_background2);
                        this.view = btnScene5;
                        break;
                    case 6:
                        btnScene6.setFrameBackground(R.drawable.scence_background2);
                        this.view = btnScene6;
                        break;
                }
            }
        }
        return view;
    }

    /**
     * Filter for the service's disconnect broadcast.
     */
    private IntentFilter makeLeServiceUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallador.rgb.LeService.ACTION_DISCONNECTED");
        return intentFilter;
    }


    private class OnButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            // Packet layout: byte 0 is 0xFA, byte 1 is 0x04, byte 2 the scene number 1 to 6 taken
            // from the clicked button's id, bytes 3 to 6 zero; scene 3 gives FA 04 03 00 00 00 00.
            byte[] data = new byte[7];
            switch (clickedView.getId()) {
                case R.id.buttonScene1Id:
                    data[2] = 0x01;
                    break;
                case R.id.buttonScene2Id:
                    data[2] = 0x02;
                    break;
                case R.id.buttonScene3Id:
                    data[2] = 0x03;
                    break;
                case R.id.buttonScene4Id:
                    data[2] = 0x04;
                    break;
                case R.id.buttonScene5Id:
                    data[2] = 0x05;
                    break;
                case R.id.buttonScene6Id:
                    data[2] = 0x06;
                    break;
            }
            data[0] = (byte) 0xFA;
            data[1] = 0x04;
            data[3] = 0x00;
            data[4] = 0x00;
            data[5] = 0x00;
            data[6] = 0x00;
            // The chosen scene number is also shared through the static Fragment_Activity.sence
            // field.
            Fragment_Activity.sence = data[2];
            // If Action is neither value nothing is sent, but the highlight below still moves to
            // the clicked button.
            if (action.equals("one")) {
                application.mLeService.writeValueToPeripheral(imgVid, data);
            } else if (action.equals("all")) {
                for (String address1 : address) {
                    System.out.println("这是一个没有结果");
                    application.mLeService.writeValueToPeripheral(address1, data);
                }

            }
            if (address != null) {
                System.out.println("长度" + address.size());
            } else {
                System.out.println("长度空值");
            }
            Scence scence = (Scence) clickedView;
            view = scence;
            setbackground(scence);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Re-applies the highlight to the last selected button and leaves the other backgrounds as
     * they are.
     */
    public void clean() {
        super.onResume();
        if (view != null) {
            view.setFrameBackground(R.drawable.scence_background2);
        }

        Log.d(TAG, "onResume");
    }

    public void fromBroadcastReceivere(byte[] b) {


    }

    /**
     * Clears all six backgrounds with 0 first, so after the call only the given button stays
     * highlighted.
     */
    private void setbackground(Scence sence) {
        System.out.println("切换状态");
        for (Scence button:btn){
            button.setFrameBackground(0);
        }
        sence.setFrameBackground(R.drawable.scence_background2);
    }

}
