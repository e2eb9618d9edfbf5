/*
 * Abstract pass-through command that carries a caller-supplied frame, given either as raw bytes or
 * as a hex string, and reports the TransparentCmd type. Setting the string converts it to bytes
 * through setCoding. setCoding keeps a private copy and then lets the subclass derive its package
 * count from those bytes.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.IProtocol;

/**
 * 透传指令
 *
 */
public abstract class TransparentCommand  extends BaseCommand implements IProtocol {

    @Override
    public ECommandType getCmdType() {
        return ECommandType.TransparentCmd;
    }

    public TransparentCommand(String deviceNo,String logDesc) throws SceException {
        super(deviceNo,logDesc);
    }

    @Override
    public abstract byte[] coding() throws SceException;

    @Override
    public abstract void decoding(byte[] data, BaseMeter meter);

    @Override
    public void loadPara(Object para) {

    }


    private byte[] coding;
    private String strCoding;
    public byte[] getCoding() {
        return coding;
    }

    /**
     * The array is copied element by element, so later changes to the caller's array do not reach
     * the stored frame; a null array fails at coding.length.
     */
    public void setCoding(byte[] coding) {
        this.coding = new byte[coding.length];
        for(int i = 0; i < coding.length; i++) this.coding[i] = coding[i];
        setPackageCountByCmdHead(coding);
    }

    protected abstract void setPackageCountByCmdHead(byte[] cmdHead);

    public String getStrCoding() {
        return strCoding;
    }

    public void setStrCoding(String strCoding) {
        this.strCoding = strCoding;
        setCoding(com.velbetix.comm.tools.Conversion.HexStringToByte(strCoding));
    }
}
