package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;

// PLACEHOLDER: replaced by the real page (issue 5)
public class ShowActivity extends Activity {
}
