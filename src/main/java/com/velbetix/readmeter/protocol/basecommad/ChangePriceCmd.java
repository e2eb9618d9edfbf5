/*
 * Abstract change-price command: it reports the ChangePrice type and carries the values a protocol
 * subclass needs to build the frame in coding() and read the reply in decoding(). Those values are
 * a version byte array, a gas-use type, a flat price, a start date string and an optional
 * ILadderPrice for tiered rates. Unlike the valve, gather and recharge commands, neither
 * constructor here sets a command head, so that is left to subclasses.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.ILadderPrice;
import com.velbetix.readmeter.protocol.IProtocol;

public abstract class ChangePriceCmd extends BaseCommand implements IProtocol{

    @Override
    public ECommandType getCmdType() {
        return ECommandType.ChangePrice;
    }

    public ChangePriceCmd(String deviceNo,String logDesc) throws SceException {
        super(deviceNo,logDesc);
    }

    /**
     * The no-argument form skips the device number and log text that the other constructor passes
     * to BaseCommand.
     */
    public ChangePriceCmd(){

    }

    @Override
    public abstract void decoding(byte[] data, BaseMeter meter) throws SceException;

    protected byte[] changePriceVer ;

    protected byte useGasType;

    protected float changePrice;

    protected String changePriceStartDate;

    /**
     * Does nothing; every field is set through the setters instead.
     */
    @Override
    public void loadPara(Object para) {

    }

    public byte[] getChangePriceVer() {
        return changePriceVer;
    }

    public void setChangePriceVer(byte[] changePriceVer) {
        this.changePriceVer = changePriceVer;
    }

    public byte getUseGasType() {
        return useGasType;
    }

    public void setUseGasType(byte useGasType) {
        this.useGasType = useGasType;
    }

    public float getChangePrice() {
        return changePrice;
    }

    public void setChangePrice(float changePrice) {
        this.changePrice = changePrice;
    }

    public String getChangePriceStartDate() {
        return changePriceStartDate;
    }

    public void setChangePriceStartDate(String changePriceStartDate) {
        this.changePriceStartDate = changePriceStartDate;
    }

    private ILadderPrice ladderPrice;

    public ILadderPrice getLadderPrice() {
        return ladderPrice;
    }

    public void setLadderPrice(ILadderPrice ladderPrice) {
        this.ladderPrice = ladderPrice;
    }

    @Override
    public abstract byte[] coding() throws SceException;

}
