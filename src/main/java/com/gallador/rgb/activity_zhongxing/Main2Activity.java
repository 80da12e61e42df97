package com.gallador.rgb.activity_zhongxing;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

// PLACEHOLDER: replaced by the real screen (issue 4)
public class Main2Activity extends FragmentActivity {
    public static final String IMGVIEW_ID = "com.gallador.rgb.MainActivity.IMGVIEW_ID";
    public ArrayList<String> address = new ArrayList<>();
    public ArrayList<Integer> ids = new ArrayList<>();
}
