/*
 * Concrete command that reads the reader's main board version: it sends a fixed two-byte zero
 * payload and turns the whole reply into a string stored on the meter.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.IProtocol;

public class ReadMainBoardVerCmd extends BaseCommand implements IProtocol {

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[2];
        result[0] = 0x00;
        result[1] = 0x00;
        return result;
    }

    /**
     * Resending builds the same payload, since coding() keeps no state.
     */
    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.ReadMainBoardVer;
    }

    /**
     * Each byte is cast straight to a char, so only bytes 0 to 127 give their ASCII character; an
     * empty reply stores an empty string.
     */
    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<readData.length;i++){
            sb.append((char) readData[i]);
        }
        meter.setReaderMainBoardVer(sb.toString());
    }

    @Override
    public void loadPara(Object para) {

    }
}
