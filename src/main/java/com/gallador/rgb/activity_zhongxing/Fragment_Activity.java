/*
 * Control screen for a single light or a group of lights, with three tabs (the r, g and b buttons)
 * that swap a colour fragment, a white fragment and a scene fragment in one container. onCreate
 * reads the target and layout type from the launching Intent and picks the starting fragment from
 * the light's stored mode in LeService.ledinfo. Each tab click hides the other fragments, shows
 * its own, updates the shared Led_info state and sends a 7-byte command through the application's
 * LeService three times, 200 ms apart, from a background thread that posts each write to the UI
 * thread. A local broadcast receiver, live between onResume and onPause, closes the screen when
 * the controlled light disconnects, and finish() hands the light's id, label and address back to
 * the caller.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.R;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.fragment.Color_Fragment;
import com.gallador.rgb.fragment.Hot_clod_Fragment;
import com.gallador.rgb.fragment.Scene_fragment;
import com.gallador.rgb.fragment.Scene_fragment_6;
import com.gallador.rgb.service.LeService;

import java.util.ArrayList;

public class Fragment_Activity extends FragmentActivity implements android.view.View.OnClickListener {
	
	/**
	 * Application object that owns the LeService used for every write and the address_name map
	 * updated on rename.
	 */
	MyApplication application;
	
	Button btn_r,btn_b,btn_g;
	ImageView backImgBtn,btn_menu,alarm_clock;
	/**
	 * Tab fragments are created at most once each and then kept; tab clicks hide and show them in
	 * the R.id.fragment container instead of replacing them.
	 */
	Color_Fragment color_fragment;
	Hot_clod_Fragment hot_clod_fragment;
	public static float color_x=-100;
	
    Scene_fragment scene_fragment;
	/**
	 * Scene number shared across instances; onCreate copies it from the light when its mode is 5,
	 * the g tab sends it as the third command byte, and a value of 0 makes the g tab send nothing.
	 */
	public static int sence=0;
	
	Scene_fragment_6 scene_fragment6;
	
	FragmentManager manager;
    /**
     * onCreate shows a fragment but leaves flag at 0, so the first tap on any tab, even the one
     * already shown, still runs its branch and sends.
     */
    int flag=0;//0为默认未选中   1为R 2为g 3为b
    
    public static boolean white=true;
    
    TextView textview,device_name;
    /**
     * Read in onCreate and returned as the "address" extra by finish().
     */
    String device_mac="";//点击的设备的mac地址
    /**
     * Key into LeService.ledinfo and peripheral id for writes in single-light mode; also compared
     * with the id carried by disconnect broadcasts.
     */
    int imgVid=0;
    
    int run_one=0;
    
   /**
    * Gate read by the delayed sends when each write fires: the b tab sets it false, the g and r
    * tabs set it true, white writes go out only while it is false and scene or colour writes only
    * while it is true. Switching to b therefore drops pending g/r writes, and switching to g or r
    * drops pending b writes.
    */
   volatile static boolean isRgbActivity=false;
    String action="";//是点单个操作还是组操作
   ArrayList< String> address=null;
    /**
     * Peripheral ids targeted in group mode ("all"); each id gets its own sending thread.
     */
    ArrayList<Integer> ids=null;
    /**
     * Layout type from the Intent: 0 closes the screen; in onCreate any value other than 1 picks
     * Scene_fragment_6, while the tab handlers pick it only for 2 to 5 and use Scene_fragment
     * otherwise.
     */
    int type=0;
    /**
     * Preferences file "led_info", where the rename dialog stores names keyed by device address.
     */
    SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before the content view is set, so it comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		application=(MyApplication) getApplication();
		setContentView(R.layout.control_fragment);
		
		textview=(TextView) findViewById(R.id.title_txt);
    	textview.setText(getResources().getString(R.string.wall_lantern));
    	
    	sp=getSharedPreferences("led_info", Activity.MODE_PRIVATE);
		
		device_mac=getIntent().getStringExtra("device");//获取选中的设备的地址
        action=getIntent().getStringExtra("Action");
        address=getIntent().getStringArrayListExtra("Address");
        ids=getIntent().getIntegerArrayListExtra("ids");
        type=getIntent().getIntExtra("type", 0);
        
        // finish() only asks for the activity to close; the rest of onCreate still runs.
        // device_name is still null at this point, so the overridden finish() sets no result.
        if(type==0){
        	finish();
        }
		imgVid=getIntent().getIntExtra(Main2Activity.IMGVIEW_ID, 0);
    	device_name=(TextView) findViewById(R.id.device_name);
    	// init must run before the branches below, which set the buttons' backgrounds and text
    	// colours.
    	init(this);//初始化控件
    	
    	// Single-light mode; any other or missing action is handled as a group in the else branch.
    	if(action!=null&&action.equals("one")){
                 String  name=getIntent().getExtras().getString("name","");
                 if(name!=null){
                	 textview.setText(name);
                 }
                 
                // Starting tab follows the light's stored mode: 2 opens the white tab, 5 the scene
                // tab, and every other mode the colour tab. For example mode 1 shows
                // Color_Fragment with r highlighted and the label set from R.string.as.
                if(LeService.ledinfo.get(imgVid).getMode()!=2&&LeService.ledinfo.get(imgVid).getMode()!=5){
                	 color_fragment = new Color_Fragment();
                	 manager = getSupportFragmentManager();
	                 FragmentTransaction transaction = manager.beginTransaction();
	                 transaction.add(R.id.fragment, color_fragment);
	                 transaction.show(color_fragment);
	                 transaction.commit();
	             	 
                	 btn_r.setBackgroundResource(R.drawable.rgb_button);//设置背景选中状态
     				 btn_g.setBackgroundResource(R.drawable.rgb_button2);
     				 btn_b.setBackgroundResource(R.drawable.rgb_button2);
     				 btn_r.setTextColor(getResources().getColor(R.color.white));
     				 btn_b.setTextColor(getResources().getColor(R.color.black));
     				 btn_g.setTextColor(getResources().getColor(R.color.black));
     				 
     				
     				 device_name.setText(getResources().getString(R.string.as));
                }else{
              	  if(LeService.ledinfo.get(imgVid).getMode()==2||LeService.ledinfo.get(imgVid).getMode()==5){
              		  
              		  if(LeService.ledinfo.get(imgVid).getMode()==2){
	              		 hot_clod_fragment = new Hot_clod_Fragment();
	                 	 manager = getSupportFragmentManager();
		                 FragmentTransaction transaction = manager.beginTransaction();
		                 transaction.add(R.id.fragment, hot_clod_fragment);
		                 transaction.show(hot_clod_fragment);
		                 transaction.commit();
		              	 
		                 btn_b.setBackgroundResource(R.drawable.rgb_button);
		                 btn_g.setBackgroundResource(R.drawable.rgb_button2);
		                 btn_r.setBackgroundResource(R.drawable.rgb_button2);
		                 btn_r.setTextColor(getResources().getColor(R.color.black));
		                 btn_b.setTextColor(getResources().getColor(R.color.white));
		                 btn_g.setTextColor(getResources().getColor(R.color.black));
		                 device_name.setText(getResources().getString(R.string.white));
              		  }else{
	                	 manager = getSupportFragmentManager();
		                 FragmentTransaction transaction = manager.beginTransaction();
		                 System.out.println("type="+type);
		                 // Type 1 uses Scene_fragment; every other type reaching here uses
		                 // Scene_fragment_6.
		                 if(type==1){
			                 scene_fragment = new Scene_fragment();
		                 	 transaction.add(R.id.fragment, scene_fragment);
			                 transaction.show(scene_fragment);
		                     transaction.commit();
		                 }else{
		                
		                	 scene_fragment6= new Scene_fragment_6();
		                 	 transaction.add(R.id.fragment, scene_fragment6);
			                 transaction.show(scene_fragment6);
		                     transaction.commit();
		                
		                 }
		              	
		                 btn_b.setBackgroundResource(R.drawable.rgb_button2);
		                 btn_g.setBackgroundResource(R.drawable.rgb_button);
		                 btn_r.setBackgroundResource(R.drawable.rgb_button2);
		                
		                 btn_g.setTextColor(getResources().getColor(R.color.white));
		                 btn_b.setTextColor(getResources().getColor(R.color.black));
		                 btn_r.setTextColor(getResources().getColor(R.color.black));
		                 device_name.setText(getResources().getString(R.string.scene));
		                 
		                 // Only a light already in mode 5 seeds sence; otherwise the static keeps
		                 // whatever value it held before.
		                 if(LeService.ledinfo.get(imgVid).getMode()==5){
		                	 sence=LeService.ledinfo.get(imgVid).getScene();
		                 }
                	  }
               }
               }
                
    	}else{
    		// Group mode always starts on the colour tab with a fixed title.
    		textview.setText("LIGHT GROUP");
            device_name.setText(getResources().getString(R.string.as));
            
            color_fragment = new Color_Fragment();
       	    manager = getSupportFragmentManager();
	        FragmentTransaction transaction = manager.beginTransaction();
	        transaction.add(R.id.fragment, color_fragment);
	        transaction.show(color_fragment);
	        transaction.commit();
    	}
        
	}
	/**
	 * Wires the three tab buttons, back and menu to onClick; the button fields it sets are used
	 * throughout onCreate and onClick.
	 */
	private void init(Activity activity){
		btn_b=(Button) activity.findViewById(R.id.btn_b);
		btn_r=(Button) activity.findViewById(R.id.btn_r);
		btn_g=(Button) activity.findViewById(R.id.btn_g);
		backImgBtn=(ImageView) findViewById(R.id.btn_back_new);
		btn_menu=(ImageView) findViewById(R.id.btn_menu);
		
		btn_b.setOnClickListener(this);
		btn_g.setOnClickListener(this);
		btn_r.setOnClickListener(this);
		backImgBtn.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
	}
	/**
	 * Sets the label under the tabs; finish() returns this text as the "name" extra.
	 */
	public void setShow(String key){
		device_name.setText(key);
	}

	@Override
	public void onClick(View v) {
		// manager is assigned by each branch of onCreate, so a transaction can be begun here for
		// every click.
		FragmentTransaction transaction = manager.beginTransaction();
		switch(v.getId()){
		case R.id.btn_b:
			Color_Fragment.first=false;
			// Cleared first so that pending colour or scene writes from the other tabs are
			// dropped.
			isRgbActivity=false;
			if(flag!=3){
				setShow(getResources().getString(R.string.white));
				btn_b.setBackgroundResource(R.drawable.rgb_button);
				btn_b.setTextColor(getResources().getColor(R.color.white));
				btn_r.setTextColor(getResources().getColor(R.color.black));
				btn_g.setTextColor(getResources().getColor(R.color.black));
				btn_g.setBackgroundResource(R.drawable.rgb_button2);
				btn_r.setBackgroundResource(R.drawable.rgb_button2);
				
				if (hot_clod_fragment == null) {  
					hot_clod_fragment = new Hot_clod_Fragment(); 
		            transaction.add(R.id.fragment,hot_clod_fragment );
		        } 
			    if (color_fragment != null) {  
		            transaction.hide(color_fragment);
		        }  
		        if(type==2||type==3||type==4||type==5){//六颗灯显示的情况
		        	if(scene_fragment6!=null){
		        		transaction.hide(scene_fragment6);
		        	}
		        }else{
		        	if (scene_fragment!=null) {  
		        	    transaction.hide(scene_fragment);
		            }
		        }
		        
				transaction.show(hot_clod_fragment);
				transaction.commit();
				flag=3;
				// Lights in mode 4 are left unchanged; otherwise the mode becomes 2 and the
				// fragment is refreshed before the command is built.
				if(action.equals("one")){
					if(LeService.ledinfo.get(imgVid).getMode()!=4){
						LeService.ledinfo.get(imgVid).setMode(2);
						hot_clod_fragment.update();
						// Command layout: 0xFA (-6 as a byte), 2, the light's W value cast to a
						// byte, then four zero bytes. A W above 127 wraps to a negative byte, e.g.
						// 255 becomes -1, which still carries 0xFF.
						final byte[] send = new byte[]{-6,2,(byte)LeService.ledinfo.get(imgVid).getW(),0x00,0x00,0x00,0x00};
						new Thread(new Runnable() {
							/**
							 * 发3次命令
							 */
						public void run() {
							// Each pass sleeps 200 ms and then posts the write to the UI thread,
							// so writes land at about 200, 400 and 600 ms; isRgbActivity is read
							// when each write runs, not when the thread starts.
							for(int i=0;i<3;i++){
								 try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
										public void run() {
											 if(!isRgbActivity){
											     application.mLeService.writeValueToPeripheral(imgVid,send);
											 }
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						   }
						}
					}).start();
					}
				}else if(action.equals("all")){
					for (final int id : ids) {
						// Group white uses a fixed third byte of 0xFF instead of each light's
						// stored W, and stored modes are not changed.
						final byte[] send = new byte[]{-6,2,(byte)0xff,0x00,0x00,0x00,0x00};
						new Thread(new Runnable() {
							/**
							 * 发3次命令
							 */
						public void run() {
							for(int i=0;i<3;i++){
								 try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
										public void run() {
											 if(!isRgbActivity){
											     application.mLeService.writeValueToPeripheral(id,send);
											 }
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						   }
						}
					}).start();
					}
				}
			}
			break;
		// finish() also sets the result when in single-light mode.
		case R.id.btn_back_new:
			finish();
			break;
		case R.id.btn_g://点击出现场景界面
			Color_Fragment.first=false;
			// Lazily adds the scene fragment that matches type, hides the others, shows it and
			// calls clean() on it before committing.
			if(flag!=2){
				if(type==2||type==3||type==4||type==5){//六颗灯显示的情况
		        	if(scene_fragment6==null){
		        		scene_fragment6 = new Scene_fragment_6(); 
		                transaction.add(R.id.fragment,scene_fragment6 );
		        	}
		        }else{
		        	if (scene_fragment==null) {  
			            scene_fragment = new Scene_fragment(); 
			            transaction.add(R.id.fragment,scene_fragment );
			        } 
		        }
				
		        if (color_fragment != null) {  
		            transaction.hide(color_fragment);
		        }  
		        if (hot_clod_fragment != null) {  
		            transaction.hide(hot_clod_fragment);
		        }  
		        if(type==2||type==3||type==4||type==5){//六颗灯显示的情况
		        	transaction.show(scene_fragment6);
		        	scene_fragment6.clean();
		        }else{
		        	transaction.show(scene_fragment);
		        	scene_fragment.clean();
		        }
		        transaction.commit();
		        btn_g.setBackgroundResource(R.drawable.rgb_button);
				btn_r.setBackgroundResource(R.drawable.rgb_button2);
				btn_b.setBackgroundResource(R.drawable.rgb_button2);
				btn_g.setTextColor(getResources().getColor(R.color.white));
				btn_r.setTextColor(getResources().getColor(R.color.black));
				btn_b.setTextColor(getResources().getColor(R.color.black));
				setShow(getResources().getString(R.string.scene));
				flag=2;
				// Command: 0xFA, 4, the shared sence value, then four zero bytes, using sence as
				// it stands at the click.
				final byte[] data=new byte[]{-6,04,(byte)sence,0x00,0x00,0x00,0x00};
				System.out.println("切换场景");
				// Set before the sence check, so even when nothing is sent, pending white-tab
				// writes are dropped.
				isRgbActivity=true;
				if(sence==0){//场景为0时不发送
					// Leaves onClick directly; flag, the fragments and the buttons are already
					// updated.
					return;
				}
				if(action.equals("one")){
					new Thread(new Runnable() {
						
						public void run() {
							for(int i=0;i<3;i++){
								 try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
										public void run() {
											  if(isRgbActivity){//停留在这个界面才发数据
											     application.mLeService.writeValueToPeripheral(imgVid,data);
											  }
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						   }
						
						}
					}).start();
				}else if(action.equals("all")){
					// One thread per id, all sending the same scene command.
					for (final int id : ids) {
						new Thread(new Runnable() {
							
							public void run() {
								for(int i=0;i<3;i++){
									 try {
										    Thread.sleep(200);
										    runOnUiThread(new Runnable() {
											public void run() {
												 if(isRgbActivity){//停留在这个界面才发数据
												     application.mLeService.writeValueToPeripheral(id,data);
												 }
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
							   }
							
							}
						}).start();
					}
				}
			}
			
			break;
		case R.id.btn_menu:
			startActivity(new Intent(this,MenuActivity.class));
			break;
		case R.id.btn_r://点击出现颜色界面
			// Set first so pending white-tab writes are dropped.
			isRgbActivity=true;
			if(flag!=1){
				btn_r.setBackgroundResource(R.drawable.rgb_button);
				btn_g.setBackgroundResource(R.drawable.rgb_button2);
				btn_b.setBackgroundResource(R.drawable.rgb_button2);
				btn_r.setTextColor(getResources().getColor(R.color.white));
				btn_b.setTextColor(getResources().getColor(R.color.black));
				btn_g.setTextColor(getResources().getColor(R.color.black));
				setShow(getResources().getString(R.string.as));
				if (color_fragment == null) {  
			            // 如果color_fragment为空，则创建一个并添加到界面上  
					color_fragment = new Color_Fragment();  
			            transaction.add(R.id.fragment, color_fragment);  
			        } 
			    if(type==2||type==3||type==4||type==5){//六颗灯显示的情况
			    	System.out.println("type="+type);
		        	if(scene_fragment6!=null){
		        		transaction.hide(scene_fragment6);
		        	}
		        }else{
		        	if (scene_fragment != null) {  
		        	    transaction.hide(scene_fragment);
		            }  
		        }
		        if (hot_clod_fragment != null) {  
		            transaction.hide(hot_clod_fragment);
		        }  
		        transaction.show(color_fragment);
				transaction.commit();
				flag=1;
				
				// Single light: mode 4 is left alone; otherwise its stored RGB is sent, defaulting
				// to R=0xFF, G=0, B=0 when none is stored.
				if(action.equals("one")){
					 Led_info info=LeService.ledinfo.get(imgVid);
					if(info.getMode()!=4){
						byte[] rgb=info.getRgb();
						if(rgb!=null){

						}else{
							// Both mode cases give the same default; index 0 is set to 1 below
							// before storing, and indices 1 to 3 are copied into the command.
							rgb=new byte[4];
							if(info.getMode()==2){
								rgb[1]=(byte) 0xff;
								rgb[2]=0x00;
								rgb[3]=0x00;
							}else{
								rgb[1]=(byte) 0xff;
								rgb[2]=0x00;
								rgb[3]=0x00;
							}
							System.out.println("没有RGB值");
						}
						// color_fragment was created above if missing, so this always sets mode 1,
						// stores the array with rgb[0]=1 and refreshes the fragment.
						if(color_fragment!=null){
							info.setMode(1);
							rgb[0]=01;
							info.setRgb(rgb);
							color_fragment.update();
						}
						// Command: 0xFA, 1, R, G, B, 0, 0. Example: with no stored colour this is
						// FA 01 FF 00 00 00 00.
						final byte[] send = new byte[7];
					    send[0] =(byte) 0xfA;
					    send[1] = 0x01;
					    send[2] = rgb[1];//r;
					    send[3] = rgb[2];//g;
					    send[4] = rgb[3];//b; 
					    System.out.println("R:"+rgb[1]+"  G="+rgb[2]+"   B="+rgb[3]);
					    send[5] = 0;
					    send[6] = 0;
					    new Thread(new Runnable() {
							/**
							 * 发3次命令
							 */
						public void run() {
							for(int i=0;i<3;i++){
								 try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
										public void run() {
											 if(isRgbActivity){//停留在这个界面才发数据
											     application.mLeService.writeValueToPeripheral(imgVid,send);
											 }
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						   }
						}
					}).start();
					}
				}else if(action.equals("all")){
					for (final int id : ids) {
						
						 // Group colour sends each light its own stored RGB, or the FF 00 00
						 // default, but leaves its Led_info unchanged.
						 Led_info info=LeService.ledinfo.get(id);
						byte[] rgb=info.getRgb();
						if(rgb!=null){
							
						}else{
							rgb=new byte[4];
							rgb[1]=(byte) 0xff;
							rgb[2]=0x00;
							rgb[3]=0x00;
						}
						final byte[] send = new byte[7];
					    send[0] =(byte) 0xfA;
					    send[1] = 0x01;
					    send[2] = rgb[1];//r;
					    send[3] = rgb[2];//g;
					    send[4] = rgb[3];//b; 
					    send[5] = 0;
					    send[6] = 0;
					    new Thread(new Runnable() {
							/**
							 * 发3次命令
							 */
						public void run() {
							for(int i=0;i<3;i++){
								 try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
										public void run() {
											 if(isRgbActivity){//停留在这个界面才发数据
											     application.mLeService.writeValueToPeripheral(id,send);
											 }
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						   }
						}
					}).start();
					}
				}
			}
			
				break;
		
		}
	}
	
	/**
	 * Registered in onResume and undone in onPause, so disconnects are only handled while the
	 * screen is in front.
	 */
	private void registerLeSerivceBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).registerReceiver(fReceiver,
				makeLeServiceUpdateIntentFilter());
	}
	private BroadcastReceiver fReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// This local shadows the action field, which is reached below through
			// Fragment_Activity.this.
			String action = intent.getAction();
			if (action.equals("com.gallador.rgb.LeService.ACTION_DISCONNECTED")) {//断开连接
                   System.out.println("来自Fragment");
                   // Only a disconnect of the light this screen controls closes it; group mode
                   // ignores disconnects.
                   int imgVId=intent.getIntExtra("com.gallador.rgb.LeService.EXTRA_IMGVID", 0);
				  if(Fragment_Activity.this.action.equals("one")){
					  if(imgVId==imgVid){
						  finish();
					  }
				  }
			}
		}
	};
	
	/**
	 * Six actions are subscribed, but onReceive acts only on ACTION_DISCONNECTED.
	 */
	private IntentFilter makeLeServiceUpdateIntentFilter() {
		final IntentFilter fi = new IntentFilter();
		fi.addAction("com.gallador.rgb.LeService.ACTION_CONNECTED");
		fi.addAction("com.gallador.rgb.LeService.ACTION_DISCONNECTED");
		fi.addAction("com.gallador.rgb.LeService.ACTION_CONNECT_FAIL");
		fi.addAction("com.gallador.rgb.LeService.ACTION_NOTIFICATION");
		fi.addAction("com.gallador.rgb.LeService.ACTION_CONNECTED_BY_ADDR");
		fi.addAction("com.gallador.rgb.LeService.ACTION_AETTIME");
		return fi;
	}
    protected void onResume() {
    	super.onResume();
    	
        registerLeSerivceBroadcastReceiver();
    }
    /**
     * Builds, but does not show, a rename dialog for the light at address; the caller must show
     * the returned Dialog. The EditText starts with the current label and accepts at most 8
     * characters.
     */
    public Dialog show( Context context, final TextView txt_name,final String address) {  
        final EditText ed = new EditText(context); 
        ed.setText(txt_name.getText());
        InputFilter[] filters = { new InputFilter.LengthFilter(8) }; 
        ed.setFilters(filters);
        return new AlertDialog.Builder(context).setTitle(R.string.rename)  
                .setView(ed)  
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                    	String name=ed.getText().toString();
                    	// Empty input changes nothing; the cancel button only dismisses the
                    	// dialog.
                    	if(name!=null&&name.length()>0){
                    		txt_name.setText(name);
                        	SharedPreferences.Editor editor=sp.edit();
                        	editor.putString(address, name);
                        	editor.commit();
                        	// getBytes() uses the platform default charset, so 8 characters can
                        	// give more than 8 bytes.
                        	application.mLeService.writeNameToPeripheral(address, name.getBytes());
                        	application.address_name.put(address, name);
                        	
                        	// After a 500 ms pause the name status is read back on the UI thread,
                        	// once the write above has been issued.
                        	new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(500);
									} catch (Exception e) {
										System.out.println("---"+e.getMessage());
									}
									runOnUiThread(new Runnable() {
										public void run() {
											  application.mLeService.readName_status(address);
										}
									});
									
								}
							}).start();
                    	}
                    }
                })
                .setNegativeButton(R.string.cancel, null) 
                .create();  
    } 
    
    @Override
    public void finish() {
    	// In single-light mode this returns result code 1 with the id, the label text shown and
    	// the device address. It is set before super.finish(), which hands the result on.
    	if("one".equals(action)&&device_name!=null){
    		Intent intent=new Intent();
        	intent.putExtra("id", imgVid);
        	intent.putExtra("name", device_name.getText().toString());
        	intent.putExtra("address", device_mac);
        	setResult(1, intent);
        	System.out.println("执行返回操作"+device_name.getText().toString()+device_mac);
    	}
    	super.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first event of a held back key calls finish(), which sets the result; the key
    	// is then also passed on to the default handler.
    	if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    protected void onPause() {
    	// Unregistered before super.onPause(), matching the registration in onResume.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(fReceiver);
        super.onPause();
    }
}
