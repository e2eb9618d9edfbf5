/*
 * Keeps a set of per-meter values as plain getter and setter pairs layered on BaseMeter, and
 * supplies the data-link choice that subclasses inherit unless they override it. Nothing here
 * validates or converts values: each setter stores what it is given and each getter returns it
 * unchanged.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.datalink.IDataLink;

import java.util.List;

public abstract class SCMeter extends com.velbetix.comm.meter.BaseMeter {
    private static final long serialVersionUID = -2640361544232315151L;
    private String statDate;
    private String meterStatus;
    private String meterTime;
    private byte meterType;
    private int meterVer;
    private byte weakUpTime;

    public String getStatDate() {
        return statDate;
    }

    public void setStatDate(String statDate) {
        this.statDate = statDate;
    }

    public String getMeterStatus() {
        return meterStatus;
    }

    public void setMeterStatus(String meterStatus) {
        this.meterStatus = meterStatus;
    }

    public String getMeterTime() {
        return meterTime;
    }

    public void setMeterTime(String meterTime) {
        this.meterTime = meterTime;
    }

    /**
     * Starts as a two-byte zero array. setFrequency swaps in whatever array it receives, of any
     * length, and getFrequency hands out that same array, so callers can change it in place.
     */
    private byte[] frequency = new byte[2];
    private byte bandWidthAndSpreadingFactor;
    private byte backUpContent;
    private String cmdType;

    /**
     * Writes the inherited barCode field directly; the no-argument constructor below does not
     * touch it.
     */
    public SCMeter(BarCode barcod) {
        this.barCode = barcod;
    }

    public SCMeter() {
    }

    @Override
    public IDataLink chooseDataLink(List<IDataLink> dataLinks) throws SceException {
        // Use the first data link whose key version belongs to the 470 series
        for (IDataLink link : dataLinks) {
            // The match is a substring test, so any key version containing 470 anywhere qualifies,
            // and list order decides which of several matches wins; a null key version would throw
            // NullPointerException here.
            if (link.getKeyVer().contains("470")) {
                return link;
            }
        }
        // Reached for an empty list or when nothing matches, so callers must handle a null link.
        return null;
    }

    public byte getMeterType() {
        return meterType;
    }

    public void setMeterType(byte type) {
        meterType = type;
    }

    public int getMeterVer() {
        return meterVer;
    }

    public void setMeterVer(int ver) {
        meterVer = ver;
    }

    public byte getWeakUpTime() {
        return weakUpTime;
    }

    public void setWeakUpTime(byte time) {
        weakUpTime = time;
    }

    public byte[] getFrequency() {
        return frequency;
    }

    public void setFrequency(byte[] frequency) {
        this.frequency = frequency;
    }

    public byte getBandWidthAndSpreadingFactor() {
        return bandWidthAndSpreadingFactor;
    }

    public void setBandWidthAndSpreadingFactor(byte bandWidthAndSpreadingFactor) {
        this.bandWidthAndSpreadingFactor = bandWidthAndSpreadingFactor;
    }

    public byte getBackUpContent() {
        return backUpContent;
    }

    public void setBackUpContent(byte backUpContent) {
        this.backUpContent = backUpContent;
    }

    public String getCmdType() {
        return cmdType;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }
}
