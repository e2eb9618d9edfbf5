/*
 * Abstract recharge command that reports the RechargeCmd type and holds a float recharge amount,
 * defaulting to 0.0, for protocol subclasses to code into the frame and read back.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.IProtocol;

public abstract class RechargeCmd extends BaseCommand implements IProtocol {

    public RechargeCmd(){

    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.RechargeCmd;
    }

    /**
     * Forwards device number and log text to BaseCommand, then sets a one-byte command head of
     * 0x35; the no-argument constructor sets no head.
     */
    public RechargeCmd(String deviceNo,String logDesc)throws SceException {
        super(deviceNo, logDesc);
        setCmdHead(new byte[1]);
        getCmdHead()[0] = 0x35;
    }

    private float recharge = 0.0F;

    public float getRecharge() {
        return recharge;
    }

    public void setRecharge(float recharge) {
        this.recharge = recharge;
    }

    @Override
    public void loadPara(Object para) {

    }

    @Override
    public abstract byte[] coding() throws SceException;

    @Override
    public abstract void decoding(byte[] data, BaseMeter meter) throws SceException;
}
