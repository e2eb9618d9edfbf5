/*
 * Converts the integer 0x2b with Conversion.intToHex at width 2 and prints the resulting bytes as
 * one hex string.
 */
package com.velbetix.server.lorawandev.test;

import com.velbetix.comm.tools.Conversion;

public class DoMain {

    public static void main(String[] args){

        int value = 0x2b;
        byte[] hexBytes = Conversion.intToHex(value,2);
        System.out.println(Conversion.HexByteToString(hexBytes,hexBytes.length,""));
    }
}
