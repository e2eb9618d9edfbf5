/*
 * Validates and parses the gas meter's error report frame. decoding checks the 0xC7 start byte and
 * 0x16 end byte, decrypts the frame from offset 6 with the meter's key and verifies its checksum.
 * It then records status, meter time and the report reason on the meter and in its first parameter
 * map. coding returns an empty array because this frame is only received.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.UpLoadCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;

import java.util.Map;

/**
 * 燃气表异常上送信息
 */
public class SYLoRaZhiDuGasMeterUploadErrorCmd extends UpLoadCmd {

    @Override
    public byte[] coding() throws SceException {
        return new byte[0];
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        //判断命令开始符
        if(readData[0] != (byte)0xC7){
            SceException sce = new SceException(this);
            sce.setExMsg("异常上报命起始符错");
            // Frame errors surface as an IllegalArgumentException that carries the SceException as
            // its cause.
            throw new IllegalArgumentException("异常上报命起始符错", sce);
        }

        //判断命令结束符
        if((readData[readData.length - 1] & 0xFF) != 0x16){
            SceException sce = new SceException(this);
            sce.setExMsg("异常上报命令结束符错");
            throw new IllegalArgumentException("异常上报命令结束符错", sce);
        }

        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        // 解密
        readData = TSZhiDuNewCmdTools.noPackageDeEncrypt(readData, 6, tsMeter.getKey());

        //校验和
        byte checkNum = TSZhiDuNewCmdTools.getCheckNum(ByteArrayTools.subBytes(readData, 0, 14));
        // The checksum is computed over decrypted bytes 0-13 and compared with byte 13.
        if (checkNum != readData[13]) {
            SceException sce = new SceException(this);
            sce.setExMsg("异常上报校验和错误");
            throw new IllegalArgumentException("异常上报校验和错误", sce);
        }

        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);

        //表具状态
        String state = tsMeter.getMeterState(readData[6]);
        tsMeter.setMeterStatus(state);
        para.put("MeterStatus", state);

        //表具时间
        tsMeter.setMeterTime("20" + Conversion.HexByteToString(readData, 7, 5, ""));
        //异常上报原因
        tsMeter.setUploadReason(readData[12]);

        // Read back from the meter, so the map holds the same "20"-prefixed time and the reason
        // that were just set.
        para.put("MeterTime", tsMeter.getMeterTime());
        para.put("UploadErrorReason", tsMeter.getUploadReason());
    }
}
