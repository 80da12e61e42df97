/*
 * Checks that HexToByteArr reads two hex digits per byte, in upper or lower case, including values
 * above 0x7F.
 */
package com.gallador.rgb.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class StringUtilsTest {
    @Test
    public void readsHexPairsAsBytesAboveAndBelow0x80() {
        assertArrayEquals(new byte[]{(byte) 0xFB, 0x01, 0x17, 0x3B, 0x00},
                StringUtils.HexToByteArr("FB01173b00"));
    }
}
