/*
 * Abstract valve-control command that reports the ControlValve type and holds the requested
 * EValveMovement, leaving frame building and reply parsing to protocol subclasses.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.IProtocol;

public abstract class ControlValveCmd extends BaseCommand implements IProtocol {

    private EValveMovement valveMovement;

    /**
     * Protected no-argument form for subclasses; unlike the other constructor it sets no command
     * head.
     */
    protected ControlValveCmd(){}

    @Override
    public ECommandType getCmdType() {
        return ECommandType.ControlValve;
    }

    /**
     * Passes the reader serial and log text to BaseCommand, then installs a one-byte command head
     * holding 0x33.
     */
    public ControlValveCmd(String readerSN,String logDesc) throws SceException {
        super(readerSN,logDesc);

        byte[] tmp = new byte[1];
        tmp[0] = 0x33;
        setCmdHead(tmp);
    }
    @Override
    public abstract byte[] coding() throws SceException;

    @Override
    public abstract void decoding(byte[] data, BaseMeter meter) throws SceException;

    @Override
    public void loadPara(Object para) {

    }


    public EValveMovement getValveMovement() {
        return valveMovement;
    }

    public void setValveMovement(EValveMovement valveMovement) {
        this.valveMovement = valveMovement;
    }
}
