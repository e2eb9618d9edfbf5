/*
 * Runs the decode path by hand on one water upload frame, as the interface class does: classify,
 * fetch the command, decode into the meter, then check the result map directly without going
 * through JSON.
 */
package com.velbetix.test;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.zxmeter.ZXIOTNBMeter;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ZXWaterMeterTest {

    @Test
    public void upWaterDataDecoding(){
        // The constructor values matter only for valve commands, so they do not affect this upload
        // decode.
        ZXIOTNBMeter meter = new ZXIOTNBMeter("12345678",0,"20180314000000");
        BaseCommand cmd = null;
        try {
            // Byte 2 is C5 and byte 7 is A8, which classify the frame as a water upload; byte 8 is
            // 20, the open-valve code.
            String sRetrunCode = "AA11C581980052A8200000122F090C237E00000000000000000000000000000029000000000000000000000000001FBB";
            byte[] returnCode = Conversion.HexStringToByte(sRetrunCode);
            ECommandType cmdType = meter.getCmdTypeByReturnCode(returnCode);
            assertEquals(ECommandType.WaterUploadCmd, cmdType);

            if (cmdType!=ECommandType.OutTime){
                cmd = meter.getCommand(cmdType);
                cmd.decoding(returnCode,meter);

                Map<String,Object> meterReturn = (Map<String,Object>)meter.getParameters().get(0);
                System.out.print(meterReturn.toString());
                assertEquals("81980052", meterReturn.get("表号"));
                assertEquals("A8", meterReturn.get("表类型"));
                assertEquals("开阀", meterReturn.get("阀门状态"));
                assertEquals("2018-3-12 9:47:18", meterReturn.get("表内时间"));
                // The map holds the int returned by HexByteToInt, not a Double as it would after
                // JSON parsing, so the expected value is an int.
                assertEquals(41, meterReturn.get("信号强度"));
                assertEquals("9000", meterReturn.get("rtn"));
            }
        } catch (SceException e) {
            e.printStackTrace();
            fail(e.getMessage());
        }
    }
}
