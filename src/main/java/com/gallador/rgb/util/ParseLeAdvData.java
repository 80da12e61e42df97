package com.gallador.rgb.util;

import java.util.Arrays;

/**
 * Reads the length-type-data records of a BLE advertisement.
 */
public class ParseLeAdvData {

    /**
     * Returns the data of the first record of the given AD type, or an empty array when there is
     * none. A length of 0 ends the records.
     */
    public static byte[] adv_report_parse(short type, byte[] adv) {
        int i = 0;
        while (i < adv.length) {
            int length = adv[i] & 0xff;
            if (length == 0 || i + length >= adv.length) {
                break;
            }
            if ((adv[i + 1] & 0xff) == type) {
                return Arrays.copyOfRange(adv, i + 2, i + 1 + length);
            }
            i += length + 1;
        }
        return new byte[0];
    }
}
