/*
 * Tests the LoRa IC-card meter with the shared GROUP data and the LoRa helpers: a group request
 * and a 22-byte group reply, then a history reply decoded into the same meter and its parameter
 * map.
 */
package com.velbetix.readmeter.protocol.loranew.iccard;

import com.velbetix.comm.meter.LoRaIcCardGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import org.junit.Test;

import java.util.Map;

import static com.velbetix.readmeter.protocol.loranew.HMPulseZhiDuJobsTest.GROUP;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.decode;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.masked;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.reply;
import static org.junit.Assert.*;

public class LoRaIcCardJobsTest {

    @Test
    public void groupThenHistory() throws Exception {
        LoRaIcCardGasMeter m = new LoRaIcCardGasMeter((byte) 0x52);
        byte[] f = m.getCommand(ECommandType.GroupCmd).coding();
        assertEquals("4504FF52FF0016", Conversion.HexByteToString(f, f.length, ""));
        // The appended byte makes the reply 22 bytes long, and its value 01 becomes the flip
        // count.
        decode(m, Conversion.HexStringToByte(GROUP + "01"), ECommandType.GroupCmd);
        Map<String, Object> p = m.getParameters().get(0);
        assertEquals(2, m.getLogicStatus());
        assertTrue(((String) p.get("MeterStatus")).contains("关阀"));
        assertEquals(6, m.getMeterTimeMonth());
        assertEquals(1, m.getFlipCountAfterChange());

        assertEquals("6830785634120000000109D144010000000000000016", masked(m.getCommand(ECommandType.GetTime).coding()));
        StringBuilder months = new StringBuilder();
        for (int i = 1; i <= 12; i++) months.append(String.format("%02X00", i));
        // 表时间 2024-06-20, 结算日 15: 从 2023-06 起按表月份 6 轮转
        decode(m, reply(0x30, 0x81, "D1440152002024062012" + "00" + months + "240101102700"
                + "000000000000000000000000" + "15"), ECommandType.GetTime);
        assertEquals(15, m.getMonthStaticDay());
        // p was fetched before this decode, so the check relies on the meter writing into the same
        // map. With meter month 6, 2023-06 takes the seventh slot and 2024-05 the sixth.
        assertEquals("7", p.get("202306"));
        assertEquals("6", p.get("202405"));
        assertEquals("240101", m.getChangePriceTime1());
    }
}
