/*
 * Relays a ready-made 470 frame from getCoding(). Before resending, a read command gets its time
 * bytes or its head adjusted, and a missing frame becomes an empty array. decoding() dispatches on
 * the reply head to the decoder of the matching 470 command. Each decoder is a new instance built
 * with fixed numbers, which the three decoders shown here do not read.
 */
package com.velbetix.readmeter.protocol.shgas.shgas470;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.TransparentCommand;

/**
 * 470燃气表 透传帧
 */

public class Sh470GasTransCmd extends TransparentCommand {

    public Sh470GasTransCmd(String deviceNo,String noteNo) throws SceException {
       super(deviceNo,noteNo);
    }

    @Override
    public byte[] reCoding() throws SceException {
        // With no stored frame, an empty array is returned instead of null.
        byte[] code = getCoding();
        if (null == code) {
            return new byte[0];
        }
        // A 0x44 frame gets bytes 10 to 15 overwritten with the current time. A 0x4A frame only
        // has its head changed to 0x44 and its head checksum at 7 worked out again, so the time
        // already in bytes 10 to 15 is sent unchanged.
        switch (code[0]) {
            case 0x44:/*写入当前时间*/
                get6ByteDateTime(code,10);
                break;
            case 0x4A:/*不修改表内时间的抄表命令改回0x44*/
                code[0] = 0x44;
                code[7] = getFlaseAddChecksum(code, 0, 7);
                break;
            default:break;
        }
        return code;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // Heads 0xC4 (read meter), 0xDB (clock), 0xD4 (read price) and 0xB4 (change price) each go
        // to their own command; any other head is ignored. A constructor exception is printed and
        // swallowed, so the meter is then left undecoded.
        switch (readData[0]) {
            case (byte)0xC4:/*抄表*/
                try {
                    Sh470GasGatherMeterCmd cmd = new Sh470GasGatherMeterCmd("1234","1234");
                    cmd.decoding(readData, meter);
                }
                catch (SceException e) {e.printStackTrace();}
                break;
            case (byte)0xDB:/*读终端时钟*/
                try {
                    Sh470GasGetTimeCmd getTimeCmd = new Sh470GasGetTimeCmd("1234","1234");
                    getTimeCmd.decoding(readData, meter);
                } catch (SceException e) {
                    e.printStackTrace();
                }
                break;
            case (byte)0xD4:/*读价格*/
                try {
                    Sh470GasGatherPriceCmd gatherPriceCmd = new Sh470GasGatherPriceCmd("1234","1234");
                    gatherPriceCmd.decoding(readData, meter);
                } catch (SceException e) {
                    e.printStackTrace();
                }
                break;
            case (byte)0xB4:/*调阶梯气价*/
                try {
                    Sh470GasChangePriceCmd changePriceCmd = new Sh470GasChangePriceCmd("1234", "1234");
                    changePriceCmd.decoding(readData, meter);
                } catch (SceException e) {
                    e.printStackTrace();
                }
                break;
            default: break;
        }
    }
    /**
     * The count is fixed at 1 whatever cmdCoding holds.
     */
    @Override
    protected void setPackageCountByCmdHead(byte[] cmdCoding) {
        /*上海470正常条件下仅一条*/
        packageCount = 1;
    }
}
