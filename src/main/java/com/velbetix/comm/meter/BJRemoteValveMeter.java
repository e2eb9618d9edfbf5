/*
 * Models a remotely read meter with a valve, holding its clock, status byte, daily accumulation
 * history and key material, and maps each requested operation to a command. Unlike
 * BJ470ValueCPUMeter, getCommand builds each command from getDeviceNo() and getNoteNo() rather
 * than from the meter object, so those commands depend only on those two strings. The total
 * reading is stored in the inherited totalUsedValue, which keeps getTotalUsed and
 * getTotalUsedValue in agreement.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjremote.BJRemoteControlValve;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjremote.BJRemoteGatherMeter;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjremote.BJRemoteGatherMeterDayCmd;

public class BJRemoteValveMeter extends SCMeter {
    private static final long serialVersionUID = 5551339681930737012L;
    public BJRemoteValveMeter(BarCode barCode) {
        super(barCode);
    }
    public BJRemoteValveMeter() {
        super();
    }


    /**
     * The clock fields start at zero until set. Seconds through month fit in a byte, while
     * meterTimeYear is an int so that a full four-digit year fits.
     */
    private byte meterTimeSeconds=0;//表内置时钟
    private byte meterTimeMinute=0;
    private byte meterTimeHour=0;
    private byte meterTimeDay=0;
    private byte meterTimeMonth=0;
    private int meterTimeYear=0;

    private byte meterStatus=0;//表状态
    private String dayCumulantStartDate;//日累计起始日期
    private int dayCumulantNoncePlace;//日累计当前时标位
    /**
     * Fixed at sixty daily slots. There is no setter, so callers fill the array returned by
     * getDatCumulantValue in place.
     */
    private int[]datCumulantValue=new int[60];//日累积值

    /**
     * Null until setCmdStatus is called.
     */
    private ECmdStatus cmdStatus;

    private String keyA;//表端密钥A
    private byte[] keyB=new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,(byte) 0x00, (byte) 0x00};
    //表端密钥B(默认值)

    public byte getMeterTimeSeconds() {
        return meterTimeSeconds;
    }

    public void setMeterTimeSeconds(byte meterTimeSeconds) {
        this.meterTimeSeconds = meterTimeSeconds;
    }

    public byte getMeterTimeMinute() {
        return meterTimeMinute;
    }

    public void setMeterTimeMinute(byte meterTimeMinute) {
        this.meterTimeMinute = meterTimeMinute;
    }

    public byte getMeterTimeHour() {
        return meterTimeHour;
    }

    public void setMeterTimeHour(byte meterTimeHour) {
        this.meterTimeHour = meterTimeHour;
    }

    public byte getMeterTimeDay() {
        return meterTimeDay;
    }

    public void setMeterTimeDay(byte meterTimeDay) {
        this.meterTimeDay = meterTimeDay;
    }

    public byte getMeterTimeMonth() {
        return meterTimeMonth;
    }

    public void setMeterTimeMonth(byte meterTimeMonth) {
        this.meterTimeMonth = meterTimeMonth;
    }

    public int getMeterTimeYear() {
        return meterTimeYear;
    }

    public void setMeterTimeYear(int meterTimeYear) {
        this.meterTimeYear = meterTimeYear;
    }

    /**
     * Backed by the inherited totalUsedValue, so this method and getTotalUsedValue return the same
     * number.
     */
    @Override
    public float getTotalUsed() {
        return this.totalUsedValue;
    }

    @Override
    public void setTotalUsed(float totalUsed) {
        this.totalUsedValue = totalUsed;

    }

    /**
     * Supports ControlValve, GatherMeter and GatherMeterDay; any other type is logged and null is
     * returned. When there is no bar code and no production number of at least eight characters,
     * the device and note numbers passed on are both null.
     */
    @Override
    public BaseCommand getCommand(ECommandType ect) throws SceException {
        BaseCommand cmd = null;
        switch (ect){
            case ControlValve:
                cmd=new BJRemoteControlValve( this.getDeviceNo(),this.getNoteNo());

                Log.i("BJRemoteValveMeter","ControlValve_getCommand");
                break;
            case GatherMeter:
                cmd=new BJRemoteGatherMeter(this.getDeviceNo(),this.getNoteNo());

                Log.i("BJRemoteValveMeter","GatherMeter_getCommand");
                break;
            case GatherMeterDay:
                cmd=new BJRemoteGatherMeterDayCmd(this.getDeviceNo(),this.getNoteNo());

                Log.i("BJRemoteValveMeter","GatherMeterDay_getCommand");
                break;
            default:
                Log.i("470bjRemoteValve getCommand","没有对应的命令字符");
                break;
        }
        return cmd;
    }

    /**
     * The getter name differs from the setter setMeterStatus, but both use the same meterStatus
     * byte.
     */
    public byte getMeterStatusBit() {
        return meterStatus;
    }

    public void setMeterStatus(byte meterStatus) {
        this.meterStatus = meterStatus;
    }

    public String getDayCumulantStartDate() {
        return dayCumulantStartDate;
    }

    public void setDayCumulantStartDate(String dayCumulantStartDate) {
        this.dayCumulantStartDate = dayCumulantStartDate;
    }

    public int getDayCumulantNoncePlace() {
        return dayCumulantNoncePlace;
    }

    public void setDayCumulantNoncePlace(int dayCumulantNoncePlace) {
        this.dayCumulantNoncePlace = dayCumulantNoncePlace;
    }

    /**
     * Returns the live array itself, which is the only way to write daily values into this meter.
     */
    public int[] getDatCumulantValue() {
        return datCumulantValue;
    }

    public ECmdStatus getCmdStatus() {
        return cmdStatus;
    }

    public void setCmdStatus(ECmdStatus cmdStatus) {
        this.cmdStatus = cmdStatus;
    }

    public String getKeyA() {
        return keyA;
    }

    public void setKeyA(String keyA) {
        this.keyA = keyA;
    }

    /**
     * Returns a fixed 0, not a value read from any field.
     */
    @Override
    public byte getCommandCode() {
        return 0;
    }


}
