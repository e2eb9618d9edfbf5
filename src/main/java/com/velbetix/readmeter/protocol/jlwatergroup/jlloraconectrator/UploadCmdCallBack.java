/*
 * Gives upload commands a hook: a key map passed to decodingCmd(Object) for one meter, and a call
 * that decodes raw package data into meters.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.ECommandType;

import java.util.List;

// 主动上报时需要解除加密，此时解除加密由父接口来完成。

public interface UploadCmdCallBack {
    void decodingCmd(Object key);
    List<BaseMeter> decodingCmd(byte[] packageData,int start, ECommandType ctp,int count,String meterType);
}
