/*
 * Shows a full-screen picture page whose image is picked from the starting intent's action and the
 * language code held by MyApplication, with Spanish and French variants. The same title text is
 * set for every page. A menu button opens MenuActivity, a back button closes this page, and a
 * label shows the app's versionName.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.rgb.R;

public class OtherActivity extends Activity implements View.OnClickListener {
    RelativeLayout linear;
    ImageView btn_menu, btn_back_new;
    TextView txt_version, title_txt;
    MyApplication application;
    /**
     * Copied from MyApplication in onCreate; only exact matches on es and fr get localized images.
     */
    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_other);
        // The intent must carry an action, because a switch on a null String throws
        // NullPointerException.
        String action = getIntent().getAction();
        linear = (RelativeLayout) findViewById(R.id.linear);
        txt_version = (TextView) findViewById(R.id.txt_version);
        // The cast holds only while MyApplication is the app's Application class; otherwise it
        // throws ClassCastException.
        application = (MyApplication) getApplication();
        language = application.language;

        txt_version.setText("Version " + getVersionName(this));

        title_txt = (TextView) findViewById(R.id.title_txt);
        // The title is the same string resource for every action.
        title_txt.setText(getResources().getString(R.string.anotice));
        // Each case sets the default image first and then overrides it for es or fr. An action
        // matching no case leaves the layout's own background.
        switch (action) {
            case "notice":
                linear.setBackgroundResource(R.mipmap.notice);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.notice_es);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.notice_fr);
                break;
            case "about":
                linear.setBackgroundResource(R.mipmap.about);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.about_es);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.about_fr);
                break;
            // The how_1 to how_7 cases differ only in their number; the localized images are named
            // how_es and how_fr followed by that number.
            case "how_1":
                linear.setBackgroundResource(R.mipmap.how_1);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.how_es1);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.how_fr1);
                break;
            case "how_2":
                linear.setBackgroundResource(R.mipmap.how_2);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.how_es2);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.how_fr2);
                break;
            case "how_3":
                linear.setBackgroundResource(R.mipmap.how_3);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.how_es3);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.how_fr3);
                break;
            case "how_4":
                linear.setBackgroundResource(R.mipmap.how_4);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.how_es4);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.how_fr4);
                break;
            case "how_5":
                linear.setBackgroundResource(R.mipmap.how_5);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.how_es5);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.how_fr5);
                break;
            case "how_6":
                linear.setBackgroundResource(R.mipmap.how_6);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.how_es6);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.how_fr6);
                break;
            case "how_7":
                linear.setBackgroundResource(R.mipmap.how_7);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.how_es7);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.how_fr7);
                break;
            case "legal":
                linear.setBackgroundResource(R.mipmap.legal);
                if (language.equals("es"))
                    linear.setBackgroundResource(R.mipmap.notice_es);
                else if (language.equals("fr"))
                    linear.setBackgroundResource(R.mipmap.notice_fr);
                break;
        }
        btn_menu = (ImageView) findViewById(R.id.btn_menu);
        btn_back_new = (ImageView) findViewById(R.id.btn_back_new);
        btn_back_new.setOnClickListener(this);
        btn_menu.setOnClickListener(this);


    }


    /**
     * The menu opens on top of this page without finishing it; back only finishes, which returns
     * to whatever started this page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_back_new:
                finish();
                break;
        }
    }

    //获取版本号
    private static PackageInfo getPackageInfo(Context context) {
        // Looks up this package's own info; on any exception it prints the stack trace and returns
        // null.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Reads versionName from getPackageInfo for the version label set in onCreate.
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
}
