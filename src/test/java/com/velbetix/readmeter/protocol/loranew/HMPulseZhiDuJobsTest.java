package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import org.junit.Test;

import java.util.Map;

import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.decode;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.masked;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.reply;
import static org.junit.Assert.*;

public class HMPulseZhiDuJobsTest {

    /** Gather reply data of a 0x52 meter: valve closed, battery 3.6 V, 1234.56 used, 100.00 left. */
    public static final String GATHER = "900F015202202406011230" + "2024060112" + "24" + "120115" + "2C01" + "4501"
            + "40E201" + "00000000" + "102700" + "00" + "00000000" + "000000000000" + "0300" + "000000"
            + "000000000000000000000000" + "0102";

    /** Group reply of meter 12345678: valve closed, 2024-06-01 12h, 1234.56 used, 100.00 left, 3.25. */
    public static final String GROUP = "0002785634125224060112" + "40E201" + "102700" + "4501" + "2C01";

    @Test
    public void gather() throws Exception {
        HMPulseZhiDuMeter m = new HMPulseZhiDuMeter(new BarCode14LoRa("00000123456789"), (byte) 0x52);
        assertEquals("6830785634120000000114900F0100000000000000010101000000000000000016",
                masked(m.getCommand(ECommandType.GatherMeter).coding()));
        decode(m, reply(0x30, 0x81, GATHER), ECommandType.GatherMeter);
        Map<String, Object> p = m.getParameters().get(0);
        assertEquals(EValveStatus.off, m.getValve());
        assertEquals("2024-06-01 12:30:00", p.get("MeterTime"));
        assertEquals("2024-06-01 12:00:00", p.get("NonceDateTime"));
        assertEquals(3.6f, m.getBatteryValue(), 0.001);
        assertEquals(1234.56f, m.getTotalUsedValue(), 0.001);
        assertEquals(100f, m.getSpare(), 0);
        assertEquals(3, m.getRechargeTimesByNet());
    }

    @Test
    public void groupThenNextCommand() throws Exception {
        HMPulseZhiDuMeter m = new HMPulseZhiDuMeter((byte) 0x52);
        byte[] f = m.getCommand(ECommandType.GroupCmd).coding();
        assertEquals("4504FF52FF0016", Conversion.HexByteToString(f, f.length, ""));
        decode(m, Conversion.HexStringToByte(GROUP), ECommandType.GroupCmd);
        assertEquals("12345678", m.getProductionNo());
        assertEquals("2024-06-01 12:00:00", m.getMeterTime());
        assertEquals(1234.56f, m.getTotalUsedValue(), 0.001);
        assertEquals(3.25f, m.getPrice(), 0);
        assertEquals(300, m.getStaticTotalValue());
        assertEquals("6830785634120000000114", masked(m.getCommand(ECommandType.GatherMeter).coding()).substring(0, 22));
    }
}
