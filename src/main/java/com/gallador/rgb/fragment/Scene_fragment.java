/*
 * Builds its nine buttons from parallel tables and takes its target from the hosting activity's
 * intent: "one" reads a light id under Main2Activity.IMGVIEW_ID, and "all" reads a list of
 * addresses. When a single light last reported scene mode, its current scene is highlighted on
 * open. Each tap builds the scene command, records the scene in Fragment_Activity.sence, writes
 * the command through MyApplication's LeService by id or by address, and moves the highlight to
 * the tapped button.
 */
package com.gallador.rgb.fragment;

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

/**
 * 场景界面 (type 1 lights): nine scene buttons p1..p9. A tap sends FA 04 N 00 00 00 00 (N = 1..9)
 * to one device ("one") or to every listed address ("all") and highlights the tapped button.
 */
public class Scene_fragment extends Fragment {
    private static final String TAG = "MyLog";
    /**
     * IDS, NAMES and SRCS line up by index: entry i is scene i + 1, and btn has the same nine
     * slots.
     */
    private static final int[] IDS = { R.id.buttonScene1Id, R.id.buttonScene2Id, R.id.buttonScene3Id,
            R.id.buttonScene4Id, R.id.buttonScene5Id, R.id.buttonScene6Id, R.id.buttonScene7Id,
            R.id.buttonScene8Id, R.id.buttonScene9Id };
    private static final int[] NAMES = { R.string.p1, R.string.p2, R.string.p3, R.string.p4, R.string.p5,
            R.string.p6, R.string.p7, R.string.p8, R.string.p9 };
    private static final int[] SRCS = { R.drawable.line, R.drawable.line, R.drawable.line, R.drawable.line,
            R.drawable.line, R.drawable.line, R.drawable.line2, R.drawable.line3, R.drawable.line4 };
    Scence[] btn = new Scence[9];
    MyApplication application;
    String action = "";
    ArrayList<String> address = null;
    private int imgVid;
    /** 当前高亮的场景按钮；clean() 重新设置它的背景 */
    Scence view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, null);

        application = (MyApplication) getActivity().getApplication();
        Bundle extras = getActivity().getIntent().getExtras();
        action = extras.getString("Action", null);
        if (action == null)
            getActivity().finish();
        else if (action.equals("one")) {
            imgVid = extras.getInt(Main2Activity.IMGVIEW_ID, 0);
            Log.d(TAG, "imgVid---->" + imgVid);
            // LeService hands out ids starting from 1, so 0 means the extra was missing.
            if (imgVid == 0) {
                Toast.makeText(getActivity(), "ID 错误", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else if (action.equals("all")) {
            // Only the addresses are taken. No ids are needed, because "all" writes by address.
            address = extras.getStringArrayList("Address");
        }
        for (int i = 0; i < btn.length; i++) {
            btn[i] = view.findViewById(IDS[i]);
            btn[i].setText(NAMES[i]);
            btn[i].setSrc(SRCS[i]);
            btn[i].setOnClickListener(new OnButtonClickListener());
        }
        // Scenes 7 to 9, the ones with their own line drawables, get black text.
        btn[6].setTextColor(Color.rgb(0, 0, 0));
        btn[7].setTextColor(Color.rgb(0, 0, 0));
        btn[8].setTextColor(Color.rgb(0, 0, 0));
        // 单灯处于场景模式(5)时高亮它当前的场景 1-9
        if ("one".equals(action) && LeService.ledinfo.get(imgVid).getMode() == 5) {
            // The scene number comes from the light's last mode-5 status, as LeService stored it.
            int scene = LeService.ledinfo.get(imgVid).getScene();
            if (scene >= 1 && scene <= 9) {
                btn[scene - 1].setFrameBackground(R.drawable.scence_background2);
                this.view = btn[scene - 1];
            }
        }
        return view;
    }

    private class OnButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            // Bytes 3 to 6 stay 0 from the new array, and data[2] stays 0 if the view id isn't in
            // IDS. Example: a tap on buttonScene4Id gives FA 04 04 00 00 00 00.
            byte[] data = new byte[7];
            for (int i = 0; i < IDS.length; i++) {
                if (clickedView.getId() == IDS[i])
                    data[2] = (byte) (i + 1);
            }
            data[0] = (byte) 0xFA;
            data[1] = (byte) 0x04;
            // Static, so Fragment_Activity sees the last scene tapped here.
            Fragment_Activity.sence = data[2];
            if (action.equals("one")) {
                application.mLeService.writeValueToPeripheral(imgVid, data);
            } else if (action.equals("all")) {
                for (String address1 : address) {
                    // LeService skips an address that has no connection and logs it.
                    application.mLeService.writeValueToPeripheral(address1, data);
                }
            }
            System.out.println("场景" + data[2]);
            Scence scence = (Scence) clickedView;
            // Remembered so that clean() can restore this button's highlight.
            view = scence;
            setbackground(scence);
        }
    }

    public void clean() {
        // Does nothing until a scene has been highlighted or tapped.
        if (view != null) {
            view.setFrameBackground(R.drawable.scence_background2);
        }
    }

    /** 先清除全部背景，只高亮点击的按钮 */
    private void setbackground(Scence sence) {
        for (Scence button : btn) {
            button.setFrameBackground(0);
        }
        sence.setFrameBackground(R.drawable.scence_background2);
    }
}
