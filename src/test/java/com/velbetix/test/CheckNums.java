/*
 * Checks that Conversion.getCheckNum over a fixed down-frame prefix yields 0x2F, the low byte of
 * the byte sum 0x32F.
 */
package com.velbetix.test;

import com.velbetix.comm.tools.Conversion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheckNums {

    @Test
    public void checkNums(){
        String str = "FF113381980052000012140318200020000000000000000000000000000000000000000000000000000000000000";
        byte[] bt = Conversion.HexStringToByte(str);
        // The mask compares the checksum as an unsigned value from 0 to 255, so a checksum above
        // 0x7F would not turn negative.
        System.out.print(Conversion.getCheckNum(bt,0,bt.length) & 0xff);
        // FF+11+33+81+98+52+12+14+03+18+20+20 = 0x32F
        assertEquals(0x2F, Conversion.getCheckNum(bt,0,bt.length) & 0xff);
    }

}
