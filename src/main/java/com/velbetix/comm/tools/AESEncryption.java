package com.velbetix.comm.tools;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description: AES-128 加解密(ECB, 无填充), 数据由调用者分块并补齐为16字节的整数倍
 */
public class AESEncryption
{
    private static final String TRANSFORMATION = "AES/ECB/NoPadding";

    /**
     * 加密
     *
     * @param data 待加密数据,长度为16的整数倍
     * @param key  16字节密钥
     * @return 与输入等长的密文
     */
    public static byte[] Encrypt(byte[] data, byte[] key) throws Exception
    {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * 解密
     *
     * @param data 待解密数据,长度为16的整数倍
     * @param key  16字节密钥
     * @return 与输入等长的明文
     */
    public static byte[] Decrypt(byte[] data, byte[] key) throws Exception
    {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key) throws Exception
    {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
