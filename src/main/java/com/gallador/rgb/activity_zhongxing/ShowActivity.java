/*
 * Shows the "show" screen. The title bar takes R.string.show, the menu button opens MenuActivity,
 * and the back button closes this screen.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.R;

/** 展示界面：a title bar and a picture of the lights. */
public class ShowActivity extends Activity implements View.OnClickListener {
    ImageView btn_menu, btn_back_new;
    TextView title_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay before setContentView, because window features can't be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show);
        title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText(getResources().getString(R.string.show));
        btn_menu = (ImageView) findViewById(R.id.btn_menu);
        btn_back_new = (ImageView) findViewById(R.id.btn_back_new);
        btn_back_new.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.btn_menu:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.btn_back_new:
                finish();
                break;
        }
    }
}
