/*
 * Main2Activity implements these callbacks. Most of them carry the slot's id and address, and some
 * also pass the Led_New itself so that the activity can change that slot directly.
 */
package com.gallador.rgb.Interface;

import com.gallador.rgb.view.Led_New;

/**
 * What Led_Fragment_1 hands on to its activity.
 */
public interface Fragment_listener {
    void sendPsw(String address, Led_New led);

    void show_menu(int id, String address, Led_New led);

    void setAlarm(int id, String address);

    void sendOnOffOneLight(int id, String address);

    void onLongClick(int id, String address, String name, byte[] data);

    void txt_changeName(int id, String address, Led_New led);
}
