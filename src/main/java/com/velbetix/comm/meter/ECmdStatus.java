package com.velbetix.comm.meter;

/**
 * 发送命令后表端返回的状态
 */
public enum ECmdStatus {

    /**
     * Normal reply. The other values name the fault the meter reported.
     */
    success,
    checkCodeErr,//校验码异常
    keyErr//密钥异常
}
