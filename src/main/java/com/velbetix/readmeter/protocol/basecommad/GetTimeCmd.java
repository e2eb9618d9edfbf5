/*
 * Abstract time-reading command: it passes the reader number and log text to BaseCommand and
 * reports the GetTime type, setting no command head.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

public abstract class GetTimeCmd extends BaseCommand {
    public GetTimeCmd(String readerNo,String logDesc) throws SceException {
        super(readerNo, logDesc);
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.GetTime;
    }
}
