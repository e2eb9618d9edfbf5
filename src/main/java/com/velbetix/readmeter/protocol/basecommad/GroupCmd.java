/*
 * Abstract concentrator group command that reports the GroupCmd type and is tagged with the empty
 * IGroupCmd interface; its constructors only forward to BaseCommand.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

/**
 * 集中器组指令
 */
public abstract class GroupCmd extends BaseCommand implements IGroupCmd {
    @Override
    public ECommandType getCmdType() {
        return ECommandType.GroupCmd;
    }

    public GroupCmd(){}

    public GroupCmd(String readerSN, String logDesc) throws SceException {
        super(readerSN, logDesc);
    }
}
