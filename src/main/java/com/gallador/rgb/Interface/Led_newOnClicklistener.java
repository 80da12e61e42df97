package com.gallador.rgb.Interface;

/**
 * Clicks on one Led_New slot, each with the slot's id and address.
 */
public interface Led_newOnClicklistener {
    void LockonClick(int id, String address);

    void AlarmonClick(int id, String address);

    void logoonClick(int id, String address);

    void logoonLongClick(int id, String address, String name, byte[] data);

    void txt_onClick(int id, String address);
}
