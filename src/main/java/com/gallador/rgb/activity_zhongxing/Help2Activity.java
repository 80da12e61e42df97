/*
 * Shows one help page chosen by the action string of the intent that started it, drawing the page
 * as a background image on a layout. onCreate first labels the email and call buttons in English,
 * Spanish or French from the application's language. It then maps the action to a page index, and
 * uses the index plus the language to pick the image. Clicks on back, menu, email and call go
 * through onClick, where email and call hand off to the mail and dialer apps.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.rgb.R;

public class Help2Activity extends Activity implements View.OnClickListener {
    ImageButton btn_menu,btn_back_new;
    TextView title_txt;
    Button btn_email,btn_call;
    MyApplication application;
    String language="";
    /**
     * Container whose background image is the help page itself.
     */
    RelativeLayout linear;
    RelativeLayout.LayoutParams layout;
    /**
     * Row holding the contact buttons; it is hidden on the sixth page.
     */
    LinearLayout linear_call;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help2);

       btn_email = (Button)findViewById(R.id.btn_email);
       btn_call = (Button)findViewById(R.id.btn_call);
       // Must not be null: a switch on a null String throws NullPointerException, so this screen
       // expects to be started with an action such as the ones Help1Activity sets.
       String action = getIntent().getAction();
       linear = (RelativeLayout)findViewById(R.id.linear);
       linear_call = (LinearLayout)findViewById(R.id.linear_call);
       layout = (RelativeLayout.LayoutParams) linear_call.getLayoutParams();

       btn_menu=(ImageButton)findViewById(R.id.btn_menu);
       title_txt=(TextView)findViewById(R.id.title_txt);
       title_txt.setText(getResources().getString(R.string.Ahelp));
       application=(MyApplication)getApplication();
       language=application.language;
        btn_menu.setOnClickListener(this);
        btn_back_new=(ImageButton)findViewById(R.id.btn_back_new);
        btn_back_new.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_email.setOnClickListener(this);
        btn_call.setText(Html.fromHtml(" <b>Call </b>Customer Service <Br />8:00am-5:00pm CST"));
        btn_email.setText(Html.fromHtml(" <b>Email</b> Customer Service"));
        // Matching is exact here. For example, "es-US" fails both equals checks and keeps the
        // English labels set just above, while Help1Activity's contains check would show Spanish
        // for the same value.
        if(language.equals("es")){
            if(language.contains("es")){
                btn_call.setText(Html.fromHtml(" <b>Llamar </b>a Servicio al Cliente <Br />8:00am-5:00pm CST"));
                btn_email.setText(Html.fromHtml(" Enviar<b> correo electrónico</b> a<Br /> Servicio al Cliente"));
            }
        }else if(language.equals("fr")){
            btn_call.setText(Html.fromHtml("  <b>Appeler</b> le service à la <Br />clientèle 8h00 à 17h00 HNC"));
            btn_email.setText(Html.fromHtml(" <b>Envoyer un courriel</b><Br /> au service à la clientèle"));
        }
        // The value -1 marks an unknown topic: an unrecognized action matches no case in either
        // switch and leaves the layout's own background in place. For example, "how_3" gives 2,
        // which selects the third image set.
        int action_number = -1;
        switch (action){
            case  "how_1":
                action_number = 0;
                break;
            case  "how_2":
                action_number = 1;
                break;
            case  "how_3":
                action_number = 2;
                break;
            case  "how_4":
                action_number = 3;
                break;
            case  "how_5":
                action_number = 4;
                break;
            case  "how_6":
                action_number = 5;
                break;
            case  "how_7":
                action_number = 6;
                break;

        }
        // Each case sets the English image first and overwrites it only for exactly "es" or "fr",
        // so any other language shows the English page.
        switch (action_number){
            case  0:
                linear.setBackgroundResource(R.mipmap.how_1);
                if(language.equals("es")){
                    linear.setBackgroundResource(R.mipmap.how_es1);
                }else if(language.equals("fr")){
                    linear.setBackgroundResource(R.mipmap.how_fr1);
                }
                break;
            case  1:
                linear.setBackgroundResource(R.mipmap.how_2);
                if(language.equals("es")){
                    linear.setBackgroundResource(R.mipmap.how_es2);
                }else if(language.equals("fr")){
                    linear.setBackgroundResource(R.mipmap.how_fr2);
                }
                break;
            case  2:
                linear.setBackgroundResource(R.mipmap.how_3);
                if(language.equals("es")){
                    linear.setBackgroundResource(R.mipmap.how_es3);
                }else if(language.equals("fr")){
                    linear.setBackgroundResource(R.mipmap.how_fr3);
                }
                break;
            case  3:
                linear.setBackgroundResource(R.mipmap.how_4);
                if(language.equals("es")){
                    linear.setBackgroundResource(R.mipmap.how_es4);
                }else if(language.equals("fr")){
                    linear.setBackgroundResource(R.mipmap.how_fr4);
                }
                break;
            case  4:
                linear.setBackgroundResource(R.mipmap.how_5_3);
                if(language.equals("es")){
                    linear.setBackgroundResource(R.mipmap.how_es5);
                }else if(language.equals("fr")){
                    linear.setBackgroundResource(R.mipmap.how_fr5);
                }
                break;
            case  5:
                // INVISIBLE rather than GONE keeps the row's space in the layout while its buttons
                // can neither be seen nor tapped.
                linear_call.setVisibility(View.INVISIBLE);
                linear.setBackgroundResource(R.mipmap.how_6);
                if(language.equals("es")){
                    linear.setBackgroundResource(R.mipmap.how_es6);
                }else if(language.equals("fr")){
                    linear.setBackgroundResource(R.mipmap.how_fr6);
                }
                break;
            case  6:
                linear.setBackgroundResource(R.mipmap.how_7);
                if(language.equals("es")){
                    linear.setBackgroundResource(R.mipmap.how_es7);
                }else if(language.equals("fr")){
                    linear.setBackgroundResource(R.mipmap.how_fr7);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Same contact and navigation handling as Help1Activity, without the topic buttons.
        switch (v.getId()){
            case R.id.btn_back_new:
                finish();
                break;
            case R.id.btn_menu:
                startActivity(new Intent(this,MenuActivity.class));
                break;
            case R.id.btn_email:
                Uri uri = Uri.parse("mailto:service@helpdesk.example");
                // SENDTO with a mailto URI limits the chooser to mail apps; the subject and body
                // are sent empty.
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                String title=getResources().getString(R.string.email_App);
                it.putExtra(Intent.EXTRA_SUBJECT, "");
                it.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(it, title));
                break;
            case R.id.btn_call:
                call("18005550199");
                break;
        }

    }
    /**
     * Opens the dialer with the number pre-filled rather than calling directly; the tel: scheme is
     * what lets the dialer accept the digits.
     */
    private void call(String phoneNumber) {

        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }
}
