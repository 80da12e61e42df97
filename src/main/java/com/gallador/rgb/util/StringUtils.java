package com.gallador.rgb.util;

/**
 * Hex text to and from bytes.
 */
public class StringUtils {

    /**
     * "FB01" gives {0xFB, 0x01}. An odd length is read with a leading 0.
     */
    public static byte[] HexToByteArr(String hex) {
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
