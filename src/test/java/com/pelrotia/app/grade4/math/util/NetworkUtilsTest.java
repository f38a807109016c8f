package com.pelrotia.app.grade4.math.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class NetworkUtilsTest {

    /** AesCipher turns the hex keys and IVs of ApiKeys into bytes with it. */
    @Test
    public void hexToBytesReadsPairsOfDigits() {
        assertArrayEquals(new byte[]{0x00, (byte) 0xff, 0x10, (byte) 0xA7}, NetworkUtils.hexToBytes("00ff10a7"));
    }
}
