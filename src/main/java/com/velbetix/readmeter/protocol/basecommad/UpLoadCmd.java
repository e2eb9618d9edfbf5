/*
 * Abstract base for device-initiated uploads: it reports the UpLoadCmd type, keeps a one-byte
 * command code for subclasses and ignores loadPara.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

/**
 * 主动上传指令
 *
 */
public abstract class  UpLoadCmd extends BaseCommand {

    @Override
    public ECommandType getCmdType() {
        return ECommandType.UpLoadCmd;
    }

    protected byte cmdCode ;

    @Override
    public void loadPara(Object para) {

    }
}
