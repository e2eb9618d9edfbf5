/*
 * Abstract meter-gathering command that reports the GatherMeter type and fixes a one-byte command
 * head, leaving coding and decoding to protocol subclasses.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.IProtocol;

public abstract class GatherMeterCmd extends BaseCommand implements IProtocol {

    @Override
    public ECommandType getCmdType() {
        return ECommandType.GatherMeter;
    }

    protected GatherMeterCmd(){};

    /**
     * Creates a one-byte head array first, then writes 0x44 into it through getCmdHead(), so the
     * head must exist before that index is written.
     */
    public GatherMeterCmd(String readerSN,String logDesc) throws SceException {
        super(readerSN, logDesc);
        setCmdHead(new byte[1]);
        getCmdHead()[0] = 0x44;
    }

    @Override
    public abstract byte[] coding() throws SceException;

    @Override
    public abstract void decoding(byte[] data, BaseMeter meter) throws SceException;

    @Override
    public void loadPara(Object para) {

    }
}
