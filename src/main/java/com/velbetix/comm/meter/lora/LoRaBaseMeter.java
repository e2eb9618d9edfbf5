/*
 * Base class for LoRa meters. It keeps the command type in a plain field and chooses the LoRa data
 * link for its subclasses.
 */
package com.velbetix.comm.meter.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.SCMeter;
import com.velbetix.readmeter.datalink.IDataLink;

import java.util.List;

public abstract  class LoRaBaseMeter extends SCMeter {
    private String cmdType;

    public LoRaBaseMeter(){

    }
    @Override
    public String getCmdType() {
        return cmdType;
    }
    @Override
    public void setCmdType(String cmdType){
        this.cmdType = cmdType;
    }

    @Override
    public IDataLink chooseDataLink(List<IDataLink> dataLinkList) throws SceException {
        // Returns the first link, in list order, whose getKeyVer() contains "LoRa". If nothing
        // matches or the list is empty, the result is null.
        for (IDataLink iDataLink:dataLinkList){
            if (iDataLink.getKeyVer().contains("LoRa")){
                return iDataLink;
            }
        }
        return null;
    }
}
