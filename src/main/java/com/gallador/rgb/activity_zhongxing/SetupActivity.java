/*
 * Offers two choices: the show button starts ShowActivity and the control button starts
 * MainActivity3. Each choice finishes this screen, so back does not return to it. When
 * MyApplication's language code contains es, a Spanish background is used.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.gallador.rgb.R;

public class SetupActivity extends Activity implements View.OnClickListener {

    Button btn_control, btn_show;
    MyApplication application;
    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup);
        btn_control = (Button) findViewById(R.id.btn_control);
        btn_show = (Button) findViewById(R.id.btn_show);
        btn_show.setOnClickListener(this);
        btn_control.setOnClickListener(this);
        application = (MyApplication) getApplication();
        language = application.language;
        // Uses contains rather than equals, and only a Spanish variant is applied; every other
        // language keeps the layout's image.
        if (language.contains("es"))
            findViewById(R.id.linear_setup).setBackgroundResource(R.mipmap.set_up_es);
        System.out.println("系统语言="+language);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_show) {
            startActivity(new Intent(this, ShowActivity.class));
            finish();
        } else if (v.getId() == R.id.btn_control) {
            startActivity(new Intent(this, MainActivity3.class));
            finish();
        }

    }

}
