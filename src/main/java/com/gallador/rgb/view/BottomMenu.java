/*
 * Bottom pop-up menu of five action buttons plus a cancel button, shown over an activity's root
 * view. The caller's click listener receives the five action buttons. Cancel, a touch above the
 * menu panel, or dismiss() close the pop-up; the action buttons do not close it themselves. id and
 * address are only stored here for the caller to read back while handling a click. Button text is
 * shrunk for French and Spanish based on the language held by MyApplication.
 */
package com.gallador.rgb.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.MyApplication;

public class BottomMenu implements View.OnTouchListener, View.OnClickListener {    //底部弹出菜单
    Activity context;
    int id;
    String address;
    String language;
    PopupWindow popupWindow;
    View mMenuView;
    MyApplication application;


    public BottomMenu(Activity context, View.OnClickListener onClickListener) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        mMenuView = inflater.inflate(R.layout.menu, null);

        Button btn_setone = (Button) mMenuView.findViewById(R.id.btn_setone);
        Button btn_setall = (Button) mMenuView.findViewById(R.id.btn_setall);
        Button btn_cleanone = (Button) mMenuView.findViewById(R.id.btn_cleanone);
        Button btn_cleanall = (Button) mMenuView.findViewById(R.id.btn_cleanall);
        Button btn_showall = (Button) mMenuView.findViewById(R.id.btn_showall);
        Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel_menu);

        btn_cancel.setOnClickListener(this);
        btn_setone.setOnClickListener(onClickListener);
        btn_setall.setOnClickListener(onClickListener);
        btn_cleanone.setOnClickListener(onClickListener);
        btn_cleanall.setOnClickListener(onClickListener);
        btn_showall.setOnClickListener(onClickListener);

        // Focusable pop-up sized to its content, so it takes input while shown.
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mMenuView.setOnTouchListener(this);
        application= (MyApplication) context.getApplication();
        // Read once at construction; a later language change does not resize these buttons.
        language=application.language;

        if(language.equals("fr")){
            btn_setone.setTextSize(14);
            btn_setall.setTextSize(14);
            btn_cleanone.setTextSize(14);
            btn_cleanall.setTextSize(14);
            btn_showall.setTextSize(14);
        }else if(language.equals("es")){
            btn_setall.setTextSize(16);
        }
    }

    public void show() {
        // Anchors to the first child of the activity's content frame and sits 50 pixels above the
        // bottom edge, centred horizontally.
        ViewGroup contentView = (ViewGroup) context.findViewById(android.R.id.content);
        View view = contentView.getChildAt(0); //获取Activity的根视图
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Top of pop_layout within the menu view, compared with the touch y in the same
        // coordinates: lifting a finger above the panel, e.g. y 20 with the panel top at 80,
        // dismisses the menu.
        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                popupWindow.dismiss();
            }
        }
        // Returns true so every touch on the menu view is consumed.
        return true;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }


}
