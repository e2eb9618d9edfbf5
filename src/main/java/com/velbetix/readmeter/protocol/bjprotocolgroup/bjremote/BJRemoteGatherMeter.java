/*
 * Reuses the day-reading frames, but with packageCount set to 1, so every request asks for package
 * 1. Only the first reply part is decoded: time, total usage, status and the first 11 daily
 * values.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjremote;

import com.velbetix.comm.Exception.SceException;

/**
 * 北京远传表抄表命令<br>
 * 只读取第一包数据
 */
public class BJRemoteGatherMeter extends BJRemoteGatherMeterDayCmd {


    public BJRemoteGatherMeter(String deviceNo,
                               String noteNo) throws SceException {
        super(deviceNo, noteNo);

        this.packageCount = 1;
    }

}
