/*
 * Shows a help menu of seven topic buttons plus buttons for emailing and calling customer service.
 * onCreate binds every button to this activity as its single click listener. It then labels the
 * two contact buttons in English or Spanish, using the language held by the application object.
 * onClick routes by view id: each topic button opens Help2Activity with an action string naming
 * the topic, and the contact buttons hand off to the mail and dialer apps.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gallador.rgb.R;

public class Help1Activity  extends Activity implements View.OnClickListener {
    TextView title_txt;
    ImageButton btn_back_new,btn_menu;
    Button how_1,how_2,how_3,how_4,how_5,how_6,how_7,btn_email,btn_call;
    MyApplication  application;
    String language = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help1);
        title_txt=(TextView)findViewById(R.id.title_txt);
        how_1=(Button)findViewById(R.id.how_1);
        how_2=(Button)findViewById(R.id.how_2);
        how_3=(Button)findViewById(R.id.how_3);
        how_4=(Button)findViewById(R.id.how_4);
        how_5=(Button)findViewById(R.id.how_5);
        how_6=(Button)findViewById(R.id.how_6);
        how_7=(Button)findViewById(R.id.how_7);
        btn_email=(Button)findViewById(R.id.btn_email);
        btn_call=(Button)findViewById(R.id.btn_call);
        btn_back_new=(ImageButton)findViewById(R.id.btn_back_new);

        how_7.setOnClickListener(this);
        how_6.setOnClickListener(this);
        how_5.setOnClickListener(this);
        how_4.setOnClickListener(this);
        how_3.setOnClickListener(this);
        how_2.setOnClickListener(this);
        how_1.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_email.setOnClickListener(this);
        btn_back_new.setOnClickListener(this);
        btn_menu=(ImageButton)findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        application=(MyApplication)getApplication();
        // The language is read once here, so the labels follow the value present when the screen
        // is created.
        language = application.language;
        // English labels are set first and replaced below only for Spanish; Html.fromHtml renders
        // the bold tags and the line break.
        btn_call.setText(Html.fromHtml(" <b>Call </b>Customer Service <Br />8:00am-5:00pm CST"));
        btn_email.setText(Html.fromHtml(" <b>Email</b> Customer Service"));
        title_txt.setText(getResources().getString(R.string.Ahelp));
        // contains, not equals, so any language value that includes "es" selects the Spanish
        // labels; there is no French branch here, so every other value keeps the English text.
        if(language.contains("es")){
            btn_call.setText(Html.fromHtml(" <b>Llamar </b>a Servicio al Cliente <Br />8:00am-5:00pm CST"));
            btn_email.setText(Html.fromHtml(" Enviar<b> correo electrónico</b> a<Br /> Servicio al Cliente"));
        }
    }

    @Override
    public void onClick(View v) {
        // Built before the switch so each topic case only has to set its action. Help2Activity
        // reads that action string to pick its page, so the "how_1" to "how_7" values must match
        // the cases it switches on.
        Intent intent=new Intent(this,Help2Activity.class);
        switch (v.getId()){
            case R.id.btn_back_new:
                finish();
                break;
            case R.id.btn_menu:
                startActivity(new Intent(this,MenuActivity.class));
                break;
            case R.id.btn_email:
                Uri uri = Uri.parse("mailto:service@helpdesk.example");
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail;
                // subject and body are passed empty, and the chooser title comes from a string
                // resource.
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                String title=getResources().getString(R.string.email_App);
                it.putExtra(Intent.EXTRA_SUBJECT, "");
                it.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(it, title));
                break;
            case R.id.btn_call:
                call("18005550199");
                break;

            case R.id.how_1:
                intent.setAction("how_1");
                startActivity(intent);
                break;
            case R.id.how_2:
                intent.setAction("how_2");
                startActivity(intent);
                break;
            case R.id.how_3:
                intent.setAction("how_3");
                startActivity(intent);
                break;
            case R.id.how_4:
                intent.setAction("how_4");
                startActivity(intent);
                break;
            case R.id.how_5:
                intent.setAction("how_5");
                startActivity(intent);
                break;
            case R.id.how_6:
                intent.setAction("how_6");
                startActivity(intent);
                break;
            case R.id.how_7:
                intent.setAction("how_7");
                startActivity(intent);
                break;
        }

    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in but leaves placing the call to the
     * user; the tel: prefix turns the bare digits into a URI the dialer accepts.
     */
    private void call(String phoneNumber) {

        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }
}
