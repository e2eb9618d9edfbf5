/*
 * Builds outgoing frames and reads meter time from replies for the remote-valve protocol.
 * createCmdCode() writes a 17-byte header, then copies the data field after it. The header holds
 * the address from deviceNo and noteNo as BCD, the current local time, the command code, the
 * function code and the data length. getMeterTimeFromData() reads the same time positions, bytes 7
 * to 13, back out of a reply.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjremote;

import com.velbetix.comm.meter.BJRemoteValveMeter;
import com.velbetix.comm.tools.Conversion;

import java.util.Calendar;

/**
 * 北京远传标准报文帮助类<br>
 */
public class BJRemoteCmdHelper {

    /**
     * 地址域1
     */
    private String deviceNo;
    /**
     * 地址域2 设备号
     */
    private String noteNo;
    /**
     * 控制域
     */
    private byte cmdCode;

    /**
     * 数据域
     */
    private byte[] dataFiled;
    /**
     * 功能码
     */
    private byte functionCode;


    private BJRemoteCmdHelper() {
    }

    public BJRemoteCmdHelper(String deviceNo, String noteNo,
                             byte commandCode, byte functionCode) {
        this();
        this.deviceNo = deviceNo;
        this.noteNo = noteNo;
        this.cmdCode = commandCode;
        this.functionCode = functionCode;
    }

    public byte[] createCmdCode(byte[] dataField) {

        // A null data field gives a header-only frame of 17 bytes. The length is kept in one
        // signed byte.
        byte len = (dataField == null) ? 0 : (byte) dataField.length;

        byte[] result = new byte[len + 17];

        // deviceNo needs at least 4 digits, two per BCD byte, filling bytes 0 and 1.
        Conversion.stringToBCD(deviceNo.substring(0, 2), result, 0, 1);
        Conversion.stringToBCD(deviceNo.substring(2, 4), result, 1, 1);

        // noteNo needs at least 10 digits: 4 digits go into bytes 2 and 3, and 6 go into bytes 4
        // to 6.
        Conversion.stringToBCD(noteNo.substring(0, 4), result, 2, 2);
        Conversion.stringToBCD(noteNo.substring(4, 10), result, 4, 3);

        Calendar gc = Calendar.getInstance();
        int year = gc.get(Calendar.YEAR);
        // Calendar months count from zero, hence the +1.
        int month = gc.get(Calendar.MONTH) + 1;
        int day = gc.get(Calendar.DAY_OF_MONTH);
        int hour = gc.get(Calendar.HOUR_OF_DAY);
        int minute = gc.get(Calendar.MINUTE);
        int sec = gc.get(Calendar.SECOND);

        // The year takes two BCD bytes, 7 and 8. Month through second each take one byte, 9 to 13.
        Conversion.intDecToBCD(year, result, 7, 2);
        result[9] = Conversion.intDecToBCD(month);
        result[10] = Conversion.intDecToBCD(day);
        result[11] = Conversion.intDecToBCD(hour);
        result[12] = Conversion.intDecToBCD(minute);
        result[13] = Conversion.intDecToBCD(sec);

        result[14] = cmdCode;
        result[15] = functionCode;
        result[16] = len;


        // With a 1-byte data field, the frame is 18 bytes and the data sits at index 17.
        for (int i = 0; i < len; i++) {
            result[17 + i] = dataField[i];
        }

        return result;
    }

    public void getMeterTimeFromData(
            byte[] readData, BJRemoteValveMeter gasMeter) {
        // Each BCD field is turned into its digit string and then parsed, so a byte that isn't
        // valid BCD makes the parse throw.
        gasMeter.setMeterTimeYear(Integer
                .valueOf(Conversion.BCDToString(readData, 7, 2)));
        gasMeter.setMeterTimeMonth(Byte.valueOf(Conversion
                .BCDToString(readData[9])));
        gasMeter.setMeterTimeDay(Byte.valueOf(Conversion
                .BCDToString(readData[10])));
        gasMeter.setMeterTimeHour(Byte.valueOf(Conversion
                .BCDToString(readData[11])));
        gasMeter.setMeterTimeMinute(Byte.valueOf(Conversion
                .BCDToString(readData[12])));
        gasMeter.setMeterTimeSeconds(Byte.valueOf(Conversion
                .BCDToString(readData[13])));
    }

    public byte[] getDataFiled() {
        return dataFiled;
    }

    public void setDataFiled(byte[] dataFiled) {
        this.dataFiled = dataFiled;
    }

    public byte getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(byte functionCode) {
        this.functionCode = functionCode;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }
}
