package com.gallador.rgb.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ParseLeAdvDataTest {
    // flags, 16-bit service UUID fff4, local name "SKLight", manufacturer data, then zero padding
    private static final byte[] ADV = {
            2, 0x01, 0x06,
            3, 0x03, (byte) 0xf4, (byte) 0xff,
            8, 0x09, 'S', 'K', 'L', 'i', 'g', 'h', 't',
            4, (byte) 0xff, 0x11, 0x31, 5,
            0, 0, 0, 0};

    @Test
    public void returnsTheDataOfTheAskedRecordAmongSeveral() {
        assertEquals("SKLight", new String(ParseLeAdvData.adv_report_parse((short) 9, ADV)));
        assertArrayEquals(new byte[]{0x11, 0x31, 5}, ParseLeAdvData.adv_report_parse((short) 0xff, ADV));
    }

    @Test
    public void givesAnEmptyArrayWithoutThatRecordOrPastTheEnd() {
        assertEquals(0, ParseLeAdvData.adv_report_parse((short) 0x16, ADV).length);
        // a record whose length runs past the bytes is not read
        assertEquals(0, ParseLeAdvData.adv_report_parse((short) 9, new byte[]{8, 0x09, 'S', 'K'}).length);
    }
}
