package com.gallador.rgb.data;

/**
 * The last known state of one connected light, as its status notifications report it.
 */
public class Led_info {
    /** 1 colour, 2 white, 3 off, 4 as the light runs it, 5 scene. */
    private int mode;
    /** [0] mode, [1..3] R G B. */
    private byte[] rgb;
    private int w;
    private int scene;
    private int r;
    private boolean change;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getRgb() {
        return rgb;
    }

    public void setRgb(byte[] rgb) {
        this.rgb = rgb;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setChange(boolean change) {
        this.change = change;
    }
}
