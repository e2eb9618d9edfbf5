package com.velbetix.test;

import com.velbetix.zxmeter.impl.ZXNBITOMeterInterfaces;

import org.junit.Test;

public class ZXMeterDownTest {

    @Test
    public void downLoadEncoding(){
        ZXNBITOMeterInterfaces zxMeterInterfaces = new ZXNBITOMeterInterfaces();
        // Byte 2 is C5 and byte 7 is CC, so this frame decodes as a gas upload.
        zxMeterInterfaces.decoding("AA11C575126617CCA3010923050813237EA40184D50000A4A402009CA649000000000025FFFFFF000000000000000000000000000000020000E80300002202260F19217E460111176308012D0D008403C10334BB");
        // A nonzero valvePar is encoded as 0x02 in byte 15 of the frame.
        zxMeterInterfaces.encoding("81980052",1,"20180314120000");
    }
}
