/*
 * Tests the LW LoRa money meter with the shared GATHER data plus one flip-count byte. It also
 * checks that a group reply whose total begins like a command code is still routed as a group
 * reply.
 */
package com.velbetix.readmeter.protocol.loranew.lwgasmeter;

import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.LWLoRaMoneyGasMeter;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import org.junit.Test;

import static com.velbetix.readmeter.protocol.loranew.HMPulseZhiDuJobsTest.GATHER;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.decode;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.masked;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.reply;
import static org.junit.Assert.*;

public class LWLoRaMoneyJobsTest {

    @Test
    public void gather() throws Exception {
        LWLoRaMoneyGasMeter m = new LWLoRaMoneyGasMeter(new BarCode14LoRa("00000123456789"), (byte) 0x52);
        LWLoRaMoneyGatherMeterCmd cmd = (LWLoRaMoneyGatherMeterCmd) m.getCommand(ECommandType.GatherMeter);
        cmd.setStaticTotalValue(300);
        assertEquals("6830785634120000000114900F01000000000000020101012C0100000000000016", masked(cmd.coding()));
        // The extra byte 02 is read as the flip count.
        decode(m, reply(0x30, 0x81, GATHER + "02"), ECommandType.GatherMeter);
        assertEquals(EValveStatus.off, m.getValve());
        assertEquals("2024-06-01 12:30:00", m.getMeterTime());
        assertEquals(3.6f, m.getBatteryValue(), 0.001);
        assertEquals(300, m.getStaticTotalValue());
        assertEquals(100f, m.getSpare(), 0);
        // 0x1000000 is 16777216, so two flips add 335544.32 to 1234.56.
        assertEquals(2, m.getFlipCountAfterChange());
        // 翻转 2 次: 每次加 0x1000000/100
        assertEquals(1234.56f + 2 * 167772.16f, m.getTotalUsedValue(), 0.01);
    }

    /** A 21-byte group reply whose total (55.36, bytes A0 15 00) reads like the code 0xA015 stays a group reply. */
    @Test
    public void groupReplyWithATotalLikeACommandCode() throws Exception {
        LWLoRaMoneyGasMeter m = new LWLoRaMoneyGasMeter((byte) 0x52);
        // The reply is 21 bytes long, and the total A0 15 00 is 0x0015A0, or 5536 hundredths, read
        // low byte first.
        decode(m, Conversion.HexStringToByte("0002785634125224060112" + "A01500" + "102700" + "4501" + "2C01"), ECommandType.GroupCmd);
        assertEquals(55.36f, m.getTotalUsedValue(), 0.001);
    }
}
