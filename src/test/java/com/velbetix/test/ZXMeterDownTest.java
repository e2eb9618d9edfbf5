/*
 * Decodes one gas upload frame through ZXNBITOMeterInterfaces and checks fields of the JSON it
 * returns. It then encodes a valve frame and compares it with the expected hex.
 */
package com.velbetix.test;

import com.google.gson.Gson;
import com.velbetix.zxmeter.impl.ZXNBITOMeterInterfaces;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZXMeterDownTest {

    @Test
    public void downLoadEncoding(){
        ZXNBITOMeterInterfaces zxMeterInterfaces = new ZXNBITOMeterInterfaces();
        String json = zxMeterInterfaces.decoding("AA11C575126617CCA3010923050813237EA40184D50000A4A402009CA649000000000025FFFFFF000000000000000000000000000000020000E80300002202260F19217E460111176308012D0D008403C10334BB");
        // Gson parses every JSON number as a Double, so numeric fields are compared as doubles,
        // for example 546.0 rather than 546.
        Map<?, ?> fields = new Gson().fromJson(json, Map.class);
        assertEquals("75126617", fields.get("表号"));
        assertEquals("CC", fields.get("表类型"));
        assertEquals("01-09", fields.get("统计日期"));
        assertEquals("2018-3-19 8:5:35", fields.get("时间"));
        assertEquals(4.2, fields.get("单价"));
        assertEquals(546.6, fields.get("累积量"));
        assertEquals(1000.0, fields.get("累计预购量"));
        // 统计累积量 22 02 and 报警气量 84 03, low byte first like the rest of the frame
        assertEquals(546.0, fields.get("统计累积量"));
        assertEquals(900.0, fields.get("报警气量"));
        assertTrue(((String) fields.get("SIM卡号")).startsWith("46011117630801"));
        assertEquals("v03C1", fields.get("程序版本号"));

        // valvePar 1 becomes code 02 at byte 15. The 16 header bytes plus 30 zero bytes, followed
        // by checksum 11 and end byte BB, make 48 bytes.
        String frame = zxMeterInterfaces.encoding("81980052",1,"20180314120000");
        StringBuilder expected = new StringBuilder("FF113381980052000012140318200002");
        for (int i = 16; i < 46; i++) {
            expected.append("00");
        }
        assertEquals(expected.append("11BB").toString(), frame);
    }
}
