/*
 * Checks a reply frame against the command that produced it. Byte 0 must equal the command's first
 * head byte with its top bit set, and the byte at the command's check position must equal the low
 * 8 bits of the sum of all the other bytes. Either failure sets the high nibble of byte 0 and
 * returns false, and an empty array throws at the head check.
 */
package com.velbetix.readmeter.protocol.jlwatergroup;

import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.BaseCommand;

public class JLCommandHelper {
    public static boolean checkHelper(byte[] readData,BaseCommand cmd){
        int lenTmp = readData.length;

        String str = Conversion.HexByteToString(readData,lenTmp," ");
        Log.d("JLCommandHelper.checkHelper()",str);
        if( ( readData[0] != (byte) (cmd.getCmdHead()[0] | 0x80) ) )
        {
            Log.d("JLCommandHelper.checkHelper()","返回命令头不正确"+readData[0]);
            readData[0] = (byte)0xF0;
            return false;
        }
        // additive checksum over all bytes except the checksum byte itself
        int check =0;
        for(int i=0;i<lenTmp;i++){
            check += readData[i];
        }

        int checkPlace = cmd.getCheckPlace();
        check -= readData[checkPlace];

        Log.i("JLCommandHelper_checkHelper",Integer.toHexString(check)+Integer.toHexString(readData[checkPlace]));
        if( ( readData[checkPlace] & 0xff ) !=  ( check & 0xff ) )
        {
            readData[0] = (byte)(readData[0]|0xf0);
            return false;
        }
        return true;
    }
}
