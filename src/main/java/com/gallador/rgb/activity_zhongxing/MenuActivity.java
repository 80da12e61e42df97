/*
 * Settings menu screen that sets its title, shows the installed version, and maps each label tap
 * to a destination. Help opens its own screen. Legal and about open OtherActivity, told apart only
 * by an action string. The company, terms and privacy labels open web pages, and the support label
 * opens an email chooser. The back button closes the screen, and the menu button opens another
 * instance of it.
 */
package com.gallador.rgb.activity_zhongxing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.R;

public class MenuActivity extends Activity implements View.OnClickListener {
	MyApplication application;
	TextView txt_tt3,txt_help,txt_legal,txt_version,txt_about,txt_com,txt_tt1,txt_tt2;
	ImageView btn_menu,btn_back_new;
	TextView title_txt;
	String language="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_menu);
		btn_menu=(ImageView)findViewById(R.id.btn_menu);
		btn_back_new=(ImageView)findViewById(R.id.btn_back_new);
		txt_about=(TextView)findViewById(R.id.txt_about);
		txt_help=(TextView)findViewById(R.id.txt_help);
		txt_version=(TextView)findViewById(R.id.txt_version);
		txt_tt1=(TextView)findViewById(R.id.txt_tt1);
		txt_tt2=(TextView)findViewById(R.id.txt_tt2);
		txt_tt3=(TextView)findViewById(R.id.txt_tt3);
		txt_legal=(TextView)findViewById(R.id.txt_legal);
		txt_com=(TextView)findViewById(R.id.txt_com);
		title_txt=(TextView)findViewById(R.id.title_txt);
		btn_back_new.setOnClickListener(this);
		title_txt.setText(getResources().getString(R.string.Asetting));
		txt_about.setOnClickListener(this);
		txt_help.setOnClickListener(this);
		txt_legal.setOnClickListener(this);
		txt_com.setOnClickListener(this);
		txt_tt2.setOnClickListener(this);
		txt_tt1.setOnClickListener(this);
		txt_tt3.setOnClickListener(this);
		// The cast only works if the manifest sets MyApplication as the application class.
		application=(MyApplication) getApplication();
		language=application.language;
		// Produces text such as "Version 1.2" from the installed package's versionName.
		txt_version.setText("Version "+getVersionName(this));
		btn_menu.setOnClickListener(this);
	}
	
	@SuppressLint("ResourceType")
	@Override
	public void onClick(View v) {
		// Defaults to OtherActivity. The legal and about cases reuse it and only set an action,
		// while every other case replaces it.
		Intent intent=new Intent(MenuActivity.this,OtherActivity.class);
		switch (v.getId()) {
		case R.id.txt_help:
			intent=new Intent(MenuActivity.this,Help1Activity.class);
			startActivity(intent);
			break;
		// Starts a new copy of this same screen on top of the current one.
		case R.id.btn_menu:
			intent=new Intent(MenuActivity.this,MenuActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_legal:
			// The action string is the only difference from the about case, so OtherActivity must
			// read it to pick what to show.
			intent.setAction("notice");
			startActivity(intent);
			
			break;
		case R.id.txt_com://公司网址
			intent= new Intent(); 
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse("http://www.lighting-company.example/");   
			intent.setData(content_url);  
			startActivity(intent);
			break;
			
		case R.id.txt_about:
			intent.setAction("legal");
			startActivity(intent);
			
			break;
		case R.id.btn_back_new:
			finish();
			break;
		case R.id.txt_tt1:
			intent= new Intent(); 
			intent.setAction("android.intent.action.VIEW");    
			Uri uri= Uri.parse("http://www.lighting-company.example/terms-conditions");   
			intent.setData(uri);  
			startActivity(intent);
			break;
		case R.id.txt_tt2:
			intent= new Intent(); 
			intent.setAction("android.intent.action.VIEW");    
			uri= Uri.parse("http://www.lighting-company.example/privacy-policy");   
			intent.setData(uri);  
			startActivity(intent);
			break;
		case R.id.txt_tt3:
			uri= Uri.parse("mailto:support@lighting-company.example");   
			// ACTION_SENDTO with a mailto URI limits the choice to email apps. The chooser title
			// comes from a string resource, and the subject and body are left empty.
			intent= new Intent(Intent.ACTION_SENDTO,uri); 
			String title=getResources().getString(R.string.email_App);
		      intent.putExtra(Intent.EXTRA_SUBJECT, "");
		      intent.putExtra(Intent.EXTRA_TEXT, "");
		   startActivity(Intent.createChooser(intent, title));
			
			break;
		default:break;
		}
	}
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but places no call.
	 */
	private void call(String phoneNum) {  
	     Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNum));  
	     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	     startActivity(intent);  
	    }
	public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }
    /**
     * Returns null if the package lookup throws, after printing the stack trace. The versionName
     * and versionCode fields are filled whatever flag is passed.
     */
    private static PackageInfo getPackageInfo(Context context) {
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
	
		
}
