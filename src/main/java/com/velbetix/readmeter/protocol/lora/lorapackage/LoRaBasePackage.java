package com.velbetix.readmeter.protocol.lora.lorapackage;

/**
 * LoRa数据封包基类，定义封包的基本结构
 *
 */
public abstract class LoRaBasePackage
{
    /**
     * 对数据区域进行封包
     *
     * @param dataArea 数据区域
     *
     * @return 封包后的数据
     */
    public abstract byte[] packing(byte[] dataArea);

    /**
     * 对数据进行解包
     *
     * @param receiveData 接收到的数据
     *
     * @return 解包后的数据
     */
    public abstract byte[] unpacking(byte[] receiveData);
}
