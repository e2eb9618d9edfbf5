/*
 * Sends a prepared single-price meter command, patching it first, and routes the meter's reply to
 * the gather command's parser. A frame starting 0x44 gets a fresh time and a recomputed word
 * checksum in bytes 20 and 21. A frame starting 0x4A is resent under the 0x44 header with a
 * recomputed header checksum. Replies starting 0xC4 are parsed by a new
 * Sh433SinglePriceGasGatherMeterCmd, and all others are ignored. Each command counts as a single
 * package.
 */
package com.velbetix.readmeter.protocol.shgas.shgas433singleprice;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.TransparentCommand;

public class Sh433SinglePriceGasTransCmd extends TransparentCommand {

    public Sh433SinglePriceGasTransCmd(String deviceNo, String noteNo) throws SceException {
        super(deviceNo, noteNo);
    }

    @Override
    public byte[] reCoding() throws SceException {
        byte[] code = getCoding();
        // With no prepared command there is nothing to patch, so an empty frame is returned.
        if (null == code)
            return new byte[0];
        switch (code[0]) {
            case (byte) 0x44://表内校时指令
                get6ByteDateTime(code, 10);
                int sum = getFlaseAddWordChecksum(code, 0x08, 0x0C);
                code[20] = (byte) (sum >> 8);
                code[21] = (byte) (sum & 0x00FF);
                break;
            case (byte) 0x4A:
                // Only the header byte and its checksum at 7 are replaced here; the time is not
                // refreshed.
                code[0] = 0x44;
                code[7] = getFlaseAddChecksum(code, 0, 7);
                break;
            default:
                break;
        }
        return code;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        switch (readData[0]) {
            case (byte) 0xC4:
                try {
                    // The gather command's decoding does not read its own device or note number,
                    // so any values work here.
                    Sh433SinglePriceGasGatherMeterCmd cmd = new Sh433SinglePriceGasGatherMeterCmd("1234", "1234");
                    cmd.decoding(readData, meter);
                } catch (SceException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setPackageCountByCmdHead(byte[] cmdCoding) {
        // Every transparent command here is sent and answered as one package, whatever its header.
        this.packageCount = 1;
    }

}
